/*
 * Opens the color-change screen after storing the image path and result listener in static fields.
 * The activity reads the path when it loads the image and calls the listener when done is pressed.
 * Each start call overwrites both fields.
 */
package com.brabevel.yychangecolorsdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

public class YYChangeColorSDK {

    public static final String TAG = "YYChangeColorSDK";
    public static String mImgPath;
    public static OnColorChangedListener mOnColorChangedListener;
    private static final YYChangeColorSDK ourInstance = new YYChangeColorSDK();

    public static YYChangeColorSDK getInstance() {
        return ourInstance;
    }

    private YYChangeColorSDK() {
    }

    public void start(Context context, String imgPath, OnColorChangedListener onColorChangedListener) {
        mOnColorChangedListener = onColorChangedListener;
        mImgPath = imgPath;
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(context, YYChangeColorActivity.class);
        }
        // A non-activity Application context has no task of its own, so Android needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public interface OnColorChangedListener {
        public void onColorChanged(boolean isSuccess, Bitmap bitmap);
    }

}
