/*
 * Turns an image and a mask into an inpainted Bitmap by running them through the ONNX session held
 * by the shared ONNXModelManager singleton. The synchronous inpaint path converts both Bitmaps to
 * UINT8 buffers through the preprocessors and wraps them as 1×3×512×512 and 1×1×512×512 tensors.
 * It then runs the session and turns the first output into an opaque ARGB Bitmap, choosing the
 * converter by the output's Java array type. The model must already be loaded through the manager,
 * because inpaint only reads the manager's environment, session and name arrays. inpaintAsync runs
 * the same path on a new thread and reports through InferenceCallback.
 */
package com.example.yyimgclearnerlibrary.inference;

import ai.onnxruntime.OnnxJavaType;
import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtSession;

import android.graphics.Bitmap;
import android.util.Log;

import com.example.yyimgclearnerlibrary.postprocessing.ImagePostprocessor;
import com.example.yyimgclearnerlibrary.preprocessing.ImagePreprocessor;
import com.example.yyimgclearnerlibrary.preprocessing.MaskPreprocessor;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * ONNX 推理引擎
 * 执行图片修复的核心推理逻辑
 */
public class InferenceEngine {
    private static final String TAG = "InferenceEngine";
    /**
     * Side length used in both tensor shapes and in the flat-output post-processing path, so the
     * preprocessed buffers must match it: 512 × 512 × 3 = 786,432 image bytes and 512 × 512 =
     * 262,144 mask bytes.
     */
    private static final int TARGET_SIZE = 512; // 模型输入尺寸

    private final ImagePreprocessor imagePreprocessor;
    private final MaskPreprocessor maskPreprocessor;
    private final ImagePostprocessor imagePostprocessor;
    /**
     * Singleton taken once at construction, and the engine queries it on every call, so loads and
     * releases done on that same manager object are seen here.
     */
    private final ONNXModelManager modelManager;

    /**
     * 推理进度回调接口
     */
    public interface InferenceCallback {
        /**
         * All three methods are invoked on the worker thread started by inpaintAsync, so any UI
         * work inside them has to be posted to the main thread.
         */
        void onProgress(int percent, String message);
        void onSuccess(Bitmap resultBitmap);
        void onError(String error);
    }

    public InferenceEngine() {
        this.imagePreprocessor = new ImagePreprocessor();
        this.maskPreprocessor = new MaskPreprocessor();
        this.imagePostprocessor = new ImagePostprocessor();
        this.modelManager = ONNXModelManager.getInstance();
    }

