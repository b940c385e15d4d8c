// Stand-in for the maker's view library (com.brabevel.yyviewsdklibrary): a text field (hint from
// app:yyHint) whose text is read and set as a String; it reports each change as the user types and
// the text when the keyboard's action key is pressed.
package com.brabevel.yyviewsdklibrary.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brabevel.yyviewsdklibrary.R;

public class MyEditView extends FrameLayout {
    private final EditText mEdit;
    private OnTextChangeListener mListener;

    public MyEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyEditView);
        mEdit = new EditText(context);
        mEdit.setId(R.id.yyv_edit);
        mEdit.setHint(a.getString(R.styleable.MyEditView_yyHint));
        a.recycle();
        addView(mEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener != null) mListener.change(s.toString());
            }
        });
        mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (mListener != null) mListener.onclick(getText());
                return false;
            }
        });
    }

    public String getText() {
        return mEdit.getText().toString();
    }

    public void setText(String text) {
        mEdit.setText(text);
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mListener = listener;
    }

    public interface OnTextChangeListener {
        void change(String text);

        void onclick(String text);
    }
}
