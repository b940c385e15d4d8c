// Stand-in for com.github.chrisbanes.photoview.PhotoView (not served by any registry here):
// an ImageView that shows its picture fitted and lets the user pinch-zoom, drag and double-tap it.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Fits the picture centred and lets pinch, drag and double-tap zoom it between 1x and 4x, where
 * the library's PhotoView defaults to a maximum of 3x; this stub offers none of the library's
 * public scale, listener or attacher methods.
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mZoomMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // There is no fling handling here, so a drag stops when the finger lifts, unlike the
        // library, which keeps panning after a fling.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                mZoomMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between 1x and 2x, whereas the library steps through its minimum, medium
                // and maximum scales.
                zoomBy(scale() > 1.01f ? 1f / scale() : 2f, e.getX(), e.getY());
                return true;
            }
        });
        resetZoom();
    }

    /** The current zoom over the fitted picture (1 = fitted). */
    private float scale() {
        float[] v = new float[9];
        mZoomMatrix.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float x, float y) {
        float target = Math.max(1f, Math.min(MAX_SCALE, scale() * factor));
        mZoomMatrix.postScale(target / scale(), target / scale(), x, y);
        apply();
    }

    /** Fits the picture in the view (centred) and drops any zoom. */
    private void resetZoom() {
        // The super constructor may set a drawable before the fields exist.
        if (mBaseMatrix == null) return;
        Drawable d = getDrawable();
        mBaseMatrix.reset();
        mZoomMatrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && getWidth() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /** Keeps the zoomed picture covering the view where it is larger than it, centred where not. */
    private void apply() {
        Drawable d = getDrawable();
        if (d != null) {
            Matrix m = new Matrix(mBaseMatrix);
            m.postConcat(mZoomMatrix);
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            m.mapRect(r);
            mZoomMatrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
        }
        Matrix m = new Matrix(mBaseMatrix);
        m.postConcat(mZoomMatrix);
        setImageMatrix(m);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) return (size - (end - start)) / 2f - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setImageURI(android.net.Uri uri) {
        super.setImageURI(uri);
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
