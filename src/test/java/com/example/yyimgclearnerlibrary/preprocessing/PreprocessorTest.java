package com.example.yyimgclearnerlibrary.preprocessing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/** The rules the model's inputs rest on: mask threshold and polarity, the square crop. */
@RunWith(RobolectricTestRunner.class)
public class PreprocessorTest {

    /** w x h split into horizontal bands, top to bottom, of the given colours. */
    private static Bitmap bands(int w, int h, int... colors) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        for (int i = 0; i < colors.length; i++) {
            p.setColor(colors[i]);
            new Canvas(b).drawRect(0, h * i / colors.length, w, h * (i + 1) / colors.length, p);
        }
        return b;
    }

    @Test
    public void paintedWhiteIsFilledTheRestKeptAtThreshold128() {
        int[] colors = {Color.BLACK, Color.rgb(128, 128, 128), Color.rgb(128, 128, 129),
                Color.rgb(129, 129, 129), Color.WHITE, Color.rgb(255, 255, 0)};
        MaskPreprocessor pre = new MaskPreprocessor();
        Bitmap mask = bands(512, 576, colors);
        ByteBuffer model = pre.preprocessUint8(mask);
        FloatBuffer plain = pre.preprocess(mask);
        FloatBuffer inverted = pre.preprocessInverted(mask);
        assertEquals(512 * 512, model.remaining());
        int[] got = new int[colors.length];
        float[] gotPlain = new float[colors.length];
        float[] gotInverted = new float[colors.length];
        for (int i = 0; i < colors.length; i++) {
            // the 576 high mask is cropped to its middle 512 rows: band i is centred on row 96 * i + 16
            int at = (96 * i + 16) * 512 + 256;
            got[i] = model.get(at) & 0xFF;
            gotPlain[i] = plain.get(at);
            gotInverted[i] = inverted.get(at);
        }
        assertArrayEquals(new int[]{255, 255, 255, 0, 0, 0}, got);
        assertArrayEquals(new float[]{0, 0, 0, 1, 1, 1}, gotPlain, 0);
        assertArrayEquals(new float[]{1, 1, 1, 0, 0, 0}, gotInverted, 0);
    }

    @Test
    public void resizeToSquareCoversAndCropsTheCentreForImageAndMaskAlike() {
        // 1024x768: scaled to 683x512, 85 columns cut on the left; the red first quarter keeps 85
        Bitmap wide = Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        new Canvas(wide).drawRect(0, 0, 256, 768, paint(Color.RED));
        // 300x600: scaled up to 512x1024, 256 rows cut on top; the red top 240 rows keep 153
        Bitmap tall = bands(300, 600, Color.RED, Color.RED, Color.BLUE, Color.BLUE, Color.BLUE);
        ImagePreprocessor image = new ImagePreprocessor();
        Bitmap w = image.resizeToSquare(wide, 512);
        Bitmap t = image.resizeToSquare(tall, 512);
        for (Bitmap b : new Bitmap[]{w, t}) {
            assertEquals(512, b.getWidth());
            assertEquals(512, b.getHeight());
        }
        assertEquals(Color.RED, w.getPixel(75, 256));
        assertEquals(Color.BLUE, w.getPixel(95, 256));
        assertEquals(Color.RED, t.getPixel(256, 143));
        assertEquals(Color.BLUE, t.getPixel(256, 163));
        assertTrue(w.sameAs(new MaskPreprocessor().resizeToSquare(wide, 512)));
        assertTrue(t.sameAs(new MaskPreprocessor().resizeToSquare(tall, 512)));
    }

    private static Paint paint(int color) {
        Paint p = new Paint();
        p.setColor(color);
        return p;
    }
}
