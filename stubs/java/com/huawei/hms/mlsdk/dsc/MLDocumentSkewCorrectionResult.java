// Stand-in for Huawei's ML Kit correction result (not served by any registry): the corrected image.
package com.huawei.hms.mlsdk.dsc;

import android.graphics.Bitmap;

public class MLDocumentSkewCorrectionResult {

    private final Bitmap mCorrected;

    public MLDocumentSkewCorrectionResult(Bitmap corrected) {
        mCorrected = corrected;
    }

    public Bitmap getCorrected() {
        return mCorrected;
    }
}
