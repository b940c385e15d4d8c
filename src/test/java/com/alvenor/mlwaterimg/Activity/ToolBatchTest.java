/*
 * Drives the batch rotate, compress and rename screens the way a user would, and also covers
 * preview removal, refused permissions and the file-name helpers. Each test opens a tool from the
 * main grid or starts it directly, then answers its photo picker with files written to the cache.
 * It then taps the start button and waits for the screen to finish or for a toast. Picking copies
 * the photos into the MLWaterImg folder, so copies() lists the files the screen will work on.
 * Results are checked against history rows, grid marks and the pixels of the written files, and
 * assertDone gathers the common checks.
 */
package com.alvenor.mlwaterimg.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvenor.mlwaterimg.AppDriver;
import com.alvenor.mlwaterimg.Bean.HistoryBean;
import com.alvenor.mlwaterimg.Bean.HistoryBeanSqlUtil;
import com.alvenor.mlwaterimg.R;
import com.alvenor.mlwaterimg.ToolDeving.ToolWate001;
import com.brabevel.yypermissionlibrary.SDK.YYPerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** Batch rotate, compress and rename, driven from their screens. */
@RunWith(RobolectricTestRunner.class)
public class ToolBatchTest {

    /**
     * Folder that holds the picked photos' copies and every output file these tests inspect.
     */
    static File appDir() {
        return new File(Environment.getExternalStorageDirectory(), "MLWaterImg");
    }

    static File[] copies() {
        File[] files = appDir().listFiles();
        // listFiles has no fixed order. Sorting by path lines copies()[i] up with the i-th picked
        // photo, because copy names are a 17-digit stamp followed by _i (see the pattern checked
        // in the rotate test).
        Arrays.sort(files);
        return files;
    }

    /** A tool of the main grid, opened with storage granted. */
    static Activity open(String tool) {
        MainActivity main = AppDriver.startMain();
        AppDriver.grantAll();
        AppDriver.click(main, tool);
        return AppDriver.next(main);
    }

    static View row(Activity screen, int i) {
        GridView grid = screen.findViewById(R.id.id_gridview);
        // Builds a fresh view from the adapter instead of reading an attached child, so it
        // reflects the adapter's current data even before layout.
        return grid.getAdapter().getView(i, null, grid);
    }

    /**
     * Each channel may differ by up to 39 from the target, because JPEG round trips shift colours.
     * For example, a decoded (3, 5, 250) still counts as Color.BLUE.
     */
    static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    /**
     * Each field is a compound view. The EditText inside it carries the library id yyv_edit, so
     * setText reaches the real input and triggers its listeners.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id).findViewById(com.brabevel.yyviewsdklibrary.R.id.yyv_edit)).setText(text);
    }

    /** The done marks, the history rows of that type and the HistoryActivity opened on them. */
    static List<HistoryBean> assertDone(Activity screen, String type, int n) {
        // searchAll returns rows in insertion order (see HistoryBeanSqlUtilTest), so history row i
        // is compared with grid row i.
        List<HistoryBean> rows = HistoryBeanSqlUtil.getInstance().searchAll();
        assertEquals(n, rows.size());
        for (int i = 0; i < n; i++) {
            assertEquals(type, rows.get(i).getType());
            // The rename screen uses id_result for its preview name (see
            // renamePreviewShowsEachReplacementInRed), so the done-mark check applies only to the
            // other types. Rename records its rows as "Water".
            if (!type.equals("Water")) {
                assertEquals(View.VISIBLE, row(screen, i).findViewById(R.id.id_result).getVisibility());
            }
        }
        // After its work, the screen has started HistoryActivity. next builds it so its grid can
        // be counted.
        Activity history = AppDriver.next(screen);
        assertTrue(history instanceof HistoryActivity);
        assertEquals(n, ((GridView) history.findViewById(R.id.id_gridview)).getAdapter().getCount());
        return rows;
    }

