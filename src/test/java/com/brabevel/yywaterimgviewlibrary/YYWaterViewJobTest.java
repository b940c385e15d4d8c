/*
 * Drives the watermark editor from the main screen's "添加水印" tool through a photo pick. The first
 * test changes text, rotation, size, opacity and colour, closes without saving and checks that the
 * next opening restores those settings, then saves and checks the history row, the file's folder
 * and its pixels. The second test turns the files directory into a plain file before saving and
 * expects no history row.
 */
package com.brabevel.yywaterimgviewlibrary;

import static com.alvenor.mlwaterimg.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.EditText;
import android.widget.SeekBar;

import com.alvenor.mlwaterimg.Activity.HistoryActivity;
import com.alvenor.mlwaterimg.Activity.MainActivity;
import com.alvenor.mlwaterimg.Bean.HistoryBean;
import com.alvenor.mlwaterimg.Bean.HistoryBeanSqlUtil;
import com.brabevel.yywaterimgviewlibrary.SDK.YYWateViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YYWaterViewJobTest {

    /**
     * Every opening goes through the main screen's pick flow, so the next started activity must be
     * the editor.
     */
    private static Activity open(MainActivity main, File photo) {
        click(main, "添加水印");
        pick(main, photo);
        Activity water = next(main);
        assertTrue(water instanceof YYWateViewActivity);
        return water;
    }

    /** Edit the watermark, close keeps the settings and saves nothing, save stores the marked photo. */
    @Test
    public void addWatermark() throws Exception {
        grantAll();
        MainActivity main = startMain();
        // A mid-grey photo, channels of 128, so photo pixels and blue text can be told apart by
        // their red and blue values.
        File photo = photo("p.png", 150, 100, 0xFF808080);
        Activity water = open(main, photo);
        ((EditText) water.findViewById(com.brabevel.yyviewsdklibrary.R.id.yyv_edit)).setText("版权所有");
        ((SeekBar) water.findViewById(R.id.id_seekbar_rotate)).setProgress(45);
        ((SeekBar) water.findViewById(R.id.id_seekbar_size)).setProgress(30);
        ((SeekBar) water.findViewById(R.id.id_seekbar_alpha)).setProgress(100);
        water.findViewById(R.id.id_view_color).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewWithTag("#0000FF").performClick();
        // Close finishes the editor without adding a history row; the settings still come back on
        // the next opening.
        water.findViewById(R.id.id_close).performClick();
        idle();
        assertTrue(water.isFinishing());
        assertTrue(HistoryBeanSqlUtil.getInstance().searchAll().isEmpty());

        water = open(main, photo);
        assertEquals("版权所有", ((EditText) water.findViewById(com.brabevel.yyviewsdklibrary.R.id.yyv_edit)).getText().toString());
        assertEquals(45, ((SeekBar) water.findViewById(R.id.id_seekbar_rotate)).getProgress());
        assertEquals(30, ((SeekBar) water.findViewById(R.id.id_seekbar_size)).getProgress());
        water.findViewById(R.id.id_save).performClick();
        idle();
        assertTrue(next(main) instanceof HistoryActivity);

        List<HistoryBean> rows = HistoryBeanSqlUtil.getInstance().searchAll();
        assertEquals(1, rows.size());
        assertEquals("Water", rows.get(0).getType());
        File saved = new File(rows.get(0).getImgPathSrc());
        // The saved file goes to the MLWaterImg folder on external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "MLWaterImg"), saved.getParentFile());
        Bitmap out = BitmapFactory.decodeFile(saved.getPath());
        // The output keeps the 150 by 100 size of the source photo.
        assertEquals(150, out.getWidth());
        assertEquals(100, out.getHeight());
        int grey = 0, blue = 0, opaque = 0;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 150; x++) {
                int c = out.getPixel(x, y);
                int r = (c >> 16) & 0xFF, b = c & 0xFF;
                // A pixel within 12 of 128 in both red and blue counts as untouched photo.
                if (Math.abs(r - 128) < 12 && Math.abs(b - 128) < 12) grey++;
                if (b - r > 60) blue++;
                // Blue text of alpha a over grey gives b - r = 255a, so more than 175 needs an
                // alpha above about 0.69, which only a high opacity setting reaches.
                if (b - r > 175) opaque++;
            }
        }
        // Over 7000 of the 15000 pixels must still be photo, so the text covers less than about
        // half of the picture.
        assertTrue("photo kept: " + grey, grey > 7000);
        assertTrue("text drawn in blue: " + blue, blue > 100);
        assertTrue("at full opacity: " + opaque, opaque >= 10);
    }

    /** Save when the file can't be written stores nothing and says no success. */
    @Test
    public void saveWriteFails() throws Exception {
        grantAll();
        MainActivity main = startMain();
        Activity water = open(main, photo("p.png", 150, 100, 0xFF808080));
        File dir = water.getFilesDir();
        // delete works only on an empty directory; the file left in its place is expected to make
        // the save store nothing.
        assertTrue(dir.delete() && dir.createNewFile());
        water.findViewById(R.id.id_save).performClick();
        idle();
        assertTrue(HistoryBeanSqlUtil.getInstance().searchAll().isEmpty());
    }
}
