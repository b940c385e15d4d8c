// Stand-in for the maker's photo picker library (com.brabevel.yychosesdk): opens the system picker
// or the camera through YYChoseActivity and answers the photos as readable files.
package com.brabevel.yychosesdk.SDK;

import android.content.Context;
import android.content.Intent;

import com.brabevel.yychosesdk.models.album.entity.Photo;

import java.util.ArrayList;

public class YYChoseSDK {
    private final Context mContext;

    private YYChoseSDK(Context context) {
        mContext = context;
    }

    public static YYChoseSDK getInstance(Context context) {
        return new YYChoseSDK(context);
    }

    /** Picks up to max photos from the system picker; original is passed back to onResult. */
    public void chosePic(boolean original, int max, OnSelectListener listener) {
        start(max, original, listener);
    }

    /** Takes one photo with the camera. */
    public void camera(OnSelectListener listener) {
        start(0, false, listener);
    }

    private void start(int max, boolean original, OnSelectListener listener) {
        YYChoseActivity.sListener = listener;
        Intent intent = new Intent(mContext, YYChoseActivity.class)
                .putExtra(YYChoseActivity.EXTRA_MAX, max)
                .putExtra(YYChoseActivity.EXTRA_ORIGINAL, original);
        if (!(mContext instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    public interface OnSelectListener {
        void onResult(ArrayList<Photo> photos, boolean original);

        void onCancel();
    }
}
