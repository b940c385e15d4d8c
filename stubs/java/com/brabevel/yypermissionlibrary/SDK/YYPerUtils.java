// Stand-in for the maker's permission library (com.brabevel.yypermissionlibrary): storage (media
// images) and camera runtime permissions. Already granted answers at once; otherwise YYPerActivity
// asks, showing the reason, and answers what the user chose.
package com.brabevel.yypermissionlibrary.SDK;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

public class YYPerUtils {
    private static Context sContext;

    public static void initContext(Context context) {
        sContext = context.getApplicationContext();
    }

    /** Storage: READ_MEDIA_IMAGES from Android 13, read and write external storage before. */
    public static void sdMIThree(Activity activity, String reason, OnPerListener listener) {
        request(activity, reason, listener, Build.VERSION.SDK_INT >= 33
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    public static void cameraThree(Activity activity, String reason, OnPerListener listener) {
        request(activity, reason, listener, new String[]{Manifest.permission.CAMERA});
    }

    private static void request(Activity activity, String reason, OnPerListener listener, String[] permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.result(true, "已授权");
            return;
        }
        YYPerActivity.sListener = listener;
        activity.startActivity(new Intent(activity, YYPerActivity.class)
                .putExtra(YYPerActivity.EXTRA_PERMISSIONS, permissions)
                .putExtra(YYPerActivity.EXTRA_REASON, reason));
    }
}
