/*
 * Drives the erase screen through the app as a member: main screen, the erase tile, picking the
 * marked image, then waiting until ClearActivity shows it. Tests paint a mask with synthetic touch
 * strokes, set the brush with the seek bar and press buttons found by their labels, then check the
 * drawn canvas, the saved file, history rows, toasts and dialogs. Another way in is
 * startClearByImgPath with a listener, which keeps the ActivityController so a test can destroy
 * the screen while it works. The main, clear and view fields are shared by the helpers and
 * replaced by open.
 */
package com.example.yyimgclearnerlibrary.ui;

import static com.example.yyimgclearnerlibrary.YYImgClearnerSDKTest.assertMarkFilled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvenor.mlwaterimg.Activity.HistoryActivity;
import com.alvenor.mlwaterimg.Activity.MainActivity;
import com.alvenor.mlwaterimg.AppDriver;
import com.alvenor.mlwaterimg.Bean.HistoryBean;
import com.alvenor.mlwaterimg.Bean.HistoryBeanSqlUtil;
import com.example.yyimgclearnerlibrary.R;
import com.example.yyimgclearnerlibrary.YYImgClearnerSDK;
import com.example.yyimgclearnerlibrary.YYImgClearnerSDKTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** 水印擦除 from the main screen's grid, as a member. */
@RunWith(RobolectricTestRunner.class)
public class ClearActivityTest {
    private MainActivity main;
    private ClearActivity clear;
    private DrawMaskView view;

    @Before
    public void openClearScreen() throws Exception {
        AppDriver.becomeMember("2100-01-01");
        main = AppDriver.startMain();
        AppDriver.grantAll();
        AppDriver.click(main, "水印擦除");
        AppDriver.pick(main, AppDriver.save(YYImgClearnerSDKTest.marked(), "marked.png"));
        clear = (ClearActivity) AppDriver.next(main);
        view = clear.findViewById(R.id.drawMaskView);
        // The screen is ready once the view holds the decoded image and the progress overlay is
        // gone; strokes or clicks before that would meet a screen still loading.
        AppDriver.idleUntil(() -> view.getOriginalBitmap() != null
                && clear.findViewById(R.id.progressContainer).getVisibility() == View.GONE);
    }

    /** Opens the screen again on image through the library call, keeping its controller to leave it. */
    private ActivityController<ClearActivity> open(File image, YYImgClearnerSDK.OnClearListener listener) {
        // The library call only records an intent on main under Robolectric, so the screen is
        // built from that intent and brought up with setup.
        YYImgClearnerSDK.getInstance().startClearByImgPath(main, image.getPath(), listener);
        ActivityController<ClearActivity> screen =
                Robolectric.buildActivity(ClearActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Replaces the shared fields, so brush, stroke and painted act on this new screen.
        clear = screen.get();
        view = clear.findViewById(R.id.drawMaskView);
        AppDriver.idleUntil(() -> view.getOriginalBitmap() != null
                && clear.findViewById(R.id.progressContainer).getVisibility() == View.GONE);
        return screen;
    }

    private void brush(int size) {
        ((SeekBar) clear.findViewById(R.id.seekBarBrushSize)).setProgress(size);
    }

    /** A finger stroke from x0 to x1 along y, in view pixels from the view's centre. */
    private void stroke(float x0, float x1, float y) {
        // Offsets are measured from the view's centre, so stroke(-20, 20, 0) runs 40 pixels
        // straight through the middle whatever the view's size.
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f + y;
        // Down, move and up with rising event times make one stroke; with x0 equal to x1 it leaves
        // a single brush-sized dot.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx + x0, cy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, cx + x1, cy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, cx + x1, cy, 0));
    }

    /** How many pixels of the row y (from the centre) the screen shows red-tinted by the mask. */
    private int painted(int y) {
        // Renders the view offscreen and counts, along one row, the pixels whose red channel is
        // above 107.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int n = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            // The background BG has red 0x3A (58), below the limit, so on a row through a dot the
            // count is about the dot's width.
            n += Color.red(shot.getPixel(x, view.getHeight() / 2 + y)) > 107 ? 1 : 0;
        }
        return n;
    }

    private void assertNoMaskToast() {
        // Reset so toast() returns the toast from this click, not an earlier one.
        ShadowToast.reset();
        AppDriver.click(clear, "开始擦除");
        assertEquals("请先涂抹需要擦除的区域", AppDriver.toast());
    }

