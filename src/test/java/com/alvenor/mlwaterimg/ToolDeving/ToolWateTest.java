/*
 * Runs every text watermark screen through a full edit-and-save round and checks the saved
 * picture, the history table and the next screen. In the first test the main screen is started
 * once and history rows build up across the loop, so screen n must leave exactly n + 1 rows. The
 * second test occupies the output folder's path with a plain file so that every save fails, then
 * checks that each screen reports the failure, closes its loading dialog and stays open.
 */
package com.alvenor.mlwaterimg.ToolDeving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.alvenor.mlwaterimg.Activity.HistoryActivity;
import com.alvenor.mlwaterimg.AppDriver;
import com.alvenor.mlwaterimg.Bean.HistoryBean;
import com.alvenor.mlwaterimg.Bean.HistoryBeanSqlUtil;
import com.alvenor.mlwaterimg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

/** The eight text watermark screens, each started with an imgPath extra. */
@RunWith(RobolectricTestRunner.class)
public class ToolWateTest {

    /**
     * The array index n also names the photo and the output file and gives the expected row count,
     * so reordering changes which row is checked.
     */
    private static final Class<?>[] screens = {ToolWate001.class, ToolWate002.class, ToolWate003.class, ToolWate004.class,
            ToolWate005.class, ToolWate006.class, ToolWate007.class, ToolWate008.class};

    @Test
    public void eachScreenSavesThePhotoWithTheTextDrawn() throws Exception {
        AppDriver.startMain();
        for (int n = 0; n < screens.length; n++) {
            String name = screens[n].getSimpleName();
            // A separate source name per screen gives a separate output name, 水印_photo<n>.png, so
            // no screen overwrites an earlier one.
            File photo = AppDriver.photo("photo" + n + ".jpg", 300, 400, Color.GREEN);
            Activity screen = AppDriver.start(new Intent(AppDriver.app(), screens[n]).putExtra("imgPath", photo.getPath()));
            ImageView img = screen.findViewById(R.id.id_img);
            // The picture loads asynchronously; waiting for the drawable keeps the later size and
            // pixel checks from reading an empty view.
            AppDriver.idleUntil(() -> img.getDrawable() != null);

            View panel = screen.findViewById(R.id.id_setting_layout);
            // The panel starts visible: the first tap must hide it and the second must bring it
            // back.
            AppDriver.click(screen, "设置");
            assertEquals(name, View.GONE, panel.getVisibility());
            AppDriver.click(screen, "设置");
            assertEquals(View.VISIBLE, panel.getVisibility());
            ((EditText) screen.findViewById(R.id.id_edit_view).findViewById(com.brabevel.yyviewsdklibrary.R.id.yyv_edit))
                    .setText("机密" + n);
            ((SeekBar) screen.findViewById(R.id.id_seekbar_rotate)).setProgress(30);
            ((SeekBar) screen.findViewById(R.id.id_seekbar_size)).setProgress(40);
            ((SeekBar) screen.findViewById(R.id.id_seekbar_alpha)).setProgress(100);
            // The colour view opens a picker dialog, and the swatch is found by its tag, here pure
            // blue.
            screen.findViewById(R.id.id_view_color).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewWithTag("#0000FF").performClick();
            AppDriver.idle();

            // The title-bar menu item is the save action.
            screen.findViewById(com.brabevel.yyviewsdklibrary.R.id.yyv_title_menu).performClick();

            File out = new File(Environment.getExternalStorageDirectory(), "MLWaterImg/水印_photo" + n + ".png");
            Bitmap saved = BitmapFactory.decodeFile(out.getPath());
            View layout = screen.findViewById(R.id.id_save_layout);
            // The output has the size of the on-screen save layout, not the 300 by 400 source.
            assertEquals(name, layout.getWidth(), saved.getWidth());
            assertEquals(layout.getHeight(), saved.getHeight());
            int green = 0, blue = 0;
            // Stepping by 2 in both directions samples a quarter of the pixels, so the thresholds
            // below count sampled pixels only.
            for (int x = 0; x < saved.getWidth(); x += 2) {
                for (int y = 0; y < saved.getHeight(); y += 2) {
                    int p = saved.getPixel(x, y);
                    // Strong green with little red or blue counts as photo; strong blue with
                    // little red or green counts as watermark text.
                    green += Color.green(p) > 200 && Color.red(p) < 60 && Color.blue(p) < 60 ? 1 : 0;
                    blue += Color.blue(p) > 150 && Color.red(p) < 100 && Color.green(p) < 100 ? 1 : 0;
                }
            }
            assertTrue(name + " photo", green > 1000);
            assertTrue(name + " text " + blue, blue > 50);
            List<HistoryBean> rows = HistoryBeanSqlUtil.getInstance().searchAll();
            // Rows accumulate in save order, so the row for screen n is at index n.
            assertEquals(n + 1, rows.size());
            assertEquals("Water", rows.get(n).getType());
            assertEquals(out.getPath(), rows.get(n).getImgPathSrc());
            // A successful save opens HistoryActivity and finishes the editing screen.
            assertTrue(AppDriver.next(screen) instanceof HistoryActivity);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void aSaveThatCannotWriteHidesTheLoadingAndSaysSo() throws Exception {
        AppDriver.startMain();
        File photo = AppDriver.photo("photo.jpg", 30, 40, Color.GREEN);
        File folder = new File(Environment.getExternalStorageDirectory(), "MLWaterImg");
        // delete removes the folder only if it is empty; the assertion below confirms a plain file
        // now holds its path, so the folder cannot be created.
        folder.delete();
        assertTrue(folder.createNewFile()); // a file where the app's folder belongs
        for (Class<?> cls : screens) {
            Activity screen = AppDriver.start(new Intent(AppDriver.app(), cls).putExtra("imgPath", photo.getPath()));
            screen.findViewById(com.brabevel.yyviewsdklibrary.R.id.yyv_title_menu).performClick();
            // The failure is reported by the toast "保存失败！", and the loading dialog must be closed.
            assertEquals(cls.getSimpleName(), "保存失败！", AppDriver.toast());
            assertFalse(AppDriver.dialog().isShowing());
            assertFalse(screen.isFinishing());
        }
        // None of the eight failed saves may add a history row.
        assertEquals(0, HistoryBeanSqlUtil.getInstance().searchAll().size());
    }
}
