package com.alvenor.mlwaterimg.AD;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The app's wrapper of an ad service. The ad service itself is not rebuilt here: no ad is ever
 * shown, and showAD answers "no ad" at once so the app goes straight on.
 */
public class ADSDK {

    /**
     * The app's folder name under external storage, where every result is saved.
     */
    public static final String appFlag = "MLWaterImg";

    /**
     * Where the agreement pages (server.html, private.html) are: the app's assets.
     */
    public static final String HOST = "file:///android_asset";

    /**
     * Channel build flag: false for the normal build.
     */
    public static boolean mIsGDT = false;

    /**
     * Version code handed to the http library at start.
     */
    public static int nowCheckVersion = 1;

    private static ADSDK sInstance;

    public static ADSDK getInstance() {
        if (sInstance == null) {
            sInstance = new ADSDK();
        }
        return sInstance;
    }

    public void init(Context context) {
        // No ad service to start.
    }

    public void showAD(Activity activity, boolean isSplash, OnADFinishListener listener) {
        listener.result(false);
    }

    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                return ni.isAvailable();
            }
        }
        return false;
    }

    public interface OnADFinishListener {
        void result(boolean hasAD);
    }
}
