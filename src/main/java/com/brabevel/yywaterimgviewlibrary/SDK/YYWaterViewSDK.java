package com.brabevel.yywaterimgviewlibrary.SDK;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 图片水印：把图片交给 YYWateViewActivity 编辑，水印设置保存在本机。
 */
public class YYWaterViewSDK {

    private static final String SP_NAME = "YYWaterViewSDK";
    private static final YYWaterViewSDK ourInstance = new YYWaterViewSDK();

    public static Bitmap mBitmap;
    public static OnMarkListener mOnMarkListener;

    public static YYWaterViewSDK getInstance() {
        return ourInstance;
    }

    private YYWaterViewSDK() {
    }

    public void startMarkByBitmap(Context context, Bitmap bitmap, OnMarkListener onMarkListener) {
        mBitmap = bitmap;
        mOnMarkListener = onMarkListener;
        Intent intent = new Intent(context, YYWateViewActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public interface OnMarkListener {
        void result(boolean isMark, Bitmap bitmap);
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getWaterText(Context context) {
        return sp(context).getString("waterText", "水印");
    }

    public static void setWaterText(Context context, String text) {
        sp(context).edit().putString("waterText", text).apply();
    }

    /** 角度，0-360 */
    public static int getWaterDegree(Context context) {
        return sp(context).getInt("waterDegree", 30);
    }

    public static void setWaterDegree(Context context, int degree) {
        sp(context).edit().putInt("waterDegree", degree).apply();
    }

    /** 字号，单位 sp */
    public static int getWaterFontSize(Context context) {
        return sp(context).getInt("waterFontSize", 20);
    }

    public static void setWaterFontSize(Context context, int fontSize) {
        sp(context).edit().putInt("waterFontSize", fontSize).apply();
    }

    /** 不透明度，百分比 0-100 */
    public static int getWaterAlpha(Context context) {
        return sp(context).getInt("waterAlpha", 60);
    }

    public static void setWaterAlpha(Context context, int alpha) {
        sp(context).edit().putInt("waterAlpha", alpha).apply();
    }

    public static int getWaterColor(Context context) {
        return sp(context).getInt("waterColor", Color.RED);
    }

    public static void setWaterColor(Context context, int color) {
        sp(context).edit().putInt("waterColor", color).apply();
    }
}
