/*
 * Runs the launch screen. When DataUtil.getFirstTip reports true, it shows an agreement dialog
 * that cannot be cancelled. Its accept button needs the checkbox ticked, stores the flag as false,
 * and only then calls MyApp.startInit. When the flag is false, startInit is called straight away.
 * Both paths then call showAD, whose finish callback opens MainActivity and closes this screen, so
 * initialisation always comes before the ad and the main screen.
 */
package com.alvenor.mlwaterimg.AD;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.alvenor.mlwaterimg.Activity.MainActivity;
import com.alvenor.mlwaterimg.Activity.WebViewActivity;
import com.alvenor.mlwaterimg.R;
import com.alvenor.mlwaterimg.Util.DataUtil;
import com.alvenor.mlwaterimg.Util.LayoutDialogUtil;

public class FirstActivity extends Activity {

    private static final String TAG = "SplashActivity00";
    /**
     * Shared by both link handlers; each click replaces it with a new intent.
     */
    private Intent mIntent;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        showTip();

    }

    private void showTip() {
        boolean firstTip = DataUtil.getFirstTip(this);
        if (firstTip) {
            // Dismisses any dialog left from an earlier call before the field is overwritten, so
            // this activity shows at most one agreement dialog at a time.
            if (mDialog !=null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = LayoutDialogUtil.createDialog(FirstActivity.this, R.layout.dialog_xy_agreement);
            // Back presses and outside taps cannot close the dialog, so the user must pick cancel
            // or accept.
            mDialog.setCancelable(false);
            TextView id_content = (TextView) mDialog.findViewById(R.id.id_content);
            final TextView tv_server = (TextView) mDialog.findViewById(R.id.tv_server);
            final TextView tv_private = (TextView) mDialog.findViewById(R.id.tv_private);
            final TextView tv_cancel = (TextView) mDialog.findViewById(R.id.tv_cancel);
            final TextView tv_sure = (TextView) mDialog.findViewById(R.id.tv_sure);
            final CheckBox id_checkbox = (CheckBox) mDialog.findViewById(R.id.id_checkbox);
            id_content.setText("感谢您使用本软件，应国家工信部要求，同时为了更好地保护您的合法权益。请您务必在使用本软件前，认真阅读《服务协议》和《隐私政策》里面的全部条款，建议您在理解条款并接受的情况下才点击同意，一旦您点击了同意，即表示您已经阅读并接受条款的全部内容，该条款内容将构成对您具有法律约束力的法律文件。");

            tv_server.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the service agreement page in WebViewActivity, with the URL built as
                    // ADSDK.HOST plus "/server.html"; the privacy handler below does the same with
                    // "/private.html".
                    mIntent = new Intent(FirstActivity.this, WebViewActivity.class);
                    mIntent.putExtra("title", "《服务协议》");
                    mIntent.putExtra("url", ADSDK.HOST + "/server.html");
                    startActivity(mIntent);
                }
            });

            tv_private.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIntent = new Intent(FirstActivity.this, WebViewActivity.class);
                    mIntent.putExtra("title", "《隐私政策》");
                    mIntent.putExtra("url", ADSDK.HOST + "/private.html");
                    startActivity(mIntent);
                }
            });

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel leaves the stored flag unchanged and skips startInit, so the dialog
                    // appears again on the next launch.
                    mDialog.dismiss();
                    finish();
                }
            });

            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepting with the box unticked only shows a toast and leaves the dialog
                    // open.
                    if (!id_checkbox.isChecked()) {
                        Toast.makeText(FirstActivity.this, "请先勾选同意按钮才可继续！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The flag is saved before initialisation, so later launches take the else
                    // branch and skip the dialog.
                    DataUtil.setFirstTip(FirstActivity.this, false);
                    MyApp.getInstance().startInit();
                    mDialog.dismiss();
                    showAD();
                }
            });

        }else {
            MyApp.getInstance().startInit();
            showAD();
        }

    }

    private void showAD() {
        // The hasAD value is ignored: the main screen opens whether or not an ad was shown.
        ADSDK.getInstance().showAD(FirstActivity.this, true, new ADSDK.OnADFinishListener(){

            @Override
            public void result(boolean hasAD) {
                jumpMain();
            }
        });
    }

    private void jumpMain() {
        startActivity(new Intent(this,MainActivity.class));
        // Finishing removes the splash from the back stack, so pressing back from MainActivity
        // does not return here.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so back does nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            //禁用返回键和Home键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
