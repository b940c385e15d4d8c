/*
 * Provides a singleton entry point for removing content from images with an inpainting model.
 * initModel loads the model on a background thread through the shared ONNXModelManager, creates an
 * InferenceEngine and sets isModelLoaded. startClearByImgPath checks a file path and hands the
 * listener to ClearActivity for manual mask painting. startClearByRect builds a rectangular mask
 * itself and runs inference off the calling thread, but only once initModel has succeeded. release
 * resets the manager, the flag, the engine and the singleton.
 */
package com.example.yyimgclearnerlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.example.yyimgclearnerlibrary.inference.InferenceEngine;
import com.example.yyimgclearnerlibrary.inference.ONNXModelManager;
import com.example.yyimgclearnerlibrary.ui.ClearActivity;

import java.io.File;

public class YYImgClearnerSDK {
    private static final String TAG = "YYImgClearnerSDK";
    /**
     * Created lazily in getInstance and set back to null by release.
     */
    private static YYImgClearnerSDK instance;
    private InferenceEngine inferenceEngine;
    /**
     * Set only by initModel's worker thread after a load attempt and cleared by release;
     * startClearByRect checks it before doing any work.
     */
    private boolean isModelLoaded = false;
    /**
     * Taken once at construction from ONNXModelManager's own singleton, so release acts on that
     * shared manager.
     */
    private ONNXModelManager modelManager = ONNXModelManager.getInstance();

    /**
     * Progress values sent directly by this class are 10, 30, 50 and 100; values from inference
     * are forwarded as they arrive.
     */
    public interface OnClearListener {
        void onError(String message);

        void onProgress(int progress, String message);

        void onSuccess(Bitmap resultBitmap);
    }

    /**
     * onProgress reports 10 before loading and 100 just before onSuccess; onError carries the
     * manager's last error or the exception message.
     */
    public interface OnModelInitListener {
        void onError(String error);

        void onProgress(int progress, String message);

        void onSuccess();
    }