    /**
     * 执行图片修复
     * @param image 原始图片
     * @param mask 掩码图片
     * @return 修复后的图片
     * @throws Exception 推理失败时抛出异常
     */
    public Bitmap inpaint(Bitmap image, Bitmap mask) throws Exception {
        // Checking the flag before reading the session means an unloaded manager ends in
        // IllegalStateException instead of a null session being used.
        if (!modelManager.isModelLoaded()) {
            throw new IllegalStateException("Model not loaded");
        }

        long totalStart = System.currentTimeMillis();
        Log.d(TAG, "[TRACE_INFER] Starting inpainting...");

        OrtEnvironment env = modelManager.getEnvironment();
        OrtSession session = modelManager.getSession();
        String[] inputNames = modelManager.getInputNames();
        String[] outputNames = modelManager.getOutputNames();

        Log.d(TAG, "[TRACE_INFER] Input names: " + String.join(", ", inputNames));
        Log.d(TAG, "[TRACE_INFER] Output names: " + String.join(", ", outputNames));

        Log.d(TAG, "[TRACE_INFER] Preprocessing image...");
        // 预处理原始图片 - 返回 UINT8
        ByteBuffer imgBuffer = imagePreprocessor.preprocessUint8(image);

        // 预处理掩码 - 返回 UINT8
        ByteBuffer maskBuffer = maskPreprocessor.preprocessUint8(mask);
        Log.d(TAG, "[TRACE_INFER] Preprocessing took: " + (System.currentTimeMillis() - totalStart) + "ms");

        // 构建输入张量 - 使用 UINT8 类型
        OnnxTensor imgTensor = null;
        // Declared outside the try so the finally block can close whichever native-backed objects
        // were created, also when a later step throws.
        OnnxTensor maskTensor = null;
        OrtSession.Result results = null;

        try {
            // 4D 输入: [batch, channels, height, width]
            long[] imgShape = {1, 3, TARGET_SIZE, TARGET_SIZE};
            // Batch 1, with three channels for the image and one for the mask, in the
            // channel-first order that the output converters also assume.
            long[] maskShape = {1, 1, TARGET_SIZE, TARGET_SIZE};

            Log.d(TAG, "[TRACE_INFER] Creating tensors...");
            // With UINT8, ONNX Runtime reads the buffers byte for byte, so each buffer must hold
            // exactly as many bytes as the product of its shape.
            imgTensor = OnnxTensor.createTensor(env, imgBuffer, imgShape, OnnxJavaType.UINT8);
            maskTensor = OnnxTensor.createTensor(env, maskBuffer, maskShape, OnnxJavaType.UINT8);
            Log.d(TAG, "[TRACE_INFER] Tensors created");

            // 准备输入映射：第一个输入为图像，第二个为掩码
            Map<String, OnnxTensor> inputs = new HashMap<>();
            // Inputs are bound by position, so the model's first declared input receives the image
            // and the second receives the mask. Any names beyond the second stay unbound.
            if (inputNames.length >= 2) {
                inputs.put(inputNames[0], imgTensor);
                inputs.put(inputNames[1], maskTensor);
                Log.d(TAG, "[TRACE_INFER] Using input names: " + inputNames[0] + ", " + inputNames[1]);
            } else {
                // 输入名称不足时使用默认名称
                inputs.put("image", imgTensor);
                inputs.put("mask", maskTensor);
                Log.d(TAG, "[TRACE_INFER] Using default input names");
            }

            // 执行推理
            Log.d(TAG, "[TRACE_INFER] Running MAT inference...");
            long inferStart = System.currentTimeMillis();
            // Runs the session for all outputs; the returned Result holds native memory and is
            // closed in the finally block.
            results = session.run(inputs);
            Log.d(TAG, "[TRACE_INFER] Inference took: " + (System.currentTimeMillis() - inferStart) + "ms");

            // 获取输出
            Object outputTensorObj = results.get(0).getValue();

            // Only the first output is read. The branches below pick a converter from its Java
            // type: byte[][][][] for uint8 output, and float[][][][] or a flat float[] for float
            // output.
            Log.d(TAG, "[TRACE_INFER] Output type: " + outputTensorObj.getClass().getName());

            // 检查是否是 4D byte 数组
            if (outputTensorObj instanceof byte[][][][]) {
                // Only batch 0 is used. The shape log indexes [0] at every level, so it assumes no
                // dimension is empty.
                byte[][][][] outputBytes = (byte[][][][]) outputTensorObj;
                Log.d(TAG, "[TRACE_INFER] Output byte 4D shape: [" + outputBytes.length + ", " +
                        outputBytes[0].length + ", " + outputBytes[0][0].length + ", " + outputBytes[0][0][0].length + "]");

                // 直接从 uint8 数据创建 Bitmap
                Bitmap resultBitmap = convertByteArrayToBitmap(outputBytes);

                Log.d(TAG, "[TRACE_INFER] Total inpainting took: " + (System.currentTimeMillis() - totalStart) + "ms");
                return resultBitmap;
            }
            // 检查是否是 4D float 数组
            else if (outputTensorObj instanceof float[][][][]) {
                float[][][][] outputFloats = (float[][][][]) outputTensorObj;
                Log.d(TAG, "[TRACE_INFER] Output float 4D shape: [" + outputFloats.length + ", " +
                        outputFloats[0].length + ", " + outputFloats[0][0].length + ", " + outputFloats[0][0][0].length + "]");

                // 直接从数据创建 Bitmap
                Bitmap resultBitmap = convertFloatArrayToBitmap(outputFloats);

                Log.d(TAG, "[TRACE_INFER] Total inpainting took: " + (System.currentTimeMillis() - totalStart) + "ms");
                return resultBitmap;
            }
            // 检查是否是 1D float 数组
            else if (outputTensorObj instanceof float[]) {
                // A flat output is passed to the post-processor with the fixed 512 × 512 size
                // rather than a size read from the data.
                float[] outputFloats = (float[]) outputTensorObj;
                Log.d(TAG, "[TRACE_INFER] Output 1D length: " + outputFloats.length);

                // 转换为 FloatBuffer
                FloatBuffer outputBuffer = FloatBuffer.wrap(outputFloats);

                // 后处理
                Bitmap resultBitmap = imagePostprocessor.postprocess(outputBuffer, TARGET_SIZE, TARGET_SIZE);

                Log.d(TAG, "[TRACE_INFER] Total inpainting took: " + (System.currentTimeMillis() - totalStart) + "ms");
                return resultBitmap;
            }
            else {
                // Any other array type, for example a 3D array, ends here and is rethrown by the
                // catch below.
                throw new RuntimeException("Unsupported output type: " + outputTensorObj.getClass().getName());
            }

        } catch (Exception e) {
            Log.e(TAG, "[TRACE_INFER] Exception: " + e.getMessage(), e);
            // Rethrows the same exception after logging, so callers see its original type; the
            // finally block still runs.
            throw e;
        } finally {
            // 释放资源
            if (imgTensor != null) {
                // Closing here happens after the result Bitmap is built, because each conversion
                // finishes before finally runs.
                imgTensor.close();
            }
            if (maskTensor != null) {
                maskTensor.close();
            }
            if (results != null) {
                results.close();
            }
        }
    }

