/*
 * Exercises the long-image merge screen: adding and deleting rows, the spacing seek bar, the
 * direction switch in the title menu, and the merge itself. The first test runs end to end and
 * decodes the saved PNG. The second feeds an unreadable file and expects the merge to stop with a
 * toast while the screen stays open. The third calls mergeBitmapList directly with solid bitmaps
 * to pin down its size, spacing and centring arithmetic in both directions.
 */
package com.alvenor.mlwaterimg.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvenor.mlwaterimg.AppDriver;
import com.alvenor.mlwaterimg.Bean.HistoryBean;
import com.alvenor.mlwaterimg.Bean.HistoryBeanSqlUtil;
import com.alvenor.mlwaterimg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** 长图合并: add, delete, spacing, direction, merge. */
@RunWith(RobolectricTestRunner.class)
public class ToolLongPngActivityTest {

    private static Bitmap solid(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void mergesPickedPhotosIntoOneLongPng() throws Exception {
        Activity screen = ToolBatchTest.open("长图合并");
        AppDriver.click(screen, "开始合并");
        // Before any photo is picked, the merge refuses and only toasts.
        assertEquals("请先选择一张图片！", AppDriver.toast());

        ListView list = screen.findViewById(R.id.id_ver_listview);
        // The add entry opens the picker. Three photos give three photo rows plus the add row,
        // four in all.
        list.getChildAt(0).findViewById(R.id.id_add).performClick();
        AppDriver.pick(screen, AppDriver.photo("a.png", 40, 30, Color.RED), AppDriver.photo("b.png", 50, 50, Color.GREEN),
                AppDriver.photo("c.png", 20, 10, Color.BLUE));
        AppDriver.idle();
        assertEquals(4, list.getAdapter().getCount());
        // Row 1 is the green photo: the merged result keeps only red and blue.
        list.getChildAt(1).findViewById(R.id.id_del).performClick();
        AppDriver.idle();
        assertEquals(3, list.getAdapter().getCount());
        ((SeekBar) screen.findViewById(R.id.id_seekbar)).setProgress(10);

        AppDriver.click(screen, "开始合并");
        AppDriver.idleUntil(screen::isFinishing);

        List<HistoryBean> rows = HistoryBeanSqlUtil.getInstance().searchAll();
        assertEquals(1, rows.size());
        assertEquals("Long", rows.get(0).getType());
        File out = new File(rows.get(0).getImgPathSrc());
        assertEquals(ToolBatchTest.appDir(), out.getParentFile());
        // Unlike the batch copies, the merged file is named with the tool's title, a 17-digit
        // stamp and .png.
        assertTrue(out.getName(), out.getName().matches("长图合并_\\d{17}\\.png"));
        Bitmap merged = BitmapFactory.decodeFile(out.getPath());
        assertEquals(40, merged.getWidth());
        // The height is 30 (red) + 10 gap + 10 (blue) + 10 gap, so a gap follows every image, the
        // last one included. The width is the widest kept photo, 40.
        assertEquals(30 + 10 + 10 + 10, merged.getHeight());
        assertEquals(Color.RED, merged.getPixel(20, 15));
        assertEquals(Color.WHITE, merged.getPixel(20, 35));
        // Blue, 20 wide, is centred in 40 at x 10..29 and y 40..49. So (20, 45) is blue, (5, 45)
        // is background white, and y 35 lies in the gap after red.
        assertEquals(Color.BLUE, merged.getPixel(20, 45));
        assertEquals(Color.WHITE, merged.getPixel(5, 45));
        assertTrue(AppDriver.next(screen) instanceof HistoryActivity);
    }

    @Test
    public void aPhotoThatCannotBeReadEndsTheMergeWithAMessage() throws Exception {
        Activity screen = ToolBatchTest.open("长图合并");
        ((ListView) screen.findViewById(R.id.id_ver_listview)).getChildAt(0).findViewById(R.id.id_add).performClick();
        File photo = new File(AppDriver.app().getCacheDir(), "a.png");
        // Text bytes cannot decode as an image. The merge must toast "合并失败！", close its progress
        // dialog, stay on screen and record nothing.
        Files.write(photo.toPath(), "not a photo".getBytes());
        AppDriver.pick(screen, photo);
        AppDriver.click(screen, "开始合并");
        AppDriver.idleUntil(() -> "合并失败！".equals(AppDriver.toast()));
        assertFalse(AppDriver.dialog().isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(0, HistoryBeanSqlUtil.getInstance().searchAll().size());
    }

    @Test
    public void mergeSizesSpacingAfterEachAndCentring() throws Exception {
        AppDriver.startMain();
        AppDriver.grantAll();
        ToolLongPngActivity screen = AppDriver.start(new android.content.Intent(AppDriver.app(), ToolLongPngActivity.class));
        TextView menu = screen.findViewById(com.brabevel.yyviewsdklibrary.R.id.yyv_title_menu);
        // The title menu shows the current direction; mergeBitmapList's first argument selects
        // vertical when true.
        assertEquals("竖屏", menu.getText().toString());
        ((SeekBar) screen.findViewById(R.id.id_seekbar)).setProgress(4);
        Bitmap a = solid(10, 6, Color.RED);
        Bitmap b = solid(4, 2, Color.BLUE);

        Bitmap ver = screen.mergeBitmapList(true, a, b);
        assertEquals(10, ver.getWidth());
        // Vertical: the width is the widest, 10, and the height is 6 + 4 + 2 + 4 with a 4 gap
        // after each image. b starts at y 10 and is centred at x 3..6, so (3, 10) is blue while x
        // 2 and x 7 are white.
        assertEquals(6 + 4 + 2 + 4, ver.getHeight());
        assertEquals(Color.BLUE, ver.getPixel(3, 10));
        assertEquals(Color.WHITE, ver.getPixel(2, 10));
        assertEquals(Color.WHITE, ver.getPixel(7, 10));

        menu.performClick();
        AppDriver.idle();
        assertEquals("横屏", menu.getText().toString());
        ToolHorizontalListView hor = screen.findViewById(R.id.id_hor_listview);
        // Switching direction swaps which list is visible.
        assertEquals(View.VISIBLE, hor.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.id_ver_listview).getVisibility());
        // The horizontal list holds one row group whose children are the entries: first only the
        // add entry, then one more after the pick.
        ViewGroup rows = (ViewGroup) hor.getChildAt(0);
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.id_add).performClick();
        AppDriver.pick(screen, AppDriver.photo("a.png", 10, 6, Color.RED));
        assertEquals(2, rows.getChildCount());

        Bitmap horizontal = screen.mergeBitmapList(false, a, b);
        // Horizontal: the width is 10 + 4 + 4 + 4 and the height is the tallest, 6. b occupies x
        // 14..17 and is centred at y 2..3, so (14, 2) is blue while (14, 1), (14, 4) and the gap
        // at x 12 are white.
        assertEquals(10 + 4 + 4 + 4, horizontal.getWidth());
        assertEquals(6, horizontal.getHeight());
        assertEquals(Color.BLUE, horizontal.getPixel(14, 2));
        assertEquals(Color.WHITE, horizontal.getPixel(14, 1));
        assertEquals(Color.WHITE, horizontal.getPixel(14, 4));
        assertEquals(Color.WHITE, horizontal.getPixel(12, 2));
    }
}