    private YYImgClearnerSDK() {
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized YYImgClearnerSDK getInstance() {
        if (instance == null) {
            instance = new YYImgClearnerSDK();
        }
        return instance;
    }

    public void initModel(Context context, OnModelInitListener listener) {
        Log.d(TAG, "[SDK_INIT] 开始初始化模型");
        // Loading runs on a new thread, so initModel returns at once and every listener call comes
        // from that thread.
        new Thread(() -> {
            try {
                if (listener != null) {
                    listener.onProgress(10, "正在加载模型...");
                }
                // A false result takes its reason from getLastError, which is passed on to
                // onError.
                boolean success = modelManager.loadModel(context);
                if (success) {
                    // The engine is created only after a successful load, so inferenceEngine is
                    // non-null whenever isModelLoaded is true, until release.
                    inferenceEngine = new InferenceEngine();
                    isModelLoaded = true;
                    Log.d(TAG, "[SDK_INIT] 模型加载成功");
                    if (listener != null) {
                        listener.onProgress(100, "模型加载完成");
                        listener.onSuccess();
                    }
                } else {
                    isModelLoaded = false;
                    String error = modelManager.getLastError();
                    Log.e(TAG, "[SDK_INIT] 模型加载失败: " + error);
                    if (listener != null) {
                        listener.onError("模型加载失败: " + error);
                    }
                }
            } catch (Exception e) {
                isModelLoaded = false;
                Log.e(TAG, "[SDK_INIT] 模型加载异常: " + e.getMessage(), e);
                if (listener != null) {
                    listener.onError("模型加载异常: " + e.getMessage());
                }
            }
        }).start();
    }

    public boolean isModelLoaded() {
        return this.isModelLoaded;
    }

    /**
     * No model check is made here. ClearActivity gets the path through the "IMAGE_PATH" extra and
     * the listener through a static setter. A null context, a null or empty path, or a missing
     * file each produce one onError and stop.
     */
    public void startClearByImgPath(Context context, String imagePath, OnClearListener listener) {
        Log.d(TAG, "[SDK_CLEAR] 启动手动涂抹修复界面, 图片路径: " + imagePath);
        if (context == null) {
            if (listener != null) {
                listener.onError("Context不能为空");
            }
            return;
        }
        if (imagePath != null && !imagePath.isEmpty()) {
            File imageFile = new File(imagePath);
            if (!imageFile.exists()) {
                if (listener != null) {
                    listener.onError("图片文件不存在: " + imagePath);
                }
                return;
            }
            Intent intent = new Intent(context, ClearActivity.class);
            intent.putExtra("IMAGE_PATH", imagePath);
            // Starting an activity from a non-Activity context, such as an application context,
            // needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The listener is stored before startActivity so the activity can find it once it
            // starts.
            ClearActivity.setOnClearListener(listener);
            context.startActivity(intent);
            return;
        }
        if (listener != null) {
            listener.onError("图片路径不能为空");
        }
    }

    /**
     * Checks run in order: null context, null or empty path (reported at the end), null rect,
     * missing file, model not loaded. Each failure calls onError once and returns without starting
     * a thread.
     */
    public void startClearByRect(Context context, String imagePath, Rect rect, final OnClearListener onClearListener) {
        Log.d(TAG, "[SDK_CLEAR_RECT] 开始区域自动修复, 图片路径: " + imagePath + ", 区域: " + rect);
        if (context == null) {
            if (onClearListener != null) {
                onClearListener.onError("Context不能为空");
            }
            return;
        }
        if (imagePath != null && !imagePath.isEmpty()) {
            if (rect == null) {
                if (onClearListener != null) {
                    onClearListener.onError("修复区域不能为空");
                }
                return;
            }
            File imageFile = new File(imagePath);
            if (!imageFile.exists()) {
                if (onClearListener != null) {
                    onClearListener.onError("图片文件不存在: " + imagePath);
                }
                return;
            }
            if (!this.isModelLoaded) {
                if (onClearListener != null) {
                    onClearListener.onError("模型未加载，请先调用initModel初始化模型");
                }
                return;
            }
            // Decoding, mask building and the inpaintAsync call happen on a new thread; the method
            // returns right after starting it.
            new Thread(() -> {
                try {
                    if (onClearListener != null) {
                        onClearListener.onProgress(10, "正在加载图片...");
                    }
                    // decodeFile returns null for unreadable or non-image files, which is handled
                    // just below.
                    Bitmap originalBitmap = BitmapFactory.decodeFile(imagePath);
                    if (originalBitmap == null) {
                        if (onClearListener != null) {
                            onClearListener.onError("图片加载失败");
                        }
                        return;
                    }
                    if (onClearListener != null) {
                        onClearListener.onProgress(30, "正在生成修复区域...");
                    }
                    // Mask: black background, the rect to repair filled white
                    Bitmap maskBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    // The mask has the decoded image's size, and rect is read in that image's
                    // pixel coordinates. For example, rect (10,20,110,70) on a 400x300 image
                    // whitens a 100x50 area and leaves the rest black.
                    Canvas canvas = new Canvas(maskBitmap);
                    canvas.drawColor(Color.BLACK);
                    Paint paint = new Paint();
                    paint.setColor(Color.WHITE);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(rect, paint);
                    if (onClearListener != null) {
                        onClearListener.onProgress(50, "正在执行图像修复...");
                    }
                    // Both input bitmaps are recycled in onSuccess and onError after the caller's
                    // listener has run, so the listener must not keep using them; resultBitmap is
                    // passed on without being recycled.
                    this.inferenceEngine.inpaintAsync(originalBitmap, maskBitmap, new InferenceEngine.InferenceCallback() {
                        @Override
                        public void onSuccess(Bitmap resultBitmap) {
                            Log.d(YYImgClearnerSDK.TAG, "[SDK_CLEAR_RECT] 修复成功");
                            if (onClearListener != null) {
                                onClearListener.onProgress(100, "修复完成");
                                onClearListener.onSuccess(resultBitmap);
                            }
                            if (!originalBitmap.isRecycled()) {
                                originalBitmap.recycle();
                            }
                            if (!maskBitmap.isRecycled()) {
                                maskBitmap.recycle();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            Log.e(YYImgClearnerSDK.TAG, "[SDK_CLEAR_RECT] 推理失败: " + error);
                            if (onClearListener != null) {
                                onClearListener.onError("图像修复失败: " + error);
                            }
                            if (!originalBitmap.isRecycled()) {
                                originalBitmap.recycle();
                            }
                            if (!maskBitmap.isRecycled()) {
                                maskBitmap.recycle();
                            }
                        }

                        @Override
                        public void onProgress(int progress, String status) {
                            if (onClearListener != null) {
                                onClearListener.onProgress(progress, status);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Only exceptions thrown before inpaintAsync returns land here; inference
                    // failures arrive through the callback's onError.
                    Log.e(YYImgClearnerSDK.TAG, "[SDK_CLEAR_RECT] 处理异常: " + e.getMessage(), e);
                    if (onClearListener != null) {
                        onClearListener.onError("处理异常: " + e.getMessage());
                    }
                }
            }).start();
            return;
        }
        if (onClearListener != null) {
            onClearListener.onError("图片路径不能为空");
        }
    }

    /**
     * Clears the singleton, so a later getInstance returns a new object whose model stays unloaded
     * until initModel runs again.
     */
    public void release() {
        if (this.modelManager != null) {
            this.modelManager.release();
        }
        this.isModelLoaded = false;
        this.inferenceEngine = null;
        instance = null;
        Log.d(TAG, "[SDK_RELEASE] SDK资源已释放");
    }
}
