package com.alvenor.mlwaterimg.Activity;

import static com.alvenor.mlwaterimg.AppDriver.app;
import static com.alvenor.mlwaterimg.AppDriver.click;
import static com.alvenor.mlwaterimg.AppDriver.dialog;
import static com.alvenor.mlwaterimg.AppDriver.forgetFileProviderRoots;
import static com.alvenor.mlwaterimg.AppDriver.idle;
import static com.alvenor.mlwaterimg.AppDriver.idleUntil;
import static com.alvenor.mlwaterimg.AppDriver.next;
import static com.alvenor.mlwaterimg.AppDriver.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alvenor.mlwaterimg.Bean.HistoryBean;
import com.alvenor.mlwaterimg.Bean.HistoryBeanSqlUtil;
import com.alvenor.mlwaterimg.R;
import com.alvenor.mlwaterimg.Util.ImgUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;

/** The history list and the history viewer. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    private MainActivity mMain;
    private HistoryActivity mList;

    @Before
    public void setUp() throws Exception {
        forgetFileProviderRoots();
        mMain = startMain();
    }

    /** Results saved as the tools save them, oldest first, one colour each; returns their paths. */
    private static String[] seed(int count) {
        String[] paths = new String[count];
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLOURS[i]);
            paths[i] = ImgUtil.saveBitmapToAPPFile(bitmap, "h" + i);
            HistoryBeanSqlUtil.getInstance().add(new HistoryBean(null, paths[i] + "Rotate", "Rotate", paths[i], "", "",
                    "2024-01-0" + (i + 1) + " 10:00:00"));
        }
        return paths;
    }

    private GridView openList() {
        click(mMain, "历史记录");
        mList = (HistoryActivity) next(mMain);
        return mList.findViewById(R.id.id_gridview);
    }

    private HistoryImgListActivity openViewer(int cell) {
        openList().getChildAt(cell).performClick();
        return (HistoryImgListActivity) next(mList);
    }

    private static String label(HistoryImgListActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.tv_step)).getText().toString();
    }

    /** Asserts a user sees that colour in the middle of view. */
    private static void assertSees(View view, int colour) {
        View decor = view.getRootView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int seen = shot.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
        assertTrue(Integer.toHexString(seen), Math.abs(Color.red(seen) - Color.red(colour)) < 40
                && Math.abs(Color.green(seen) - Color.green(colour)) < 40 && Math.abs(Color.blue(seen) - Color.blue(colour)) < 40);
    }

    private static void assertShows(HistoryImgListActivity viewer, int colour) {
        assertSees(viewer.getWindow().getDecorView(), colour);
    }

    private static void assertGone(String path) {
        assertFalse(new File(path).exists());
        assertNull(HistoryBeanSqlUtil.getInstance().searchByID(path + "Rotate"));
    }

    @Test
    public void listShowsThePicturesNewestFirstAndATapOpensTheViewerThere() {
        seed(3);
        final GridView grid = openList();
        assertEquals(View.GONE, mList.findViewById(R.id.id_empty).getVisibility());
        assertEquals(3, grid.getChildCount());
        idleUntil(() -> ((ImageView) grid.getChildAt(2).findViewById(R.id.id_img)).getDrawable() != null);
        assertSees(grid.getChildAt(0), Color.BLUE);
        assertSees(grid.getChildAt(2), Color.RED);

        grid.getChildAt(0).performClick();
        HistoryImgListActivity viewer = (HistoryImgListActivity) next(mList);
        assertEquals("1/3", label(viewer));
        assertShows(viewer, Color.BLUE);
        viewer = openViewer(2);
        assertEquals("3/3", label(viewer));
        assertShows(viewer, Color.RED);
    }

    @Test
    public void longPressAsksThenDeletesRowAndFileUntilTheEmptyViewShows() {
        String[] paths = seed(2);
        GridView grid = openList();
        grid.getChildAt(0).performLongClick();
        assertEquals("删除后不可恢复，您是否要删除该图片？", ((TextView) dialog().findViewById(R.id.tv_text)).getText());
        click(dialog().getWindow().getDecorView(), "取消");
        assertTrue(new File(paths[1]).exists());

        grid.getChildAt(0).performLongClick();
        click(dialog().getWindow().getDecorView(), "确定删除");
        assertGone(paths[1]);
        assertTrue(new File(paths[0]).exists());
        assertEquals(1, grid.getChildCount());

        grid.getChildAt(0).performLongClick();
        click(dialog().getWindow().getDecorView(), "确定删除");
        assertGone(paths[0]);
        assertEquals(View.VISIBLE, mList.findViewById(R.id.id_empty).getVisibility());
    }

    @Test
    public void viewerSharesTheFileShowsItsDetailsAndCloses() throws Exception {
        String[] paths = seed(1);
        HistoryImgListActivity viewer = openViewer(0);
        click(viewer, "分享");
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.alvenor.mlwaterimg.fileprovider", uri.getAuthority());
        try (InputStream in = app().getContentResolver().openInputStream(uri)) {
            assertEquals(new File(paths[0]).length(), in.readAllBytes().length);
        }

        click(viewer, "详情");
        assertEquals("大小：" + HistoryImgListActivity.formatFileSize(new File(paths[0]).length())
                        + "\n修改：2024-01-01 10:00:00\n路径：" + paths[0] + "\n",
                ((TextView) dialog().findViewById(R.id.tv_text)).getText().toString());
        assertEquals(View.GONE, dialog().findViewById(R.id.tv_cancel).getVisibility());
        click(dialog().getWindow().getDecorView(), "确定");
        assertFalse(dialog().isShowing());

        viewer.findViewById(R.id.id_close).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void viewerDeletesWithConfirmOrAtOnceOnLongPress() {
        String[] paths = seed(4); // shown newest first: yellow, blue, green, red
        HistoryImgListActivity viewer = openViewer(2);
        assertShows(viewer, Color.GREEN);
        click(viewer, "删除");
        click(dialog().getWindow().getDecorView(), "确定删除");
        assertGone(paths[1]);
        assertEquals("2/3", label(viewer));
        assertShows(viewer, Color.BLUE);

        ((ViewPager) viewer.findViewById(R.id.id_view_pager)).setCurrentItem(2, false); // swipe on
        idle();
        assertEquals("3/3", label(viewer));
        assertShows(viewer, Color.RED);

        viewer.findViewById(R.id.bt_del).performLongClick();
        idle();
        assertGone(paths[0]);
        assertEquals("2/2", label(viewer));
        assertShows(viewer, Color.BLUE);
        assertEquals(2, HistoryBeanSqlUtil.getInstance().searchAll().size());
    }

    @Test
    public void viewerKeepsItsPicturesWhenRecreated() {
        seed(2);
        openList().getChildAt(1).performClick();
        ActivityController<HistoryImgListActivity> viewer =
                Robolectric.buildActivity(HistoryImgListActivity.class, shadowOf(mList).getNextStartedActivity()).setup();
        viewer.recreate();
        idle();
        assertEquals("2/2", label(viewer.get()));
        assertShows(viewer.get(), Color.RED);
    }

    @Test
    public void formatFileSizeSwitchesUnitsAt1024And1048576() {
        assertEquals("0.00B", HistoryImgListActivity.formatFileSize(0));
        assertEquals("1023.00B", HistoryImgListActivity.formatFileSize(1023));
        assertEquals("1.00KB", HistoryImgListActivity.formatFileSize(1024));
        assertEquals("1.50KB", HistoryImgListActivity.formatFileSize(1536));
        assertEquals("1.00MB", HistoryImgListActivity.formatFileSize(1048576));
        assertEquals("3.00MB", HistoryImgListActivity.formatFileSize(3145728));
    }
}
