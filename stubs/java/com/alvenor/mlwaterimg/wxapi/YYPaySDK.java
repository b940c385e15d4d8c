// Stand-in for the sign-in and billing service, which is not rebuilt: the session, login type,
// name, avatar, member flag and expiry are kept on the device (SharedPreferences "yypay_user").
// Nothing here turns membership on; only test code may write KEY_VIP / KEY_OFF_TIME.
package com.alvenor.mlwaterimg.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public class YYPaySDK {
    static final String SP_USER = "yypay_user";
    static final String KEY_SESSION_ID = "sessionID";
    static final String KEY_LOGIN_BY_WX = "loginByWx";
    static final String KEY_WX_NICK_NAME = "wxNickName";
    static final String KEY_WX_IMG = "wxImg";
    static final String KEY_VIP = "vip";
    static final String KEY_OFF_TIME = "offTime";

    private static YYPaySDK sInstance;
    Context mContext;

    public static YYPaySDK getInstance() {
        if (sInstance == null) {
            sInstance = new YYPaySDK();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_USER, Context.MODE_PRIVATE);
    }

    public static String getSessionID(Context context) {
        return getSP(context).getString(KEY_SESSION_ID, "");
    }

    public static boolean getLoginByWx(Context context) {
        return getSP(context).getBoolean(KEY_LOGIN_BY_WX, false);
    }

    public static String getWxNickName(Context context) {
        return getSP(context).getString(KEY_WX_NICK_NAME, "");
    }

    public static String getWxImg(Context context) {
        return getSP(context).getString(KEY_WX_IMG, "");
    }

    public static boolean getVip(Context context) {
        return getSP(context).getBoolean(KEY_VIP, false);
    }

    public static String getOffTime(Context context) {
        return getSP(context).getString(KEY_OFF_TIME, "");
    }

    /**
     * 未登录时打开登录页并返回true，已登录返回false
     */
    public boolean checkLogin(Activity activity) {
        if (TextUtils.isEmpty(getSessionID(activity))) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            return true;
        }
        return false;
    }

    /**
     * 提示需要会员：未登录去登录，已登录去开通会员
     */
    public static void checkVIP(final Activity activity, String msg) {
        final boolean isLogin = !TextUtils.isEmpty(getSessionID(activity));
        getInstance().showSureDialog(activity, true, "温馨提示", msg, true, true, "取消", isLogin ? "开通会员" : "去登录", new OnResultClickListener() {
            @Override
            public void result(boolean isSure) {
                if (isSure) {
                    activity.startActivity(new Intent(activity, isLogin ? PayVIPActivity.class : LoginActivity.class));
                }
            }
        });
    }

    public void loginOut() {
        getSP(mContext).edit().clear().apply();
    }

    /**
     * @param isCenter   内容是否居中显示
     * @param cancelable 返回键/点击外部是否可关闭
     * @param showCancel 是否显示取消按钮
     */
    public void showSureDialog(Activity activity, boolean isCenter, String title, String text, boolean cancelable, boolean showCancel, String cancelText, String sureText, final OnResultClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(cancelable)
                .setPositiveButton(sureText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.result(true);
                    }
                });
        if (showCancel) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.result(false);
                }
            });
        }
        AlertDialog dialog = builder.show();
        TextView msgView = (TextView) dialog.findViewById(android.R.id.message);
        if (msgView != null) {
            msgView.setGravity(isCenter ? Gravity.CENTER : Gravity.START);
        }
    }

    public interface OnResultClickListener {
        void result(boolean isSure);
    }
}
