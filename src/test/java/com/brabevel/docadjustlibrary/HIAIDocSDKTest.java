/*
 * Feeds bitmaps to HIAIDocSDK's page detection and records what its listener reports. A light quad
 * drawn by YYSmartCropperTest.document must come back as four corners within 3 pixels and as a
 * corrected page whose size follows the quad's edge lengths; a uniformly grey frame must report
 * failure with no corners and no image.
 */
package com.brabevel.docadjustlibrary;

import static com.alvenor.mlwaterimg.AppDriver.idle;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.brabevel.yycorrectphotosdk.YYSmartCropperTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HIAIDocSDKTest {

    /**
     * Each entry holds the ok flag, the corner bean and the corrected bitmap, in that order; the
     * message is not kept.
     */
    private final List<Object[]> mResults = new ArrayList<>();

    private void input(Bitmap bitmap) {
        HIAIDocSDK.getInstance().inputDoc(bitmap, new HIAIDocSDK.OnDocResultListener() {
            @Override
            public void result(boolean ok, String msg, DocPointBean bean, Bitmap corrected) {
                mResults.add(new Object[]{ok, bean, corrected});
            }
        });
        // idle runs any callback posted to the main looper; exactly one callback is expected for
        // each input.
        idle();
        assertEquals(1, mResults.size());
    }

    /** The corners come back left-top, right-top, right-bottom, left-bottom, and the page is warped upright. */
    @Test
    public void findsCornersInOrderAndCorrects() {
        // Pairs of x and y for left-top, right-top, right-bottom and left-bottom, deliberately
        // tilted so that detection and the warp both do work.
        int[] q = {60, 40, 240, 50, 230, 170, 50, 160};
        input(YYSmartCropperTest.document(q));
        assertEquals(true, mResults.get(0)[0]);
        DocPointBean b = (DocPointBean) mResults.get(0)[1];
        int[] got = {b.getLeftTopX(), b.getLeftTopY(), b.getRightTopX(), b.getRightTopY(),
                b.getRightBottomX(), b.getRightBottomY(), b.getLeftBottomX(), b.getLeftBottomY()};
        for (int i = 0; i < 8; i++) {
            assertEquals("coordinate " + i, q[i], got[i], 3);
        }
        // edges hypot(180, 10) = 180 and hypot(10, 120) = 120
        Bitmap page = (Bitmap) mResults.get(0)[2];
        assertEquals(180, page.getWidth(), 3);
        assertEquals(120, page.getHeight(), 3);
        // Points near two opposite corners must be page colour (red 240) rather than table (red
        // 64), so the warp covers the page edge to edge.
        assertTrue(Color.red(page.getPixel(10, 10)) > 220);
        assertTrue(Color.red(page.getPixel(170, 110)) > 220);
    }

    /** A frame with no page answers failure, without corners or image. */
    @Test
    public void plainFrameFails() {
        Bitmap plain = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.GRAY);
        input(plain);
        assertEquals(false, mResults.get(0)[0]);
        assertNull(mResults.get(0)[1]);
        assertNull(mResults.get(0)[2]);
    }
}
