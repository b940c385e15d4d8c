package com.alvenor.mlwaterimg.wxapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.alvenor.mlwaterimg.AD.MyApp;

import java.util.UUID;

/**
 * Device and app facts for the account, the feedback mail and the drawer.
 */
public class PhoneUtil {

    /**
     * A stable device id without telephony: ANDROID_ID, or when the system gives none, a random id
     * kept on the device from its first use.
     */
    public static String getIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = context.getSharedPreferences("PhoneUtil", Context.MODE_PRIVATE);
            id = sp.getString("deviceID", "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("deviceID", id).apply();
            }
        }
        return id;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The app's version name, "" when it can't be read.
     */
    public static String getVersion() {
        try {
            Context context = MyApp.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
