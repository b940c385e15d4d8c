// Stand-in for Huawei's ML Kit correction input (not served by any registry): the document's four
// corners, left-top, right-top, right-bottom, left-bottom.
package com.huawei.hms.mlsdk.dsc;

import android.graphics.Point;

import java.util.List;

public class MLDocumentSkewCorrectionCoordinateInput {

    private final List<Point> mPoints;

    public MLDocumentSkewCorrectionCoordinateInput(List<Point> points) {
        mPoints = points;
    }

    public List<Point> getPoints() {
        return mPoints;
    }
}
