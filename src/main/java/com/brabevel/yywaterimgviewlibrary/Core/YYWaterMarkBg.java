/*
 * The constructor fixes the labels, the angle and the text size. Color, alpha and color filter all
 * go to one Paint and redraw the drawable. draw rotates the canvas about the centre of the bounds
 * and stamps the block of labels on a staggered grid that covers a square as wide as the diagonal.
 */
package com.brabevel.yywaterimgviewlibrary.Core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.util.List;

/**
 * 水印背景：文字行按角度旋转后平铺满整个区域。字号单位为 sp。
 */
public class YYWaterMarkBg extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> mLabels;
    private final int mDegrees;

    public YYWaterMarkBg(Context context, List<String> labels, int degrees, int fontSize) {
        mLabels = labels;
        mDegrees = degrees;
        // Converts sp to pixels with the display's scaled density, e.g. 14 sp at density 3 and
        // font scale 1 gives 42 px.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize,
                context.getResources().getDisplayMetrics()));
    }

    public void setFontColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float textSize = mPaint.getTextSize();
        // Nothing is drawn for empty bounds, a zero text size or no labels. The size check also
        // keeps stepX and stepY above zero, so the loops end.
        if (b.isEmpty() || textSize <= 0 || mLabels == null || mLabels.isEmpty()) {
            return;
        }
        float textWidth = 0;
        for (String label : mLabels) {
            textWidth = Math.max(textWidth, mPaint.measureText(label));
        }
        float lineHeight = textSize * 1.2f;
        float stepX = textWidth + textSize * 2;
        // A tile is the longest label plus two text sizes of gap wide, and all its lines plus two
        // text sizes tall. For example, 2 labels at 40 px give stepY = 40*1.2*2 + 80 = 176.
        float stepY = lineHeight * mLabels.size() + textSize * 2;
        // 旋转后要盖满整个区域，所以按对角线长度铺
        float half = (float) Math.hypot(b.width(), b.height()) / 2;
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        canvas.save();
        canvas.clipRect(b);
        // Rotated by the negative angle, so a positive degree value tilts the text
        // counterclockwise on screen.
        canvas.rotate(-mDegrees, cx, cy);
        int row = 0;
        // Runs one stepY past the bottom edge, since each row's text is drawn below its y.
        for (float y = cy - half; y < cy + half + stepY; y += stepY, row++) {
            // 隔行错开半格
            float offset = (row % 2) * stepX / 2;
            // Odd rows start half a step further left, so their stamps still reach the left edge.
            for (float x = cx - half - offset; x < cx + half; x += stepX) {
                for (int i = 0; i < mLabels.size(); i++) {
                    // Each line's baseline sits one lineHeight below the previous one, starting
                    // one lineHeight below the row's y.
                    canvas.drawText(mLabels.get(i), x, y + lineHeight * (i + 1), mPaint);
                }
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because only the text is painted and everything around it stays clear.
        return PixelFormat.TRANSLUCENT;
    }
}
