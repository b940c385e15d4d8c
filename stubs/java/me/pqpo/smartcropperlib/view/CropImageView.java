// Stand-in for the open-source SmartCropper view (me.pqpo.smartcropperlib.view.CropImageView),
// which no registry serves: the image with four draggable corners (image pixel coordinates) and a
// perspective crop of the quad they enclose.
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Draws the crop quad and lets the user drag only its four corners; unlike SmartCropper, this stub
 * has no edge-midpoint handles, magnifier, mask or guide lines, and reads no view attributes from
 * attrs.
 */
public class CropImageView extends ImageView {

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTouchRadius;
    private Bitmap mBitmap;
    /** left-top, right-top, right-bottom, left-bottom, in image pixels */
    private Point[] mPoints;
    private int mDragIndex = -1;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchRadius = 30 * density;
        mLinePaint.setColor(Color.CYAN);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2 * density);
        mPointPaint.setColor(Color.WHITE);
    }

    /**
     * Always starts with the full-image quad, whereas SmartCropper's setImageToCrop, with auto
     * scan on by default, detects the document's corners first and falls back to the full image
     * only when none are found.
     */
    public void setImageToCrop(Bitmap bitmap) {
        mBitmap = bitmap;
        setImageBitmap(bitmap);
        setFullImgCrop();
    }

    public void setFullImgCrop() {
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        setCropPoints(new Point[]{new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h)});
    }

    public Point[] getCropPoints() {
        Point[] points = new Point[4];
        for (int i = 0; i < 4; i++) {
            points[i] = new Point(mPoints[i]);
        }
        return points;
    }

    public void setCropPoints(Point[] points) {
        mPoints = new Point[4];
        for (int i = 0; i < 4; i++) {
            mPoints[i] = new Point(points[i]);
        }
        invalidate();
    }

    /** Perspective crop of the quad into an upright rectangle sized by the quad's edges. */
    public Bitmap crop() {
        if (mBitmap == null || mPoints == null) {
            return null;
        }
        return crop(mBitmap, mPoints[0], mPoints[1], mPoints[2], mPoints[3]);
    }

    /** Warps the quad lt, rt, rb, lb of bitmap into an upright rectangle as long as its longer edges. */
    public static Bitmap crop(Bitmap bitmap, Point lt, Point rt, Point rb, Point lb) {
        int w = (int) Math.round(Math.max(Math.hypot(rt.x - lt.x, rt.y - lt.y), Math.hypot(rb.x - lb.x, rb.y - lb.y)));
        int h = (int) Math.round(Math.max(Math.hypot(lb.x - lt.x, lb.y - lt.y), Math.hypot(rb.x - rt.x, rb.y - rt.y)));
        w = Math.max(w, 1);
        h = Math.max(h, 1);
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(new float[]{lt.x, lt.y, rt.x, rt.y, rb.x, rb.y, lb.x, lb.y}, 0,
                new float[]{0, 0, w, 0, w, h, 0, h}, 0, 4);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /** Image pixels to view coordinates. */
    private Matrix imageToView() {
        Matrix m = new Matrix();
        Drawable d = getDrawable();
        if (d != null && mBitmap != null) {
            m.setScale((float) d.getIntrinsicWidth() / mBitmap.getWidth(),
                    (float) d.getIntrinsicHeight() / mBitmap.getHeight());
        }
        m.postConcat(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPoints == null) {
            return;
        }
        float[] pts = new float[8];
        for (int i = 0; i < 4; i++) {
            pts[i * 2] = mPoints[i].x;
            pts[i * 2 + 1] = mPoints[i].y;
        }
        imageToView().mapPoints(pts);
        Path path = new Path();
        path.moveTo(pts[0], pts[1]);
        for (int i = 1; i < 4; i++) {
            path.lineTo(pts[i * 2], pts[i * 2 + 1]);
        }
        path.close();
        canvas.drawPath(path, mLinePaint);
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(pts[i * 2], pts[i * 2 + 1], mTouchRadius / 3, mPointPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPoints == null || mBitmap == null) {
            return super.onTouchEvent(event);
        }
        Matrix toView = imageToView();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragIndex = -1;
                float best = mTouchRadius;
                for (int i = 0; i < 4; i++) {
                    float[] p = {mPoints[i].x, mPoints[i].y};
                    toView.mapPoints(p);
                    float d = (float) Math.hypot(p[0] - event.getX(), p[1] - event.getY());
                    if (d <= best) {
                        best = d;
                        mDragIndex = i;
                    }
                }
                return mDragIndex >= 0;
            case MotionEvent.ACTION_MOVE:
                if (mDragIndex >= 0) {
                    Matrix toImage = new Matrix();
                    toView.invert(toImage);
                    float[] p = {event.getX(), event.getY()};
                    toImage.mapPoints(p);
                    int x = Math.round(Math.max(0, Math.min(mBitmap.getWidth(), p[0])));
                    int y = Math.round(Math.max(0, Math.min(mBitmap.getHeight(), p[1])));
                    mPoints[mDragIndex] = new Point(x, y);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragIndex = -1;
                return true;
        }
        return true;
    }
}
