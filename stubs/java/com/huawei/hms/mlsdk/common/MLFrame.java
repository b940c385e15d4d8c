// Stand-in for Huawei's ML Kit frame com.huawei.hms.mlsdk.common.MLFrame (not served by any
// registry): holds the bitmap to analyse.
package com.huawei.hms.mlsdk.common;

import android.graphics.Bitmap;

public class MLFrame {

    private final Bitmap mBitmap;

    private MLFrame(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public static MLFrame fromBitmap(Bitmap bitmap) {
        return new MLFrame(bitmap);
    }

    public Bitmap readBitmap() {
        return mBitmap;
    }
}
