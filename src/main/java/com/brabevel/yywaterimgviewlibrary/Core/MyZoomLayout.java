/*
 * Pinch gestures go to a ScaleGestureDetector whose callback keeps one running scale and applies
 * it to the first child. One-finger moves while zoomed shift the child's translation. mLastX and
 * mLastY carry the previous touch point from one event to the next.
 */
package com.brabevel.yywaterimgviewlibrary.Core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 双指缩放容器：缩放（1-4 倍）并拖动第一个子 View，只改变显示，不改变子 View 的内容。
 */
public class MyZoomLayout extends FrameLayout {

    private static final float MAX_SCALE = 4f;
    private final ScaleGestureDetector mScaleDetector;
    private float mScale = 1f;
    private float mLastX;
    private float mLastY;

    public MyZoomLayout(Context context) {
        this(context, null);
    }

    public MyZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors multiply, so 2 then 1.5 gives 3, and the clamp keeps the result
                // between 1 and 4. At exactly 1 the translation is reset, so an unzoomed child
                // returns to its place.
                mScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                View child = getChildAt(0);
                if (child != null) {
                    child.setScaleX(mScale);
                    child.setScaleY(mScale);
                    if (mScale == 1f) {
                        child.setTranslationX(0);
                        child.setTranslationY(0);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        View child = getChildAt(0);
        int action = event.getActionMasked();
        // Pans only while zoomed in, with one pointer and no scale gesture running, so lifting one
        // finger after a pinch does not jump the child.
        if (action == MotionEvent.ACTION_MOVE && child != null && mScale > 1f
                && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
            child.setTranslationX(child.getTranslationX() + event.getX() - mLastX);
            child.setTranslationY(child.getTranslationY() + event.getY() - mLastY);
        }
        // Recorded for every event, including the first touch, so the first move measures from
        // where the touch began.
        mLastX = event.getX();
        mLastY = event.getY();
        // Returning true claims the whole gesture, so this layout keeps receiving the move events.
        return true;
    }
}
