/*
 * Inflates the about layout, writes the version name from PhoneUtil into its text view, and closes
 * on the title bar's back button. Title and menu taps do nothing.
 */
package com.alvenor.mlwaterimg.wxapi;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvenor.mlwaterimg.Activity.BaseActivity;
import com.alvenor.mlwaterimg.R;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;

/**
 * 关于我们: the app's icon, name and version.
 */
public class AboutUsActivity extends BaseActivity {

    TitleBarView mIdTitleBar;
    TextView mIdVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_about);
        // Must run before the next line, which writes to mIdVersion.
        initView();
        // getVersion returns "" when the package info can't be read, so the label then shows with
        // no number after it.
        mIdVersion.setText("版本号：" + PhoneUtil.getVersion());
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onMenuClick(View view) {

            }
        });
    }

    private void initView() {
        mIdTitleBar = (TitleBarView) findViewById(R.id.id_title_bar);
        mIdVersion = (TextView) findViewById(R.id.id_version);
    }
}
