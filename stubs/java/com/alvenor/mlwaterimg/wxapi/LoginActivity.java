// Stand-in for the sign-in service's login page, which is not rebuilt: one-tap login opens a
// session on the device (not a WeChat login, no membership) and records it in the account record.
package com.alvenor.mlwaterimg.wxapi;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alvenor.mlwaterimg.R;

import java.util.UUID;

public class LoginActivity extends AppCompatActivity {
    private Button mBtLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yypay_activity_login);
        initView();
        mBtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sessionID = UUID.randomUUID().toString();
                getSharedPreferences(HttpUtilXYPro.SP_ACCOUNT, Context.MODE_PRIVATE).edit()
                        .putString(PhoneUtil.getIMEI(LoginActivity.this), sessionID).apply();
                // clear() drops any earlier session's fields, member flag included
                getSharedPreferences(YYPaySDK.SP_USER, Context.MODE_PRIVATE).edit().clear()
                        .putString(YYPaySDK.KEY_SESSION_ID, sessionID)
                        .putBoolean(YYPaySDK.KEY_LOGIN_BY_WX, false).apply();
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void initView() {
        mBtLogin = (Button) findViewById(R.id.yypay_bt_login);
    }
}
