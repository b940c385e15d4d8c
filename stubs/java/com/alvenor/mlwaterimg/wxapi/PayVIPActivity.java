// Stand-in for the billing service's member page, which is not rebuilt: it shows the offer, and
// every payment answers unpaid, so membership stays off.
package com.alvenor.mlwaterimg.wxapi;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alvenor.mlwaterimg.R;

public class PayVIPActivity extends AppCompatActivity {
    private Button mBtPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yypay_activity_pay_vip);
        initView();
        mBtPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No billing service here: the order always comes back unpaid.
                Toast.makeText(PayVIPActivity.this, "支付未成功，会员未开通", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initView() {
        mBtPay = (Button) findViewById(R.id.yypay_bt_pay);
    }
}
