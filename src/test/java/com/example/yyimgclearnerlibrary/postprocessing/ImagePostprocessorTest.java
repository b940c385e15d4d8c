package com.example.yyimgclearnerlibrary.postprocessing;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;

/** Model output (planes R, G, B) back to an opaque bitmap. */
@RunWith(RobolectricTestRunner.class)
public class ImagePostprocessorTest {

    @Test
    public void planesBecomeOpaquePixelsRoundedAndSaturated() {
        ImagePostprocessor post = new ImagePostprocessor();
        // two pixels: R plane, G plane, B plane; the position left at the end is read from 0
        FloatBuffer unit = FloatBuffer.wrap(new float[]{1.2f, 0f, 0.5f, -0.1f, 0f, 1f});
        unit.position(6);
        Bitmap b = post.postprocess(unit, 2, 1);
        assertEquals(Color.rgb(255, 128, 0), b.getPixel(0, 0));
        assertEquals(Color.rgb(0, 0, 255), b.getPixel(1, 0));

        Bitmap r = post.postprocessWithRange(FloatBuffer.wrap(new float[]{-1f, 0f, 1f, 3f, 0f, -2f}), 2, 1, -1f, 1f);
        assertEquals(Color.rgb(0, 255, 128), r.getPixel(0, 0));
        assertEquals(Color.rgb(128, 255, 0), r.getPixel(1, 0));
    }
}
