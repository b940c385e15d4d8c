package com.example.yyimgclearnerlibrary.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.example.yyimgclearnerlibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 涂抹遮罩视图
 * 居中显示图片，手指涂抹生成遮罩：遮罩与图片像素尺寸相同，黑底白色笔迹（白色 = 需要修复）
 */
public class DrawMaskView extends View {

    public interface OnMaskChangedListener {
        void onMaskChanged(boolean hasMask);
    }

    /** 一笔：图片像素坐标下的路径及线宽 */
    private static class Stroke {
        final Path path = new Path();
        final float width;

        Stroke(float width) {
            this.width = width;
        }
    }

    private Bitmap originalBitmap;
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private final List<Stroke> strokes = new ArrayList<>();
    private Stroke currentStroke;
    private int brushSize = 30; // 屏幕像素
    private OnMaskChangedListener onMaskChangedListener;

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint overlayPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public DrawMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // 遮罩叠加显示：白色部分显示为 mask_color，黑色部分透明
        int c = ContextCompat.getColor(context, R.color.mask_color);
        float alpha = Color.alpha(c) / 255f;
        overlayPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                0, 0, 0, 0, Color.red(c),
                0, 0, 0, 0, Color.green(c),
                0, 0, 0, 0, Color.blue(c),
                alpha, 0, 0, 0, 0})));
    }

    public void setBackgroundImage(Bitmap bitmap) {
        originalBitmap = bitmap;
        maskBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        strokes.clear();
        currentStroke = null;
        redrawMask();
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public boolean hasMask() {
        return !strokes.isEmpty();
    }

    public void setBrushSize(int size) {
        brushSize = size;
    }

    public void undo() {
        if (strokes.isEmpty()) return;
        strokes.remove(strokes.size() - 1);
        currentStroke = null;
        redrawMask();
    }

    public void clearMask() {
        strokes.clear();
        currentStroke = null;
        redrawMask();
    }

    public void setOnMaskChangedListener(OnMaskChangedListener listener) {
        onMaskChangedListener = listener;
    }

    /** 图片在视图中居中等比显示时的缩放比例 */
    private float getScale() {
        return Math.min((float) getWidth() / originalBitmap.getWidth(),
                (float) getHeight() / originalBitmap.getHeight());
    }

    private float getOffsetX(float scale) {
        return (getWidth() - originalBitmap.getWidth() * scale) / 2f;
    }

    private float getOffsetY(float scale) {
        return (getHeight() - originalBitmap.getHeight() * scale) / 2f;
    }

    private void redrawMask() {
        if (maskCanvas != null) {
            maskCanvas.drawColor(Color.BLACK);
            for (Stroke stroke : strokes) {
                drawStroke(stroke);
            }
        }
        invalidate();
        if (onMaskChangedListener != null) {
            onMaskChangedListener.onMaskChanged(hasMask());
        }
    }

    private void drawStroke(Stroke stroke) {
        strokePaint.setStrokeWidth(stroke.width);
        maskCanvas.drawPath(stroke.path, strokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (originalBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float scale = getScale();
        // 视图坐标 -> 图片像素坐标
        float x = (event.getX() - getOffsetX(scale)) / scale;
        float y = (event.getY() - getOffsetY(scale)) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new Stroke(brushSize / scale);
                currentStroke.path.moveTo(x, y);
                // 单击也留下一个圆点
                currentStroke.path.lineTo(x + 0.1f, y);
                strokes.add(currentStroke);
                drawStroke(currentStroke);
                invalidate();
                if (onMaskChangedListener != null) {
                    onMaskChangedListener.onMaskChanged(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke == null) return false;
                currentStroke.path.lineTo(x, y);
                drawStroke(currentStroke);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentStroke = null;
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (originalBitmap == null || originalBitmap.isRecycled()) return;
        float scale = getScale();
        canvas.save();
        canvas.translate(getOffsetX(scale), getOffsetY(scale));
        canvas.scale(scale, scale);
        canvas.drawBitmap(originalBitmap, 0, 0, imagePaint);
        if (hasMask()) {
            canvas.drawBitmap(maskBitmap, 0, 0, overlayPaint);
        }
        canvas.restore();
    }
}
