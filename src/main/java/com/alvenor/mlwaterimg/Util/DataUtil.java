/*
 * Two first-run flags live in the private "DataUtil" preferences file. The five watermark values
 * (text, angle, font size, alpha, color) only pass through to YYWaterViewSDK, so that library sets
 * their defaults and their storage.
 */
package com.alvenor.mlwaterimg.Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brabevel.yywaterimgviewlibrary.SDK.YYWaterViewSDK;

/**
 * The app's stored flags. The watermark settings are the watermark library's own store.
 */
public class DataUtil {

    /**
     * All the flags share this one file name; changing the name makes every stored flag read as
     * its default.
     */
    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences("DataUtil", Context.MODE_PRIVATE);
    }

    /**
     * True until the agreement is accepted.
     */
    public static boolean getFirstTip(Context context) {
        // The key string must stay exactly as it is. A different key reads as the default true and
        // shows the agreement again.
        return getSp(context).getBoolean("fisrtTip", true);
    }

    public static void setFirstTip(Context context, boolean value) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value.
        getSp(context).edit().putBoolean("fisrtTip", value).apply();
    }

    /**
     * True until the main screen has been opened once.
     */
    public static boolean getFirstData(Context context) {
        // The default true is what marks a first launch; only setFirstData(false) ends it.
        return getSp(context).getBoolean("fisrtData", true);
    }

    public static void setFirstData(Context context, boolean value) {
        getSp(context).edit().putBoolean("fisrtData", value).apply();
    }

    /**
     * These pairs share no state with the preferences file above; the library decides what is
     * stored and returned.
     */
    public static String getWaterText(Context context) {
        return YYWaterViewSDK.getWaterText(context);
    }

    public static void setWaterText(Context context, String value) {
        YYWaterViewSDK.setWaterText(context, value);
    }

    public static int getWaterDegree(Context context) {
        return YYWaterViewSDK.getWaterDegree(context);
    }

    public static void setWaterDegree(Context context, int value) {
        YYWaterViewSDK.setWaterDegree(context, value);
    }

    public static int getWaterFontSize(Context context) {
        return YYWaterViewSDK.getWaterFontSize(context);
    }

    public static void setWaterFontSize(Context context, int value) {
        YYWaterViewSDK.setWaterFontSize(context, value);
    }

    public static int getWaterAlpha(Context context) {
        return YYWaterViewSDK.getWaterAlpha(context);
    }

    public static void setWaterAlpha(Context context, int value) {
        YYWaterViewSDK.setWaterAlpha(context, value);
    }

    public static int getWaterColor(Context context) {
        return YYWaterViewSDK.getWaterColor(context);
    }

    public static void setWaterColor(Context context, int value) {
        YYWaterViewSDK.setWaterColor(context, value);
    }
}
