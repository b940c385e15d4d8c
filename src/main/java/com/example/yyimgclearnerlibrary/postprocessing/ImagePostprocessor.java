/*
 * Converts planar float model output back into opaque ARGB_8888 bitmaps, and composites two
 * bitmaps through a grayscale mask. Both conversion methods read the buffer as all red values,
 * then all green, then all blue, with each plane in row-major order. They then scale each value to
 * 0–255, clamp it and write one opaque pixel per position. postprocess assumes values in [0, 1],
 * while postprocessWithRange first maps a caller-given [minVal, maxVal] onto that range. The class
 * keeps no state, and every method shares the private clamp helper.
 */
package com.example.yyimgclearnerlibrary.postprocessing;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.FloatBuffer;

/**
 * 图像后处理工具类
 * 将模型输出（CHW格式）转换为Android Bitmap (ARGB_8888)
 */
public class ImagePostprocessor {

    /**
     * 将模型输出转换为Bitmap
     * 输入: [C, H, W] FloatBuffer，范围[0, 1]
     * 输出: Bitmap (ARGB_8888)
     */
    public Bitmap postprocess(FloatBuffer floatBuffer, int width, int height) {
        // Rewinding makes reading start at element 0 whatever position the caller left. get() then
        // throws BufferUnderflowException if fewer than 3 * width * height floats remain.
        floatBuffer.rewind();

        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];

        // 提取各通道数据 (CHW格式: R通道, G通道, B通道依次存放)
        float[] rChannel = new float[pixelCount];
        float[] gChannel = new float[pixelCount];
        float[] bChannel = new float[pixelCount];

        // 读取R通道数据
        for (int i = 0; i < pixelCount; i++) {
            // Element i of each plane is pixel (i % width, i / width). That is the same row-major
            // order that setPixels uses with a stride of width.
            rChannel[i] = floatBuffer.get();
        }

        // 读取G通道数据
        for (int i = 0; i < pixelCount; i++) {
            gChannel[i] = floatBuffer.get();
        }

        // 读取B通道数据
        for (int i = 0; i < pixelCount; i++) {
            bChannel[i] = floatBuffer.get();
        }

        // 从各通道组装成ARGB像素
        for (int i = 0; i < pixelCount; i++) {
            // Scaling then clamping makes out-of-range values saturate. 0.5 gives round(127.5) =
            // 128, 1.2 gives 306 → 255, and -0.1 gives round(-25.5) = -25 → 0.
            int r = clamp(Math.round(rChannel[i] * 255f), 0, 255);
            int g = clamp(Math.round(gChannel[i] * 255f), 0, 255);
            int b = clamp(Math.round(bChannel[i] * 255f), 0, 255);
            // Alpha is fixed at 0xFF, so every output pixel is fully opaque.
            int a = 0xFF;

            pixels[i] = Color.argb(a, r, g, b);
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 将模型输出转换为Bitmap（带归一化）
     * 适用于范围可能是[min, max]的输出
     */
    public Bitmap postprocessWithRange(FloatBuffer floatBuffer, int width, int height,
                                         float minVal, float maxVal) {
        floatBuffer.rewind();

        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];

        // 提取各通道数据 (CHW格式: R通道, G通道, B通道依次存放)
        float[] rChannel = new float[pixelCount];
        float[] gChannel = new float[pixelCount];
        float[] bChannel = new float[pixelCount];

        // 读取R通道数据
        for (int i = 0; i < pixelCount; i++) {
            rChannel[i] = floatBuffer.get();
        }

        // 读取G通道数据
        for (int i = 0; i < pixelCount; i++) {
            gChannel[i] = floatBuffer.get();
        }

        // 读取B通道数据
        for (int i = 0; i < pixelCount; i++) {
            bChannel[i] = floatBuffer.get();
        }

        // With minVal = -1 and maxVal = 1, range is 2 and a value of 0 maps to 0.5 → 128. If range
        // is 0, a value equal to minVal gives NaN, which Math.round turns into 0. Any other value
        // gives ±Infinity, which clamps to 255 or 0.
        float range = maxVal - minVal;

        // 从各通道组装成ARGB像素
        for (int i = 0; i < pixelCount; i++) {
            float normR = (rChannel[i] - minVal) / range;
            float normG = (gChannel[i] - minVal) / range;
            float normB = (bChannel[i] - minVal) / range;

            int r = clamp(Math.round(normR * 255f), 0, 255);
            int g = clamp(Math.round(normG * 255f), 0, 255);
            int b = clamp(Math.round(normB * 255f), 0, 255);
            int a = 0xFF;

            pixels[i] = Color.argb(a, r, g, b);
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 混合原图和生成的图像
     * foreground*mask + background*(1-mask)
     */
    public Bitmap blendImages(Bitmap background, Bitmap foreground, Bitmap mask) {
        // The background's size sets the output size. Foreground and mask are resampled with
        // filtering to match it, so all three pixel arrays line up index by index.
        int width = background.getWidth();
        int height = background.getHeight();

        // 确保所有图像尺寸一致
        foreground = Bitmap.createScaledBitmap(foreground, width, height, true);
        mask = Bitmap.createScaledBitmap(mask, width, height, true);

        int[] bgPixels = new int[width * height];
        int[] fgPixels = new int[width * height];
        int[] maskPixels = new int[width * height];
        int[] resultPixels = new int[width * height];

        background.getPixels(bgPixels, 0, width, 0, 0, width, height);
        foreground.getPixels(fgPixels, 0, width, 0, 0, width, height);
        mask.getPixels(maskPixels, 0, width, 0, 0, width, height);

        // The mask weight is the channel average computed in integer arithmetic before dividing by
        // 255f. So (255, 255, 254) gives 764 / 3 = 254 and a weight of about 0.996. A white mask
        // takes the foreground, and a black mask keeps the background. The alpha of all three
        // inputs is ignored.
        for (int i = 0; i < resultPixels.length; i++) {
            // Mask使用灰度值，[0, 1]范围
            float maskVal = (Color.red(maskPixels[i]) + Color.green(maskPixels[i]) +
                           Color.blue(maskPixels[i])) / 3 / 255f;

            int bgR = Color.red(bgPixels[i]);
            int bgG = Color.green(bgPixels[i]);
            int bgB = Color.blue(bgPixels[i]);

            int fgR = Color.red(fgPixels[i]);
            int fgG = Color.green(fgPixels[i]);
            int fgB = Color.blue(fgPixels[i]);

            // Alpha blend
            int r = Math.round(fgR * maskVal + bgR * (1 - maskVal));
            int g = Math.round(fgG * maskVal + bgG * (1 - maskVal));
            int b = Math.round(fgB * maskVal + bgB * (1 - maskVal));

            // The weighted sum of two 0–255 values with weights adding to 1 stays within 0–255.
            // The clamp only guards the rounded edge.
            resultPixels[i] = Color.argb(0xFF, clamp(r, 0, 255), clamp(g, 0, 255),
                    clamp(b, 0, 255));
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(resultPixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Bounds value to [min, max]. Callers pass min <= max.
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
