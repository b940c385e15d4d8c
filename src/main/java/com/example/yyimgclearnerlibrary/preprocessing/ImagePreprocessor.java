/*
 * Turns an arbitrary bitmap into a 512x512 model input tensor. It first scales so the shorter side
 * covers the target, then center-crops the longer side. The square bitmap is then packed as planar
 * RGB ([3, H, W]), either as floats divided by 255 or as raw unsigned bytes in a direct buffer.
 * Alpha is dropped in both forms. Every public entry point goes through resizeToSquare, so
 * previews and tensors come from identical pixels.
 */
package com.example.yyimgclearnerlibrary.preprocessing;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 图像预处理工具类
 * 将Android Bitmap转换为模型输入格式 (NCHW / FloatBuffer)
 */
public class ImagePreprocessor {

    /**
     * 图像预处理
     * 流程:
     * 1. 等比例缩放到512x512
     * 2. 转换为float数组 (C,H,W格式)
     * 3. 归一化到[0, 1]
     */
    public static final int TARGET_SIZE = 512;

    /**
     * 将Bitmap预处理为模型输入
     */
    public FloatBuffer preprocess(Bitmap bitmap) {
        // 1. 等比例缩放到512x512
        Bitmap resizedBitmap = resizeToSquare(bitmap, TARGET_SIZE);

        // 2. 转换为float数组，NCHW格式
        // 归一化到[0, 1]范围
        return bitmapToFloatBufferNCHW(resizedBitmap);
    }

    /**
     * 将Bitmap预处理为 uint8 ByteBuffer (NCHW格式)
     * 格式: UINT8(3, 512, 512), NCHW
     */
    public ByteBuffer preprocessUint8(Bitmap bitmap) {
        // 1. 等比例缩放到512x512
        Bitmap resizedBitmap = resizeToSquare(bitmap, TARGET_SIZE);

        // 2. 转换为 uint8 ByteBuffer, NCHW 格式
        return bitmapToByteBufferNCHW(resizedBitmap);
    }

    /**
     * 等比例缩放并居中裁剪到正方形
     */
    public Bitmap resizeToSquare(Bitmap source, int targetSize) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // 计算缩放比例
        float scale = Math.max(
            (float) targetSize / sourceWidth,
            (float) targetSize / sourceHeight
        );

        // Taking the larger ratio makes the shorter side reach targetSize and the longer side
        // exceed it, so the crop trims overflow instead of padding. For 1024x768 at 512, scale is
        // 512/768 ≈ 0.667, giving 683x512.
        int scaledWidth = Math.round(sourceWidth * scale);
        int scaledHeight = Math.round(sourceHeight * scale);

