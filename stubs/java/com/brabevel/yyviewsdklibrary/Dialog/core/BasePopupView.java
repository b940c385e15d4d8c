// Stand-in for the maker's view library (com.brabevel.yyviewsdklibrary): a popup, here a small
// dialog with a spinner and a message, that the caller dismisses when the work is done.
package com.brabevel.yyviewsdklibrary.Dialog.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class BasePopupView extends LinearLayout {
    private final Dialog mDialog;

    public BasePopupView(Context context, String message, boolean cancelable) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(Color.WHITE);
        addView(new ProgressBar(context));
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.parseColor("#333333"));
            addView(text);
        }
        mDialog = new Dialog(context);
        mDialog.setContentView(this);
        mDialog.setCancelable(cancelable);
    }

    public BasePopupView show() {
        mDialog.show();
        return this;
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
