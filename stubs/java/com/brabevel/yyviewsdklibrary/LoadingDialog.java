// Stand-in for the maker's view library (com.brabevel.yyviewsdklibrary): one loading dialog at a
// time, shown over an activity and hidden again by a static call.
package com.brabevel.yyviewsdklibrary;

import android.app.Activity;

import com.brabevel.yyviewsdklibrary.Dialog.core.BasePopupView;

public class LoadingDialog {
    private static BasePopupView sShowing;

    public enum DialogType {
        CENTER
    }

    public static void show(Activity activity, DialogType type, boolean cancelable, String message) {
        hidden();
        sShowing = new BasePopupView(activity, message, cancelable).show();
    }

    public static void hidden() {
        if (sShowing != null) {
            sShowing.dismiss();
            sShowing = null;
        }
    }
}