        // 缩放
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true);

        // 居中裁剪到正方形
        int xOffset = (scaledWidth - targetSize) / 2;
        // Halving the overflow centers the crop. In that example x is (683 - 512) / 2 = 85 and y
        // is 0.
        int yOffset = (scaledHeight - targetSize) / 2;

        // Clamping to zero keeps the crop origin inside the bitmap if rounding left a scaled side
        // shorter than targetSize.
        xOffset = Math.max(0, xOffset);
        yOffset = Math.max(0, yOffset);

        // The crop is targetSize wide unless the scaled side is shorter. In that case it takes the
        // whole side.
        int cropWidth = Math.min(targetSize, scaledWidth - xOffset);
        int cropHeight = Math.min(targetSize, scaledHeight - yOffset);

        Bitmap croppedBitmap = Bitmap.createBitmap(scaledBitmap, xOffset, yOffset,
                                                  cropWidth, cropHeight);

        // 如果尺寸不是512x512，再次缩放
        if (croppedBitmap.getWidth() != targetSize || croppedBitmap.getHeight() != targetSize) {
            // This runs only when a cropped side came out short of targetSize. Stretching it
            // guarantees a targetSize square result.
            croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, targetSize, targetSize, true);
        }

        return croppedBitmap;
    }

    /**
     * 将Bitmap转换为NCHW格式的FloatBuffer
     */
    private FloatBuffer bitmapToFloatBufferNCHW(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixels = width * height;
        int[] pixelArray = new int[pixels];

        // Row-major fill means index i is y * width + x, which matches one H x W plane of the
        // tensor.
        bitmap.getPixels(pixelArray, 0, width, 0, 0, width, height);

        // 输出数据 [3, H, W] float格式，范围[0, 1]
        FloatBuffer buffer = FloatBuffer.allocate(3 * height * width);

        // R 通道: [height, width]
        for (int i = 0; i < pixels; i++) {
            // Three passes over the same pixel array write all red, then all green, then all blue
            // values to produce the planar layout. For example, 128 becomes 128 / 255 ≈ 0.502.
            int color = pixelArray[i];
            float r = Color.red(color) / 255.0f;
            buffer.put(r);
        }

        // G 通道: [height, width]
        for (int i = 0; i < pixels; i++) {
            int color = pixelArray[i];
            float g = Color.green(color) / 255.0f;
            buffer.put(g);
        }

        // B 通道: [height, width]
        for (int i = 0; i < pixels; i++) {
            int color = pixelArray[i];
            float b = Color.blue(color) / 255.0f;
            buffer.put(b);
        }

        // Rewinding after filling returns the position to 0, so the consumer reads from the first
        // element instead of the end.
        buffer.rewind();
        return buffer;
    }

    /**
     * 将Bitmap转换为 uint8 ByteBuffer (NCHW格式)
     */
    private ByteBuffer bitmapToByteBufferNCHW(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixels = width * height;
        int[] pixelArray = new int[pixels];

        bitmap.getPixels(pixelArray, 0, width, 0, 0, width, height);

        // 输出数据 [3, H, W] UINT8格式
        ByteBuffer buffer = ByteBuffer.allocateDirect(3 * height * width);
        buffer.order(ByteOrder.nativeOrder()); 

        // R 通道: [height, width]
        for (int i = 0; i < pixels; i++) {
            int color = pixelArray[i];
            // Channel values are 0–255 and are stored as raw bytes. A value above 127 reads back
            // negative as a Java byte but keeps its bits; for example, 200 is stored as -56.
            buffer.put((byte) (Color.red(color) & 0xFF)); 
        }

        // G 通道: [height, width]
        for (int i = 0; i < pixels; i++) {
            int color = pixelArray[i];
            buffer.put((byte) (Color.green(color) & 0xFF)); 
        }

        // B 通道: [height, width]
        for (int i = 0; i < pixels; i++) {
            int color = pixelArray[i];
            buffer.put((byte) (Color.blue(color) & 0xFF)); 
        }

        // The rewind leaves the buffer ready to read from its first byte.
        buffer.rewind();
        return buffer;
    }

    /**
     * 将Bitmap转换为NHWC格式的ByteBuffer
     * 格式: UINT8(1, 512, 512, 3) - NHWC 格式，batch=1
     * 数据布局: [1, H, W, C] 
     */
    private ByteBuffer bitmapToByteBufferNHWC(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixels = width * height;
        int[] pixelArray = new int[pixels];

        bitmap.getPixels(pixelArray, 0, width, 0, 0, width, height);

        // 输出数据 [1, H, W, 3] UINT8格式
        ByteBuffer buffer = ByteBuffer.allocateDirect(1 * height * width * 3);
        buffer.order(ByteOrder.nativeOrder());

        // 按 [1, height, width, channels] 顺序直接填充
        // NHWC = [batch, height, width, channel]，对于单图像 batch=1
        for (int i = 0; i < pixels; i++) {
            // Unlike the planar methods, this writes R, G and B side by side for each pixel. The
            // result is an interleaved [1, H, W, 3] layout of 3 * width * height bytes.
            int color = pixelArray[i];
            buffer.put((byte) (Color.red(color) & 0xFF));   // R
            buffer.put((byte) (Color.green(color) & 0xFF)); // G
            buffer.put((byte) (Color.blue(color) & 0xFF));  // B
        }

        buffer.rewind();
        return buffer;
    }

    /**
     * 获取预处理后的Bitmap (用于显示预览)
     */
    public Bitmap getPreprocessedBitmap(Bitmap source) {
        // This uses the same resize as both preprocess paths, so the preview shows exactly the
        // pixels that go into the tensors.
        return resizeToSquare(source, TARGET_SIZE);
    }

}
