/*
 * createDialog builds and shows a dialog with no title and a transparent window over a layout
 * resource. showSureDialog fills the app's confirm layout inside it and routes both buttons to one
 * listener.
 */
package com.alvenor.mlwaterimg.Util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvenor.mlwaterimg.R;

public class LayoutDialogUtil {

    /**
     * Shows a dialog holding the given layout and returns it.
     */
    public static Dialog createDialog(Context context, int layout) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature must be dropped before setContentView, or requestWindowFeature throws.
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        // The transparent window lets the layout's own background show in place of the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // The dialog spans the screen width and takes its content's height.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * A title, a text and two buttons. The sure button answers true, the cancel button (shown
     * only when showCancel) answers false; both close the dialog.
     */
    public static void showSureDialog(Context context, String title, String text, boolean cancelable, boolean showCancel,
                                      String cancelLabel, String sureLabel, final OnResultClickListener listener) {
        final Dialog dialog = createDialog(context, R.layout.app_dialog_sure);
        // When cancelable is true, the back key closes the dialog without calling the listener, so
        // a caller may get no result at all.
        dialog.setCancelable(cancelable);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvText = (TextView) dialog.findViewById(R.id.tv_text);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tvSure = (TextView) dialog.findViewById(R.id.tv_sure);
        tvTitle.setText(title);
        tvText.setText(text);
        tvCancel.setText(cancelLabel);
        tvSure.setText(sureLabel);
        // A hidden cancel button keeps its listener, but it can't be tapped.
        tvCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the listener, so a listener may open another dialog while
                // this one is already closed.
                dialog.dismiss();
                listener.result(false);
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only the sure button reports true; every other close reports false or nothing.
                listener.result(true);
            }
        });
    }

    public interface OnResultClickListener {
        void result(boolean isSure);
    }
}