    /** The row's picture is loaded and has room on screen. */
    static boolean shown(View row) {
        ImageView img = row.findViewById(R.id.img);
        // Both a drawable and a non-zero height are needed, so callers poll this through idleUntil
        // until loading and layout have both happened.
        return img.getDrawable() != null && img.getHeight() > 0;
    }

    /** 60x30 white, its top-left 20x10 blue. */
    static File corner(String name) throws Exception {
        // The blue block marks orientation: after a clockwise quarter turn, the 60x30 image
        // becomes 30x60 and the block moves to x 20..29, y 0..19.
        Bitmap bitmap = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(0, 0, 20, 10, paint);
        return AppDriver.save(bitmap, name);
    }

    @Test
    public void rotateTurnsEachCopyInPlace() throws Exception {
        Activity screen = open("批量旋转");
        File original = corner("a.jpg");
        AppDriver.pick(screen, original, corner("b.jpg"));
        ((SeekBar) screen.findViewById(R.id.id_seekbar)).setProgress(90);
        // Seek bar progress maps one to one onto the degrees shown in the label.
        assertEquals("90°", ((TextView) screen.findViewById(R.id.id_seekba_value)).getText().toString());
        GridView grid = screen.findViewById(R.id.id_gridview);
        // The preview turns the ImageView by its rotation property rather than changing the
        // bitmap, so the check waits until row 1 is loaded and laid out.
        AppDriver.idleUntil(() -> grid.getChildCount() == 2 && shown(grid.getChildAt(1)));
        assertEquals(90f, grid.getChildAt(1).findViewById(R.id.img).getRotation(), 0);

        AppDriver.click(screen, "开始旋转");
        // Rotation runs away from the main thread and ends by finishing the screen, so finishing
        // is the signal to stop waiting.
        AppDriver.idleUntil(screen::isFinishing);

        assertEquals("操作成功！", AppDriver.toast());
        List<HistoryBean> rows = assertDone(screen, "Rotate", 2);
        for (int i = 0; i < 2; i++) {
            File copy = new File(rows.get(i).getImgPathSrc());
            assertEquals(appDir(), copy.getParentFile());
            // Each row's source is the copy in the app folder, named with a 17-digit stamp and its
            // picked index, so the rotation is written over the copy itself.
            assertTrue(copy.getName(), copy.getName().matches("\\d{17}_" + i + "\\.jpg"));
            Bitmap out = BitmapFactory.decodeFile(copy.getPath());
            assertEquals(30, out.getWidth());
            assertEquals(60, out.getHeight());
            // Trace: the blue block at x 0..19, y 0..9 of the source maps through (x, y) to (29 -
            // y, x). So (25, 5) is blue and (5, 5) is white.
            assertTrue(near(out.getPixel(25, 5), Color.BLUE));
            assertTrue(near(out.getPixel(5, 5), Color.WHITE));
        }
        // The original in the cache keeps its 60-pixel width; only the copy is turned.
        assertEquals(60, BitmapFactory.decodeFile(original.getPath()).getWidth());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rotateLeavesOutAPhotoThatCannotBeReadAndSaysSo() throws Exception {
        Activity screen = open("批量旋转");
        AppDriver.pick(screen, corner("a.jpg"), corner("b.jpg"));
        File[] copies = copies();
        // Corrupting the first copy after the pick makes its decode fail during rotation. The
        // second copy is still processed and recorded, and the toast reports a partial failure.
        Files.write(copies[0].toPath(), "not a photo".getBytes());
        AppDriver.click(screen, "开始旋转");
        AppDriver.idleUntil(screen::isFinishing);
        assertEquals("部分图片旋转失败！", AppDriver.toast());
        List<HistoryBean> rows = HistoryBeanSqlUtil.getInstance().searchAll();
        assertEquals(1, rows.size());
        assertEquals(copies[1].getPath(), rows.get(0).getImgPathSrc());
    }

    @Test
    public void compressWritesJpegOfChosenQualityBack() throws Exception {
        Activity screen = open("批量压缩");
        Bitmap noise = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same noise on every run. Noise compresses poorly, so lowering the
        // quality surely shrinks the file.
        Random random = new Random(1);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 80; y++) {
                // Alpha is forced to 0xFF so every pixel is opaque; nextInt supplies the RGB bits.
                noise.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
            }
        }
        AppDriver.pick(screen, AppDriver.save(noise, "n.jpg"));
        GridView grid = screen.findViewById(R.id.id_gridview);
        AppDriver.idleUntil(() -> grid.getChildCount() == 1 && shown(grid.getChildAt(0)));
        File copy = copies()[0];
        long before = copy.length();
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // The expected bytes come from decoding the copy and writing it at quality 10. The size
        // assertion therefore requires the screen to do that same JPEG write over the copy.
        BitmapFactory.decodeFile(copy.getPath()).compress(Bitmap.CompressFormat.JPEG, 10, expected);
        TextView value = screen.findViewById(R.id.id_seekba_value);
        // The screen starts at 80% before the bar is moved to 10.
        assertEquals("80%", value.getText().toString());
        ((SeekBar) screen.findViewById(R.id.id_seekbar)).setProgress(10);

