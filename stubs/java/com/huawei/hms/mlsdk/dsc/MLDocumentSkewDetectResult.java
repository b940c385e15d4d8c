// Stand-in for Huawei's ML Kit detection result (not served by any registry): the document's
// corners in the frame's pixels.
package com.huawei.hms.mlsdk.dsc;

import android.graphics.Point;

public class MLDocumentSkewDetectResult {

    private final Point mLeftTop;
    private final Point mRightTop;
    private final Point mRightBottom;
    private final Point mLeftBottom;

    public MLDocumentSkewDetectResult(Point leftTop, Point rightTop, Point rightBottom, Point leftBottom) {
        mLeftTop = leftTop;
        mRightTop = rightTop;
        mRightBottom = rightBottom;
        mLeftBottom = leftBottom;
    }

    public Point getLeftTopPosition() {
        return mLeftTop;
    }

    public Point getRightTopPosition() {
        return mRightTop;
    }

    public Point getRightBottomPosition() {
        return mRightBottom;
    }

    public Point getLeftBottomPosition() {
        return mLeftBottom;
    }
}
