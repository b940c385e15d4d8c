// Stand-in for the maker's permission library (com.brabevel.yypermissionlibrary): an activity that
// shows why the permissions are needed, asks for them and answers the user's choice, then finishes.
package com.brabevel.yypermissionlibrary.SDK;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

public class YYPerActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "yyv_permissions";
    static final String EXTRA_REASON = "yyv_reason";
    static OnPerListener sListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView reason = new TextView(this);
        reason.setText(getIntent().getStringExtra(EXTRA_REASON));
        reason.setTextColor(Color.parseColor("#333333"));
        reason.setBackgroundColor(Color.WHITE);
        reason.setPadding(40, 40, 40, 40);
        setContentView(reason, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        OnPerListener listener = sListener;
        sListener = null;
        if (listener != null) {
            listener.result(granted, granted ? "已授权" : "权限被拒绝，无法使用该功能");
        }
        finish();
    }
}
