// Stand-in for the maker's view library (com.brabevel.yyviewsdklibrary): a title bar with a back
// button, a centred title and a text menu; app:yyTitle, app:yyMenu and app:yyShowBack set them.
package com.brabevel.yyviewsdklibrary.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabevel.yyviewsdklibrary.R;

public class TitleBarView extends RelativeLayout {
    private final TextView mBack;
    private final TextView mTitle;
    private final TextView mMenu;
    private onItemClickListener mListener;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView);
        mBack = addPart(R.id.yyv_title_back, "返回", ALIGN_PARENT_LEFT);
        mTitle = addPart(R.id.yyv_title_text, a.getString(R.styleable.TitleBarView_yyTitle), CENTER_IN_PARENT);
        mMenu = addPart(R.id.yyv_title_menu, null, ALIGN_PARENT_RIGHT);
        setMenu(a.getString(R.styleable.TitleBarView_yyMenu));
        mBack.setVisibility(a.getBoolean(R.styleable.TitleBarView_yyShowBack, true) ? VISIBLE : GONE);
        a.recycle();
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) return;
                if (v == mBack) mListener.onBackClick(v);
                else if (v == mMenu) mListener.onMenuClick(v);
                else mListener.onTitleClick(v);
            }
        };
        mBack.setOnClickListener(click);
        mTitle.setOnClickListener(click);
        mMenu.setOnClickListener(click);
    }

    private TextView addPart(int id, String text, int rule) {
        TextView view = new TextView(getContext());
        view.setId(id);
        view.setText(text);
        view.setTextColor(Color.parseColor("#333333"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, 0, pad, 0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(rule);
        lp.addRule(CENTER_VERTICAL);
        addView(view, lp);
        return view;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setMenu(String menu) {
        mMenu.setText(menu);
        mMenu.setVisibility(TextUtils.isEmpty(menu) ? GONE : VISIBLE);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }

    public interface onItemClickListener {
        void onBackClick(View view);

        void onTitleClick(View view);

        void onMenuClick(View view);
    }
}
