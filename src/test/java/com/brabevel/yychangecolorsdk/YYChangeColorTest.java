/*
 * Covers the colour filter from three sides: a full run from the main screen through preset,
 * original, custom colour, strength and save; direct calls to the static hueOverlay on single
 * pixels; and a run under a locale that writes decimals with a comma. Colours are compared channel
 * by channel with a tolerance of 6. The photo is half RED and half white, so one pixel in the red
 * half shows the filter's effect and a white pixel shows what it leaves alone.
 */
package com.brabevel.yychangecolorsdk;

import static com.alvenor.mlwaterimg.AppDriver.*;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.alvenor.mlwaterimg.Activity.HistoryActivity;
import com.alvenor.mlwaterimg.Activity.MainActivity;
import com.alvenor.mlwaterimg.Bean.HistoryBean;
import com.alvenor.mlwaterimg.Bean.HistoryBeanSqlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class YYChangeColorTest {

    /**
     * RGB 192, 48, 48: hue 0, saturation 144/192 = 0.75 and value 192/255, about 0.75.
     */
    private static final int RED = 0xFFC03030;

    /**
     * The actual colour in hex is the message, so a failure shows which channel is off.
     */
    private static void assertRgb(int r, int g, int b, int c) {
        String got = Integer.toHexString(c);
        assertEquals(got, r, Color.red(c), 6);
        assertEquals(got, g, Color.green(c), 6);
        assertEquals(got, b, Color.blue(c), 6);
    }

    /**
     * Pixel (5, 5) lies in the red left half of the test photo, where the filter has a visible
     * effect.
     */
    private static int shown(Activity screen) {
        ImageView view = screen.findViewById(R.id.id_yy_photoview);
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5);
    }

    /** Preset colour, original, more colours, strength, done saves into the app folder. */
    @Test
    public void filter() throws Exception {
        grantAll();
        MainActivity main = startMain();
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        // Columns 0 to 29 are red and columns 30 to 59 stay white.
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 30; x++) photo.setPixel(x, y, RED);
        }
        click(main, "图片滤镜");
        pick(main, save(photo, "f.png"));
        Activity screen = next(main);
        assertTrue(screen instanceof YYChangeColorActivity);
        assertEquals(RED, shown(screen));

        screen.findViewById(R.id.bt_color04).performClick();
        int c = shown(screen);
        assertTrue(Integer.toHexString(c), Color.blue(c) > Color.red(c) + 100);
        screen.findViewById(R.id.bt_src).performClick();
        assertEquals(RED, shown(screen));
        screen.findViewById(R.id.bt_color_more).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewWithTag("#0000FF").performClick();
        // The hue becomes blue's 240 while saturation and value are kept: HSV 240, 0.75, 0.75 is
        // RGB 48, 48, 192.
        assertRgb(48, 48, 192, shown(screen));
        ((SeekBar) screen.findViewById(R.id.id_yy_seekbar)).setProgress(50);
        // At strength 50 the hue moves half of the shorter path from 0 to 240, which is -120, so
        // it lands on 300 and gives magenta 192, 48, 192.
        assertRgb(192, 48, 192, shown(screen));

        screen.findViewById(R.id.id_done).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertTrue(next(main) instanceof HistoryActivity);
        List<HistoryBean> rows = HistoryBeanSqlUtil.getInstance().searchAll();
        assertEquals(1, rows.size());
        assertEquals("Filter", rows.get(0).getType());
        String path = rows.get(0).getImgPathSrc();
        assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory() + "/MLWaterImg/"));
        Bitmap out = BitmapFactory.decodeFile(path);
        // (10, 20) is in the filtered red half; (50, 20) is in the white half, which must stay
        // white.
        assertRgb(192, 48, 192, out.getPixel(10, 20));
        assertRgb(255, 255, 255, out.getPixel(50, 20));
    }

    /** hueOverlay: the hue moves the shorter way round by the strength, wraps at 360, keeps white, transparent and the input. */
    @Test
    public void hueOverlayShiftsHueAndSkipsWhite() {
        // With max 192 and min 48, blue above green by 24 gives hue 360 - 24/144 × 60 = 350.
        int red350 = Color.rgb(192, 48, 72);
        Bitmap src = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
        // One row of four pixels: red at hue 0, white, fully transparent, and red at hue 350.
        src.setPixels(new int[]{RED, Color.WHITE, 0, red350}, 0, 4, 0, 0, 4, 1);

        Bitmap full = YYChangeColorActivity.hueOverlay(src, Color.BLUE, 1f);
        assertRgb(48, 48, 192, full.getPixel(0, 0));
        assertEquals(Color.WHITE, full.getPixel(1, 0));
        // A transparent pixel keeps the value 0 instead of taking on a hue.
        assertEquals(0, full.getPixel(2, 0));
        // The source is unchanged, so hueOverlay writes into a new bitmap.
        assertEquals(RED, src.getPixel(0, 0));

        // red (0) to blue (240) goes back through magenta (300), not through green
        assertRgb(192, 48, 192, YYChangeColorActivity.hueOverlay(src, Color.BLUE, 0.5f).getPixel(0, 0));
        // 350 halfway to 10 lands on 360, which wraps to pure red
        Bitmap wrap = YYChangeColorActivity.hueOverlay(src, Color.HSVToColor(new float[]{10, 1, 1}), 0.5f);
        assertRgb(192, 48, 48, wrap.getPixel(3, 0));
        // Strength 0 leaves the colour as it was.
        assertRgb(192, 48, 48, YYChangeColorActivity.hueOverlay(src, Color.BLUE, 0f).getPixel(0, 0));
    }

    /** With a comma as decimal separator a preset colour is still applied at full strength. */
    @Test
    public void commaLocale() throws Exception {
        Locale old = Locale.getDefault();
        try {
            // GERMANY writes decimals with a comma; the finally block restores the old default so
            // later tests are not affected.
            Locale.setDefault(Locale.GERMANY);
            Bitmap photo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            photo.eraseColor(RED);
            // The SDK is started directly with a null listener; it starts its screen from the
            // application context, and the test launches that intent itself.
            YYChangeColorSDK.getInstance().start(app(), save(photo, "g.png").getPath(), null);
            Activity screen = start(shadowOf(app()).getNextStartedActivity());
            screen.findViewById(R.id.bt_color_more).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewWithTag("#0000FF").performClick();
            assertRgb(48, 48, 192, shown(screen));
        } finally {
            Locale.setDefault(old);
        }
    }
}