    /**
     * 异步执行图片修复
     * @param image 原始图片
     * @param mask 掩码图片
     * @param callback 进度回调
     */
    public void inpaintAsync(Bitmap image, Bitmap mask, InferenceCallback callback) {
        // Each call starts its own thread with no queue or cancellation, so overlapping calls run
        // inference at the same time on the one shared session.
        new Thread(() -> {
            try {
                callback.onProgress(10, "正在预处理图像...");

                // Repeats the loaded check so an unloaded model is reported through onError with a
                // message, not through the exception from inpaint.
                if (!modelManager.isModelLoaded()) {
                    callback.onError("模型未加载");
                    return;
                }

                callback.onProgress(30, "正在执行推理...");
                // All preprocessing, inference and conversion happen inside this call; the 90 and
                // 100 progress steps are only reported after it returns.
                Bitmap result = inpaint(image, mask);

                callback.onProgress(90, "正在后处理...");

                callback.onProgress(100, "完成");
                callback.onSuccess(result);

            } catch (Exception e) {
                Log.e(TAG, "Inference error: " + e.getMessage());
                e.printStackTrace();
                // Exceptions thrown by the callbacks also land here, so one thrown inside
                // onSuccess is followed by onError.
                callback.onError("推理失败: " + e.getMessage());
            }
        }).start();
    }

    /**
     * 将 4D byte 数组转换为 Bitmap
     * @param outputBytes [batch, channels, height, width] uint8 数组
     * @return Bitmap
     */
    private Bitmap convertByteArrayToBitmap(byte[][][][] outputBytes) {
        // Height and width come from the array, so the Bitmap matches the model's output size
        // rather than TARGET_SIZE.
        int batch = outputBytes.length;
        int channels = outputBytes[0].length;
        int height = outputBytes[0][0].length;
        int width = outputBytes[0][0][0].length;

        Log.d(TAG, "[TRACE_INFER] Converting byte array, shape: [" + batch + ", " + channels + ", " + height + ", " + width + "]");

        // 创建 ARGB 像素数组
        int[] pixels = new int[height * width];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // r, g and b end up in 0–255 and are packed row-major into pixels[y * width + x]
                // as opaque ARGB; for example r=200, g=100, b=50 gives 0xFFC86432.
                int r, g, b;

                // With three or more channels, the first three are R, G and B and any extra
                // channels are ignored. Masking with 0xFF turns a signed byte into 0–255, so byte
                // -1 becomes 255.
                if (channels >= 3) {
                    // RGB 格式，直接使用 uint8 值
                    r = outputBytes[0][0][y][x] & 0xFF;
                    g = outputBytes[0][1][y][x] & 0xFF;
                    b = outputBytes[0][2][y][x] & 0xFF;
                } else {
                    // 灰度
                    int v = outputBytes[0][0][y][x] & 0xFF;
                    r = g = b = v;
                }

                // 组合为 ARGB (透明度 0xFF = 不透明)
                pixels[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }

        // 创建 Bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because pixels is a tightly packed row-major array with no row
        // padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    /**
     * 将 4D float 数组转换为 Bitmap
     * @param outputFloats [batch, channels, height, width] float 数组，值范围 0-1
     * @return Bitmap
     */
    private Bitmap convertFloatArrayToBitmap(float[][][][] outputFloats) {
        // Follows the byte converter's layout rules, but each value is scaled as round(v × 255)
        // and then clamped. So 0.5 gives 128, 1.2 gives 306 and then 255, and -0.2 gives -51 and
        // then 0.
        int batch = outputFloats.length;
        int channels = outputFloats[0].length;
        int height = outputFloats[0][0].length;
        int width = outputFloats[0][0][0].length;

        Log.d(TAG, "Output shape: [" + batch + ", " + channels + ", " + height + ", " + width + "]");

        // 创建 ARGB 像素数组
        int[] pixels = new int[height * width];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r, g, b;

                if (channels >= 3) {
                    // RGB 格式，需要将 0-1 范围转换为 0-255
                    float rf = outputFloats[0][0][y][x];
                    float gf = outputFloats[0][1][y][x];
                    float bf = outputFloats[0][2][y][x];

                    r = Math.round(rf * 255);
                    g = Math.round(gf * 255);
                    b = Math.round(bf * 255);
                } else {
                    // 灰度
                    float v = outputFloats[0][0][y][x];
                    int vInt = Math.round(v * 255);
                    r = g = b = vInt;
                }

                // 限制在 0-255 范围
                r = clamp(r, 0, 255);
                g = clamp(g, 0, 255);
                b = clamp(b, 0, 255);

                // 组合为 ARGB (透明度 0xFF = 不透明)
                pixels[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }

        // 创建 Bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    /**
     * Bounds value to [min, max] by applying Math.min with max and then Math.max with min; assumes
     * min ≤ max.
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
