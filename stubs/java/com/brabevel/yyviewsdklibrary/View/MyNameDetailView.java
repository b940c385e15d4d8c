// Stand-in for the maker's view library (com.brabevel.yyviewsdklibrary): a settings row with a name
// on the left and a detail text on the right (app:yyName, app:yyDetail); tapping it reports a click.
package com.brabevel.yyviewsdklibrary.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevel.yyviewsdklibrary.R;

public class MyNameDetailView extends LinearLayout {
    private final TextView mDetail;

    public MyNameDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyNameDetailView);
        TextView name = new TextView(context);
        name.setId(R.id.yyv_name);
        name.setText(a.getString(R.styleable.MyNameDetailView_yyName));
        name.setTextColor(Color.parseColor("#333333"));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mDetail = new TextView(context);
        mDetail.setId(R.id.yyv_detail);
        mDetail.setText(a.getString(R.styleable.MyNameDetailView_yyDetail));
        mDetail.setTextColor(Color.parseColor("#888888"));
        addView(mDetail);
        a.recycle();
    }

    public void setDetail(String detail) {
        mDetail.setText(detail);
    }

    public void setOnItemClickListener(final onItemClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v);
            }
        });
    }

    public interface onItemClickListener {
        void onItemClick(View view);

        void onChecked(boolean isChecked);
    }
}
