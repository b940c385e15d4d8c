package com.example.yyimgclearnerlibrary.util;

import android.content.pm.PackageManager;

/**
 * 权限结果判断
 */
public class PermissionHelper {

    /**
     * @return 结果非空且全部被授予时为 true
     */
    public static boolean checkPermissionResult(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
