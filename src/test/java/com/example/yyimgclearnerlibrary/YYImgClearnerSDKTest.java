/*
 * Tests the clearer library's singleton directly under Robolectric: model initialisation and
 * release, clearing a rectangle of a saved image, the error messages for bad input, and loading a
 * model file by path into the inference engine. Each listener call is turned into a blocking wait
 * with a CountDownLatch, so a test reads the result only after the asynchronous work has answered.
 * Tests share the singleton's state: release unloads the model, and clear calls then fail until
 * initModel runs again. The marked image and the pixel check here are also used by
 * ClearActivityTest.
 */
package com.example.yyimgclearnerlibrary;

import static com.alvenor.mlwaterimg.AppDriver.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.alvenor.mlwaterimg.AppDriver;
import com.example.yyimgclearnerlibrary.inference.InferenceEngine;
import com.example.yyimgclearnerlibrary.inference.ONNXModelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The clearer's library calls that the app does not make itself. */
@RunWith(RobolectricTestRunner.class)
public class YYImgClearnerSDKTest {
    public static final int BG = 0xFF3A7BD5;
    /**
     * The mark is a 40x40 square centred on 256 (236 to 276 on both axes), well inside the 512
     * image.
     */
    static final Rect MARK = new Rect(236, 236, 276, 276);

    /** 512x512 of one colour with a red square (the mark) in the middle. */
    public static Bitmap marked() {
        Bitmap b = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        b.eraseColor(BG);
        Canvas c = new Canvas(b);
        // Clipping to MARK makes drawColor paint only the square; every other pixel keeps BG.
        c.clipRect(MARK);
        c.drawColor(Color.RED);
        return b;
    }

    /** The mark's square and a spot far from it both show the background colour again. */
    public static void assertMarkFilled(Bitmap out) {
        assertEquals(512, out.getWidth());
        assertEquals(512, out.getHeight());
        // Samples lie on the diagonal, at (p, p): 238 and 274 sit just inside the mark's edges,
        // 256 is its centre, and 30 is a control far outside it.
        for (int p : new int[]{MARK.left + 2, 256, MARK.right - 2, 30}) {
            int c = out.getPixel(p, p);
            // Each channel must come within 11 of BG, since inpainting gives close colours rather
            // than exact ones; the pixel's hex value is the failure message.
            assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - Color.red(BG)) < 12
                    && Math.abs(Color.green(c) - Color.green(BG)) < 12 && Math.abs(Color.blue(c) - Color.blue(BG)) < 12);
        }
    }

    /**
     * Holds one clear call's outcome: onError and onSuccess each release the latch, so await
     * returns after whichever comes first; progress is ignored.
     */
    static class Answer implements YYImgClearnerSDK.OnClearListener {
        final CountDownLatch done = new CountDownLatch(1);
        String error;
        Bitmap result;

        public void onError(String message) {
            error = message;
            done.countDown();
        }

        public void onProgress(int progress, String message) {
        }

        public void onSuccess(Bitmap resultBitmap) {
            result = resultBitmap;
            done.countDown();
        }

        Answer await() throws InterruptedException {
            // Fails the test instead of hanging when neither callback arrives within 60 seconds.
            assertTrue(done.await(60, TimeUnit.SECONDS));
            return this;
        }
    }

    private static boolean init() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array, because the anonymous listener can only write through a reference
        // held in an effectively final local.
        boolean[] ok = {false};
        YYImgClearnerSDK.getInstance().initModel(app(), new YYImgClearnerSDK.OnModelInitListener() {
            public void onError(String error) {
                done.countDown();
            }

            public void onProgress(int progress, String message) {
            }

            public void onSuccess() {
                ok[0] = true;
                done.countDown();
            }
        });
        assertTrue(done.await(60, TimeUnit.SECONDS));
        // False means onError answered, so callers assert true to require a loaded model.
        return ok[0];
    }

    private static Answer byRect(Context context, String path, Rect rect) throws InterruptedException {
        Answer answer = new Answer();
        YYImgClearnerSDK.getInstance().startClearByRect(context, path, rect, answer);
        return answer.await();
    }

    private static String byPath(Context context, String path) throws InterruptedException {
        Answer answer = new Answer();
        YYImgClearnerSDK.getInstance().startClearByImgPath(context, path, answer);
        // Only the error is returned; callers use this for validation, not results.
        return answer.await().error;
    }

    @Test
    public void initModelRepairsRectWithoutScreenUntilReleased() throws Exception {
        assertTrue(init());
        String path = AppDriver.save(marked(), "marked.png").getPath();
        // The 60x60 rectangle (226 to 286) covers the mark with a 10 pixel margin on each side.
        Answer answer = byRect(app(), path, new Rect(226, 226, 286, 286));
        assertNull(answer.error);
        assertMarkFilled(answer.result);

        // After release the same clear call reports that the model is not loaded; a fresh init
        // makes it succeed again, so release can be undone.
        YYImgClearnerSDK.getInstance().release();
        assertEquals("模型未加载，请先调用initModel初始化模型", byRect(app(), path, MARK).error);
        assertTrue(init());
        assertNull(byRect(app(), path, MARK).error);
    }

    @Test
    public void clearCallsAnswerBadInput() throws Exception {
        String path = AppDriver.save(marked(), "marked.png").getPath();
        String missing = new File(app().getCacheDir(), "none.png").getPath();
        // Each bad argument comes back through onError rather than as an exception; the
        // missing-file message ends with the path it checked.
        assertEquals("Context不能为空", byRect(null, path, MARK).error);
        assertEquals("图片路径不能为空", byRect(app(), "", MARK).error);
        assertEquals("图片路径不能为空", byRect(app(), null, MARK).error);
        assertEquals("修复区域不能为空", byRect(app(), path, null).error);
        assertEquals("图片文件不存在: " + missing, byRect(app(), missing, MARK).error);

        assertEquals("Context不能为空", byPath(null, path));
        assertEquals("图片路径不能为空", byPath(app(), ""));
        assertEquals("图片文件不存在: " + missing, byPath(app(), missing));
        // None of the rejected calls started an activity, so the checks run before the screen
        // would open.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void loadModelFromPathRunsThatModel() throws Exception {
        // Release first, so the only model loaded is the one given by path.
        YYImgClearnerSDK.getInstance().release();
        ONNXModelManager manager = ONNXModelManager.getInstance();
        // A path to a file that does not exist returns false.
        assertFalse(manager.loadModelFromPath(new File(app().getCacheDir(), "none.onnx").getPath()));

        File model = new File(app().getCacheDir(), "copy.onnx");
        try (InputStream in = app().getAssets().open("models/migan.onnx")) {
            // The bundled model is copied out of the assets because loadModelFromPath takes a file
            // path.
            Files.copy(in, model.toPath());
        }
        assertTrue(manager.loadModelFromPath(model.getPath()));
        // White marks the square to fill and black the rest, the same 226 to 286 square as the
        // rectangle test.
        Bitmap mask = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.BLACK);
        Canvas c = new Canvas(mask);
        c.clipRect(226, 226, 286, 286);
        c.drawColor(Color.WHITE);
        // A new InferenceEngine uses the model the manager loaded by path, which the filled mark
        // shows.
        assertMarkFilled(new InferenceEngine().inpaint(marked(), mask));
        // Released again so this model does not carry over into other tests.
        YYImgClearnerSDK.getInstance().release();
    }
}
