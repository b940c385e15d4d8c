/*
 * Inflates the user layout and binds the title bar, whose back button closes the screen. On each
 * resume it fills one TextView with the account fields, read from PhoneUtil and the YYPaySDK store
 * through the application context.
 */
package com.alvenor.mlwaterimg.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvenor.mlwaterimg.AD.MyApp;
import com.alvenor.mlwaterimg.R;
import com.alvenor.mlwaterimg.wxapi.PhoneUtil;
import com.alvenor.mlwaterimg.wxapi.YYPaySDK;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;

/**
 * Debug screen (long press on the avatar in a debug build): the stored account fields, read only.
 */
public class mlwaterYYUserActivity001 extends BaseActivity {

    TitleBarView mIdTitleBar;
    TextView mIdInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_user);
        // This must run before the listener is set, since mIdTitleBar stays null until initView
        // finds it.
        initView();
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

    @Override
    protected void onResume() {
        super.onResume();
        // Built in onResume rather than onCreate, so values changed on another screen show on
        // return. Each line is a label and the stored value; string concatenation prints a null
        // value as "null".
        mIdInfo.setText("设备ID：" + PhoneUtil.getIMEI(MyApp.getContext())
                + "\nSession：" + YYPaySDK.getSessionID(MyApp.getContext())
                + "\n微信登录：" + YYPaySDK.getLoginByWx(MyApp.getContext())
                + "\n昵称：" + YYPaySDK.getWxNickName(MyApp.getContext())
                + "\n头像：" + YYPaySDK.getWxImg(MyApp.getContext())
                + "\n会员：" + YYPaySDK.getVip(MyApp.getContext())
                + "\n到期时间：" + YYPaySDK.getOffTime(MyApp.getContext()));
    }

    private void initView() {
        mIdTitleBar = (TitleBarView) findViewById(R.id.id_title_bar);
        mIdInfo = (TextView) findViewById(R.id.id_info);
    }
}
