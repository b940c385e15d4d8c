/*
 * Builds the app's launcher activity the way a cold start would, writes each visible non-empty
 * text to standard output and saves a picture of the screen. Texts come from a depth-first walk of
 * the activity window and, if one is showing, the newest dialog's window. The picture is the
 * activity drawn at its laid-out size, then a dimming layer, then the dialog laid out by hand and
 * centred on top.
 */
package com.alvenor.mlwaterimg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: resolves the manifest's LAUNCHER activity, starts it as the launcher would (the
 * Application is created first), prints the resumed activity and the texts on screen, and saves a
 * screenshot to target/screens/launch.png. Run with
 * mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        // Limiting the query to the app's own package means only its own LAUNCHER activity can
        // resolve.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity returns null when nothing matches; the next line would then throw a
        // NullPointerException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // Naming the resolved class makes the intent explicit, so the activity receives the same
        // intent a launcher would send.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // decor view is attached and laid out.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();

        System.out.println("Resumed activity: " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        // The newest dialog may already be dismissed, which is why isShowing is checked before its
        // texts are printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogView = null;
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            dialogView = dialog.getWindow().getDecorView();
            printTexts(dialogView);
        }

        // A decor view that was never laid out reports 0, so the size falls back to 1080 by 1920.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 1080;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 1920;
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        decor.draw(canvas);
        if (dialogView != null) {
            // Alpha 0x99 is 153 of 255, about 60 percent black over the activity, which imitates a
            // dialog's dim background.
            canvas.drawColor(0x99000000);
            // The dialog gets 90 percent of the width; at 1080 that is 972.
            int w = width * 9 / 10;
            // EXACTLY fixes the width, AT_MOST lets the height wrap its content but never exceed
            // the screen.
            dialogView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            dialogView.layout(0, 0, w, dialogView.getMeasuredHeight());
            canvas.save();
            // The offset centres the dialog; for widths 1080 and 972 it moves right by 54.
            canvas.translate((width - w) / 2f, (height - dialogView.getMeasuredHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        File out = new File("target/screens/launch.png");
        // mkdirs creates target/screens if absent; without it the FileOutputStream would throw.
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Returns at once for INVISIBLE or GONE views, so nothing inside a hidden subtree is printed;
     * buttons and edit fields are TextViews too and are printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
