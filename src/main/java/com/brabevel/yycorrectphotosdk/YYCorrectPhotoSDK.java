/*
 * Opens the crop-and-correct screen for one image file and reports the result through a callback.
 * start puts the path and the listener into static fields. YYSmartCropperActivity reads those
 * fields when it is created and again when Done is pressed, so they must be set before the
 * activity starts.
 */
package com.brabevel.yycorrectphotosdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

public class YYCorrectPhotoSDK {
    private static final String TAG = YYCorrectPhotoSDK.class.getSimpleName();
    private static final YYCorrectPhotoSDK ourInstance = new YYCorrectPhotoSDK();

    public static YYCorrectPhotoSDK getInstance() {
        return ourInstance;
    }

    private YYCorrectPhotoSDK() {
    }


    public static OnFrameListener mOnFrameListener;
    public static String mImgPath;


    /**
     * 切边
     *
     * @param imgPath
     * @param onFrameListener
     */
    public void start(Context context, String imgPath, OnFrameListener onFrameListener) {
        this.mImgPath=imgPath;
        this.mOnFrameListener=onFrameListener;
        Intent intent = new Intent(context, YYSmartCropperActivity.class);
        // An Application context has no task of its own, so an activity started from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }



    public interface OnFrameListener {
        /**
         * 结果回调
         *
         * @param state
         * @param path
         */
        void result(boolean state, String path);
    }

}
