// Stand-in for the maker's view library (com.brabevel.yyviewsdklibrary): keeps the app context for
// toasts, checks the package's signing certificate against SignEnum, shares the app, shows loading.
package com.brabevel.yyviewsdklibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.brabevel.yyviewsdklibrary.Dialog.core.BasePopupView;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;

import java.security.MessageDigest;

public class YYSDK {
    private static final YYSDK INSTANCE = new YYSDK();
    private Context mContext;

    public enum YToastEnum {
        warn
    }

    public static YYSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    /** True only when one of the package's signing certificates has the SHA-256 digest SignEnum holds. */
    public boolean isRightSign(SignEnum sign) {
        try {
            Signature[] signatures = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())) {
                    hex.append(String.format("%02X", b));
                }
                if (hex.toString().equalsIgnoreCase(sign.getSha256())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void jumpShareList(Activity activity) {
        share(activity);
    }

    public void jumpShareSDK(Activity activity) {
        share(activity);
    }

    private static void share(Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                activity.getApplicationInfo().loadLabel(activity.getPackageManager())
                        + "：market://details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(send, "分享"));
    }

    public BasePopupView showLoading(Activity activity, String message) {
        return new BasePopupView(activity, message, false).show();
    }

    public static void toast(YToastEnum type, String msg) {
        ToastUtil.warning(msg);
    }
}
