/*
 * Checks the perspective cropper. document paints a light quadrilateral on a dark background so
 * automatic corner detection has a clear target. Two flows from the main screen, a camera scan and
 * a member's photo correction, must both find PAGE's corners and save a page of the expected size,
 * recorded under their own history type. Tests that start the SDK directly record each callback as
 * one string of state plus path, which lets them check reset and rotation, output size, cancel and
 * a failed write.
 */
package com.brabevel.yycorrectphotosdk;

import static com.alvenor.mlwaterimg.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.alvenor.mlwaterimg.Activity.HistoryActivity;
import com.alvenor.mlwaterimg.Activity.MainActivity;
import com.alvenor.mlwaterimg.Bean.HistoryBean;
import com.alvenor.mlwaterimg.Bean.HistoryBeanSqlUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.pqpo.smartcropperlib.view.CropImageView;

@RunWith(RobolectricTestRunner.class)
public class YYSmartCropperTest {

    /** A light page, corners left-top, right-top, right-bottom, left-bottom, photographed on a darker table. */
    static final int[] PAGE = {80, 50, 330, 70, 310, 260, 60, 240};

    /**
     * Public and static so HIAIDocSDKTest can draw its own quads; the default Paint fills the
     * path, which closes the shape from the last corner back to the first.
     */
    public static Bitmap document(int[] q) {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Table colour red 64 against page colour red 240, so the page checks below can use a
        // threshold of 220.
        photo.eraseColor(0xFF404040);
        Path path = new Path();
        path.moveTo(q[0], q[1]);
        // i takes the values 2, 4 and 6, adding the remaining three corners after moveTo.
        for (int i = 2; i < 8; i += 2) path.lineTo(q[i], q[i + 1]);
        Paint paint = new Paint();
        paint.setColor(0xFFF0F0F0);
        new Canvas(photo).drawPath(path, paint);
        return photo;
    }

    @Before
    public void setUp() throws Exception {
        forgetFileProviderRoots();
    }

    private static CropImageView crop(Activity cropper) {
        return cropper.findViewById(R.id.iv_crop);
    }

    /** The cropper finds the page, done saves its perspective crop: history row of that type and HistoryActivity. */
    private static void cropPage(MainActivity main, String type) {
        Activity cropper = next(main);
        assertTrue(cropper instanceof YYSmartCropperActivity);
        idle();
        // Corners come back in the same order as PAGE, so point i is compared with PAGE[2i] and
        // PAGE[2i + 1].
        Point[] p = crop(cropper).getCropPoints();
        for (int i = 0; i < 4; i++) {
            assertEquals("x" + i, PAGE[2 * i], p[i].x, 3);
            assertEquals("y" + i, PAGE[2 * i + 1], p[i].y, 3);
        }
        click(cropper, "完成");
        assertTrue(cropper.isFinishing());
        assertTrue(next(main) instanceof HistoryActivity);
        List<HistoryBean> rows = HistoryBeanSqlUtil.getInstance().searchAll();
        assertEquals(1, rows.size());
        assertEquals(type, rows.get(0).getType());
        Bitmap out = BitmapFactory.decodeFile(rows.get(0).getImgPathSrc());
        // The longer horizontal edge is hypot(250, 20), about 250.8, and the longer vertical edge
        // is hypot(20, 190), about 191.05, giving roughly 251 by 191.
        assertEquals(251, out.getWidth(), 4);
        assertEquals(191, out.getHeight(), 4);
        // Points 12 pixels in from each corner, plus the centre, must all be page colour, so the
        // crop does not include the table.
        for (int[] xy : new int[][]{{12, 12}, {238, 12}, {238, 178}, {12, 178}, {125, 95}}) {
            assertTrue("page at " + xy[0] + "," + xy[1], Color.red(out.getPixel(xy[0], xy[1])) > 220);
        }
    }

    /** Camera photo of a page, auto corners, done. */
    @Test
    public void scan() throws Exception {
        grantAll();
        MainActivity main = startMain();
        click(main, "文档扫描");
        shoot(main, document(PAGE));
        cropPage(main, "Scan");
    }

    /** A member picks a photo of a page, auto corners, done. */
    @Test
    public void docRight() throws Exception {
        grantAll();
        MainActivity main = startMain();
        // Document correction is used as a member here, so membership is granted far into the
        // future before the tool is opened.
        becomeMember("2100-01-01");
        click(main, "文档矫正");
        pick(main, save(document(PAGE), "doc.png"));
        cropPage(main, "DocRight");
    }

    /**
     * Each callback is stored as its state followed by its path in one string, so the part after
     * "true" is the saved file's path.
     */
    private final List<String> mResults = new ArrayList<>();

    private Activity startCropper() throws Exception {
        YYCorrectPhotoSDK.getInstance().start(app(), save(document(PAGE), "c.png").getPath(),
                new YYCorrectPhotoSDK.OnFrameListener() {
                    @Override
                    public void result(boolean state, String path) {
                        mResults.add(state + path);
                    }
                });
        return start(shadowOf(app()).getNextStartedActivity());
    }

    /** Reset brings back the whole photo and the upright view; rotations turn the crop, which is sized by the quad's longer edges. */
    @Test
    public void resetRotateAndCropSize() throws Exception {
        Activity cropper = startCropper();
        CropImageView view = crop(cropper);
        click(cropper, "右旋");
        assertEquals(90f, view.getRotation(), 0);
        click(cropper, "重置");
        assertEquals(0f, view.getRotation(), 0);
        Point[] p = view.getCropPoints();
        // After reset the crop covers the whole 400 by 300 photo.
        assertArrayEquals(new int[]{0, 0, 400, 0, 400, 300, 0, 300},
                new int[]{p[0].x, p[0].y, p[1].x, p[1].y, p[2].x, p[2].y, p[3].x, p[3].y});

        // top 100, bottom hypot(120, 20) = 122; left 80, right hypot(20, 60) = 63
        view.setCropPoints(new Point[]{new Point(0, 0), new Point(100, 0), new Point(120, 60), new Point(0, 80)});
        // A left turn on top of the upright view gives -90, which swaps the sides: the crop comes
        // out 80 wide and 122 high instead of 122 by 80.
        click(cropper, "左旋");
        assertEquals(-90f, view.getRotation(), 0);
        click(cropper, "完成");
        assertEquals(1, mResults.size());
        // Success means the file lies under the cropper's files directory; substring(4) strips the
        // leading "true".
        assertTrue(mResults.get(0).startsWith("true" + cropper.getFilesDir()));
        Bitmap out = BitmapFactory.decodeFile(mResults.get(0).substring(4));
        assertEquals(80, out.getWidth());
        assertEquals(122, out.getHeight());
    }

    /** Cancel closes the cropper without a callback or a file. */
    @Test
    public void cancel() throws Exception {
        Activity cropper = startCropper();
        click(cropper, "取消");
        assertTrue(cropper.isFinishing());
        assertTrue(mResults.isEmpty());
        // Cancel leaves the files directory empty.
        assertEquals(0, cropper.getFilesDir().list().length);
    }

    /** Done when the file can't be written reports a failure, not success with an empty path. */
    @Test
    public void doneWriteFails() throws Exception {
        Activity cropper = startCropper();
        File dir = cropper.getFilesDir();
        // delete works only on an empty directory; a plain file in its place makes writing the
        // crop fail.
        assertTrue(dir.delete() && dir.createNewFile());
        click(cropper, "完成");
        // The expected string is exactly "false", with no path text after the state.
        assertEquals("false", mResults.get(0));
    }
}
