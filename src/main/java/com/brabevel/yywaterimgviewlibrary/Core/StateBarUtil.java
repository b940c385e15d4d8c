/*
 * immersive makes the status bar transparent and lets the layout extend beneath it. setPadding
 * then pushes a chosen top view down by the status bar height, so its content stays visible below
 * the bar.
 */
package com.brabevel.yywaterimgviewlibrary.Core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：透明状态栏，内容铺到状态栏下，再给顶部 View 留出状态栏高度。
 */
public class StateBarUtil {

    public static void immersive(Activity activity) {
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only with the translucent flag cleared and the
        // draw-system-bar-backgrounds flag set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void setPadding(Context context, View view) {
        // This adds to the existing top padding, so calling it twice on the same view doubles the
        // offset.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(context),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    private static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Gives 0 when the system resource is missing, which leaves the padding unchanged.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