        AppDriver.click(screen, "开始压缩");
        // Compression reports with a toast, so the wait ends as soon as any toast exists.
        AppDriver.idleUntil(() -> AppDriver.toast() != null);

        assertEquals("压缩成功！", AppDriver.toast());
        assertEquals(expected.size(), copy.length());
        assertTrue(copy.length() < before);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(copy.getPath(), options);
        // A bounds-only decode reads format and size without pixels: the file must still be a JPEG
        // and still 120 wide.
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(120, options.outWidth);
        assertEquals(copy.getPath(), assertDone(screen, "Press", 1).get(0).getImgPathSrc());
    }

    @Test
    public void renameReplacesTextInCopiesAndRecordsThem() throws Exception {
        AppDriver.startMain();
        AppDriver.grantAll();
        // Started directly instead of from the grid. startMain and grantAll first accept the
        // agreement and grant storage, so the screen goes straight to its picker.
        Activity screen = AppDriver.start(new Intent(AppDriver.app(), ToolRenameActivity.class));
        AppDriver.pick(screen, AppDriver.photo("a.jpg", 30, 20, Color.RED), AppDriver.photo("b.jpg", 30, 20, Color.GREEN));
        File[] copies = copies();
        AppDriver.click(screen, "开始重命名");
        // With both fields empty, the tap only toasts and records nothing.
        assertEquals("内容不能为空！", AppDriver.toast());
        assertEquals(0, HistoryBeanSqlUtil.getInstance().searchAll().size());

        type(screen, R.id.id_edit_src, "_");
        type(screen, R.id.id_edit_des, "-副本");
        AppDriver.click(screen, "开始重命名");

        assertEquals("操作成功！", AppDriver.toast());
        List<HistoryBean> rows = assertDone(screen, "Water", 2);
        int[] colors = {Color.RED, Color.GREEN};
        for (int i = 0; i < 2; i++) {
            // Every underscore in the copy's name is replaced, so stamp_0.jpg becomes
            // stamp-副本0.jpg. The old file must be gone, the row must point at the new name, and
            // the pixels must keep the picked colour.
            File renamed = new File(appDir(), copies[i].getName().replace("_", "-副本"));
            assertFalse(copies[i].exists());
            assertEquals(renamed.getPath(), rows.get(i).getImgPathSrc());
            assertTrue(near(BitmapFactory.decodeFile(renamed.getPath()).getPixel(15, 10), colors[i]));
        }
    }

    @Test
    public void renamePreviewShowsEachReplacementInRed() throws Exception {
        AppDriver.startMain();
        AppDriver.grantAll();
        Activity screen = AppDriver.start(new Intent(AppDriver.app(), ToolRenameActivity.class));
        AppDriver.pick(screen, AppDriver.photo("a.jpg", 30, 20, Color.RED));
        String name = copies()[0].getName();
        TextView label = row(screen, 0).findViewById(R.id.id_result);
        // Before any input, the label shows the copy's name unchanged.
        assertEquals(name, label.getText().toString());

        type(screen, R.id.id_edit_src, "0");
        type(screen, R.id.id_edit_des, "零");
        // The row view is rebuilt so it reflects the edited fields.
        label = row(screen, 0).findViewById(R.id.id_result);
        assertEquals(name.replace("0", "零"), label.getText().toString());
        Spanned text = (Spanned) label.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // There must be one span per replaced occurrence. The number of "0" characters is the
        // name's length minus its length with zeros removed, so a name with three zeros needs
        // three spans.
        assertEquals(name.length() - name.replace("0", "").length(), spans.length);
        for (ForegroundColorSpan span : spans) {
            // 0xFFFF0000 is opaque red, and each span must cover exactly one inserted "零".
            assertEquals(0xFFFF0000, span.getForegroundColor());
            assertEquals("零", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
    }

    @Test
    public void tapPreviewDropsOneImageFromTheList() throws Exception {
        Activity screen = open("批量旋转");
        AppDriver.pick(screen, corner("a.jpg"), corner("b.jpg"));
        File[] copies = copies();
        GridView grid = screen.findViewById(R.id.id_gridview);
        AppDriver.idleUntil(() -> grid.getChildCount() == 2);
        // Tapping a row opens a preview dialog. "返回" closes it and keeps both images.
        grid.getChildAt(0).performClick();
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), "返回");
        assertEquals(2, grid.getAdapter().getCount());

        grid.getChildAt(0).performClick();
        // "移除该图片" drops the row from the list but leaves its file on disk. Only the remaining copy
        // is then rotated and recorded.
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), "移除该图片");
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(copies[0].exists());
        AppDriver.click(screen, "开始旋转");
        AppDriver.idleUntil(screen::isFinishing);
        List<HistoryBean> rows = HistoryBeanSqlUtil.getInstance().searchAll();
        assertEquals(1, rows.size());
        assertEquals(copies[1].getPath(), rows.get(0).getImgPathSrc());
    }

    @Test
    public void refusedPermissionOrCancelledPickerClosesTheScreen() {
        AppDriver.startMain();
        Class<?>[] screens = {ToolRotateActivity.class, ToolPressListActivity.class, ToolRenameActivity.class};
        for (Class<?> cls : screens) {
            Activity screen = AppDriver.start(new Intent(AppDriver.app(), cls));
            // Each screen first starts the permission helper. Building the helper from that intent
            // and answering its request with a denial must finish the screen.
            Activity helper = Robolectric.buildActivity(YYPerActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
            ShadowActivity.PermissionsRequest req = shadowOf(helper).getLastRequestedPermission();
            helper.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            assertTrue(cls.getSimpleName(), screen.isFinishing());
        }
        AppDriver.grantAll();
        for (Class<?> cls : screens) {
            // With permissions granted, the screen goes to the picker helper instead, and a
            // cancelled pick result must also finish it.
            Activity screen = AppDriver.start(new Intent(AppDriver.app(), cls));
            Activity picker = AppDriver.next(screen);
            ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
            shadowOf(picker).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
            assertTrue(cls.getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void fileNames() {
        File file = new File("/x/a.b.jpg");
        // The activities are built but not created. Rotate, compress and ToolWate001 drop only the
        // last extension, while rename keeps the whole name.
        assertEquals("a.b", Robolectric.buildActivity(ToolRotateActivity.class).get().getFileName(file));
        assertEquals("a.b", Robolectric.buildActivity(ToolPressListActivity.class).get().getFileName(file));
        assertEquals("a.b.jpg", Robolectric.buildActivity(ToolRenameActivity.class).get().getFileName(file));
        ToolWate001 wate = Robolectric.buildActivity(ToolWate001.class).get();
        assertEquals("a.b", wate.getFileName(file));
        // ToolWate001 returns a name without a dot as it is, and an empty string for a name that
        // is only an extension.
        assertEquals("noext", wate.getFileName(new File("/x/noext")));
        assertEquals("", wate.getFileName(new File("/x/.x")));
    }
}
