// Stand-in for the maker's http library (com.brabevel.yyhttplibrary): init keeps the app context,
// the version under review and the device id for later requests; nothing is sent anywhere.
package com.brabevel.yyhttplibrary.Core;

import android.content.Context;

public class YYHttpSDK {
    private static final YYHttpSDK INSTANCE = new YYHttpSDK();
    private Context mContext;
    private int mCheckVersion;
    private String mDeviceId;

    public static YYHttpSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context, int checkVersion, String deviceId) {
        mContext = context;
        mCheckVersion = checkVersion;
        mDeviceId = deviceId;
    }
}
