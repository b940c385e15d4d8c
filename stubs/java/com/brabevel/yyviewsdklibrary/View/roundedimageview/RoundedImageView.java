// Stand-in for the maker's view library (com.brabevel.yyviewsdklibrary): an ImageView whose picture
// is clipped to rounded corners (radius from app:yyRadius, 8dp when not set).
package com.brabevel.yyviewsdklibrary.View.roundedimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brabevel.yyviewsdklibrary.R;

public class RoundedImageView extends ImageView {
    private final float mRadius;
    private final Path mPath = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
        mRadius = a.getDimension(R.styleable.RoundedImageView_yyRadius, 8 * getResources().getDisplayMetrics().density);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        mPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), mRadius, mRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