    @Test
    public void paintedMarkIsErasedSavedAndRecorded() throws Exception {
        // A 40 brush dragged 40 pixels across the centre covers the mark, so erasing succeeds and
        // the result dialog offers to save.
        brush(40);
        stroke(-20, 20, 0);
        AppDriver.click(clear, "开始擦除");
        AppDriver.idleUntil(() -> AppDriver.dialog() instanceof AlertDialog && AppDriver.dialog().isShowing());
        View dialog = AppDriver.dialog().getWindow().getDecorView();
        assertNotNull(AppDriver.find(dialog, "修复成功"));
        AppDriver.click(dialog, "保存图片");

        // Saving closes the screen, writes exactly one file under MLWaterImg, adds one history row
        // holding that file's path and opens HistoryActivity from main.
        assertTrue(clear.isFinishing());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "MLWaterImg").listFiles();
        assertEquals(1, saved.length);
        assertMarkFilled(BitmapFactory.decodeFile(saved[0].getPath()));
        List<HistoryBean> rows = HistoryBeanSqlUtil.getInstance().searchAll();
        assertEquals(1, rows.size());
        assertEquals(saved[0].getPath(), rows.get(0).getImgPathSrc());
        assertTrue(AppDriver.next(main) instanceof HistoryActivity);
    }

    @Test
    public void undoClearAndBrushSizeActOnTheMask() {
        assertNoMaskToast();
        brush(4);
        // Progress 4 is shown as 10, not as the raw value, and painted(60) below expects a dot
        // about 10 pixels wide.
        assertEquals("10", ((TextView) clear.findViewById(R.id.tvBrushSize)).getText().toString());
        stroke(0, 0, 60);
        brush(40);
        stroke(0, 0, -60);
        // A 10 dot at y=+60 and a 40 dot at y=-60; each count may be off by 2 for soft edges.
        assertEquals(10, painted(60), 2);
        assertEquals(40, painted(-60), 2);

        // Undo removes only the last stroke, the 40 dot, while clear removes the rest, after which
        // erasing again gives the no-mask toast.
        AppDriver.click(clear, "撤销");
        assertEquals(0, painted(-60));
        assertEquals(10, painted(60), 2);
        AppDriver.click(clear, "清除");
        assertEquals(0, painted(60));
        assertNoMaskToast();
    }

    @Test
    public void savedResultStaysUsableAfterTheScreenCloses() throws Exception {
        Bitmap[] got = new Bitmap[1];
        ActivityController<ClearActivity> screen = open(AppDriver.save(YYImgClearnerSDKTest.marked(), "m.png"),
                new YYImgClearnerSDK.OnClearListener() {
                    public void onError(String message) {
                    }

                    public void onProgress(int progress, String message) {
                    }

                    public void onSuccess(Bitmap resultBitmap) {
                        got[0] = resultBitmap;
                    }
                });
        brush(40);
        stroke(-20, 20, 0);
        AppDriver.click(clear, "开始擦除");
        AppDriver.idleUntil(() -> AppDriver.dialog() instanceof AlertDialog && AppDriver.dialog().isShowing());
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), "保存图片");
        // The listener's bitmap is checked only after the screen is destroyed, so the result must
        // stay usable once the activity is gone.
        screen.pause().stop().destroy();
        assertMarkFilled(got[0]);
    }

    @Test
    public void cameraSizedPhotoIsLoadedWithinTheBound() throws Exception {
        // A 4000x3000 photo loads as 2048x1536: the longer side is cut to 2048 and the 4:3 shape
        // is kept; a null listener is accepted.
        open(AppDriver.photo("big.jpg", 4000, 3000, Color.GRAY), null);
        assertEquals(2048, view.getOriginalBitmap().getWidth());
        assertEquals(1536, view.getOriginalBitmap().getHeight());
    }

    @Test
    public void leavingWhileErasingShowsNoDialogLater() throws Exception {
        ActivityController<ClearActivity> screen = open(AppDriver.save(YYImgClearnerSDKTest.marked(), "m.png"), null);
        brush(40);
        stroke(-20, 20, 0);
        AppDriver.click(clear, "开始擦除");
        // Destroyed while erasing runs: the work still reaches "完成" in tvProgress, but no result
        // dialog shows afterwards.
        screen.pause().stop().destroy();
        TextView progress = clear.findViewById(R.id.tvProgress);
        AppDriver.idleUntil(() -> "完成".contentEquals(progress.getText()));
        assertFalse(AppDriver.dialog() instanceof AlertDialog && AppDriver.dialog().isShowing());
    }
}
