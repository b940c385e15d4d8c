// Stand-in for the sign-in and billing service's user query, which is not rebuilt: it asks no
// remote host and answers from the account record kept on the device
// (SharedPreferences "yypay_account": account id -> its current session id).
package com.alvenor.mlwaterimg.wxapi;

import android.content.Context;

import com.alvenor.mlwaterimg.AD.OnBasicListener;

public class HttpUtilXYPro {
    static final String SP_ACCOUNT = "yypay_account";

    private static HttpUtilXYPro sInstance;

    public static HttpUtilXYPro getInstance() {
        if (sInstance == null) {
            sInstance = new HttpUtilXYPro();
        }
        return sInstance;
    }

    /**
     * 查询用户信息：会话仍在账号记录中则成功，否则会话已失效，清除本地登录信息并回调离线
     */
    public void findUserBean(OnBasicListener onBasicListener, OnOffLine onOffLine) {
        Context context = YYPaySDK.getInstance().mContext;
        String sessionID = YYPaySDK.getSessionID(context);
        String accountSession = context.getSharedPreferences(SP_ACCOUNT, Context.MODE_PRIVATE)
                .getString(PhoneUtil.getIMEI(context), "");
        if (!sessionID.isEmpty() && sessionID.equals(accountSession)) {
            onBasicListener.result(true, "获取用户信息成功");
        } else {
            YYPaySDK.getInstance().loginOut();
            onOffLine.result(true);
        }
    }

    public interface OnOffLine {
        void result(boolean isOffLine);
    }
}
