// Stand-in for the sign-in service's account removal page, which is not rebuilt: after a confirm it
// removes the device's account record and logs out.
package com.alvenor.mlwaterimg.wxapi;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alvenor.mlwaterimg.R;

public class DelUserActivity extends AppCompatActivity {
    private Button mBtDel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yypay_activity_del_user);
        initView();
        mBtDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YYPaySDK.getInstance().showSureDialog(DelUserActivity.this, true, "温馨提示", "注销后账号信息和会员权益将全部清除且不可恢复，您确定要注销么？", true, true, "取消", "确定注销", new YYPaySDK.OnResultClickListener() {
                    @Override
                    public void result(boolean isSure) {
                        if (isSure) {
                            getSharedPreferences(HttpUtilXYPro.SP_ACCOUNT, Context.MODE_PRIVATE).edit()
                                    .remove(PhoneUtil.getIMEI(DelUserActivity.this)).apply();
                            YYPaySDK.getInstance().loginOut();
                            Toast.makeText(DelUserActivity.this, "账号已注销", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
            }
        });
    }

    private void initView() {
        mBtDel = (Button) findViewById(R.id.yypay_bt_del);
    }
}
