// Stand-in for the maker's wave view library (com.brabevel.waveviewlibrary): a header view that
// draws two overlapping translucent waves along its bottom.
package com.brabevel.waveviewlibrary.Core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class YYWaveView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public YYWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWave(canvas, 0x663F7BF6, 0f);
        drawWave(canvas, 0x993F7BF6, (float) Math.PI / 2);
    }

    private void drawWave(Canvas canvas, int color, float phase) {
        int w = getWidth();
        int h = getHeight();
        mPath.reset();
        mPath.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            mPath.lineTo(x, h * 0.6f + h * 0.15f * (float) Math.sin(2 * Math.PI * x / Math.max(w, 1) + phase));
        }
        mPath.lineTo(w, h);
        mPath.close();
        mPaint.setColor(color);
        canvas.drawPath(mPath, mPaint);
    }
}
