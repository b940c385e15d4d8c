// Stand-in for the maker's view library (com.brabevel.yyviewsdklibrary): short toasts on the
// context given to YYSDK.init.
package com.brabevel.yyviewsdklibrary.Dialog.util;

import android.widget.Toast;

import com.brabevel.yyviewsdklibrary.YYSDK;

public class ToastUtil {
    public static void info(String msg) {
        Toast.makeText(YYSDK.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void success(String msg) {
        info(msg);
    }

    public static void err(String msg) {
        info(msg);
    }

    public static void warning(String msg) {
        info(msg);
    }
}
