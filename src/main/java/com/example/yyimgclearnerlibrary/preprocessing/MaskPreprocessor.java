/*
 * Prepares a mask bitmap as a single-channel 512x512 model input. Each path first scales and
 * center-crops the mask exactly as the image preprocessor does, which keeps mask and image
 * aligned. It then reduces each pixel to the integer mean of R, G and B and splits it at THRESHOLD
 * into two levels. preprocess outputs floats with white as 1. preprocessUint8 and
 * preprocessInverted flip that, so dark pixels become 255 or 1.0 and white pixels become 0.
 */
package com.example.yyimgclearnerlibrary.preprocessing;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Mask预处理工具类
 * 将Android单通道Bitmap转换为模型输入格式
 */
public class MaskPreprocessor {

    /**
     * Gray values strictly above 128 count as white, and 128 itself counts as dark.
     */
    private static final int THRESHOLD = 128;  // 二值化阈值
    /**
     * This equals the image target size, so after identical cropping each mask pixel matches an
     * image pixel.
     */
    public static final int TARGET_SIZE = 512;

    /**
     * 将Mask Bitmap预处理为模型输入
     */
    public FloatBuffer preprocess(Bitmap maskBitmap) {
        // 1. 等比例缩放到512x512
        Bitmap resizedBitmap = resizeToSquare(maskBitmap, TARGET_SIZE);

        // 2. 转换为float数组，NCHW格式
        return maskToFloatBuffer(resizedBitmap);
    }

    /**
     * 将Mask Bitmap预处理为 uint8 ByteBuffer (NCHW格式)
     * 格式: UINT8(1, 512, 512), NCHW
     */
    public ByteBuffer preprocessUint8(Bitmap maskBitmap) {
        // 1. 等比例缩放到512x512
        Bitmap resizedBitmap = resizeToSquare(maskBitmap, TARGET_SIZE);

        // 2. 转换为 uint8 ByteBuffer, NCHW 格式
        return maskToByteBufferNCHW(resizedBitmap);
    }

    /**
     * 等比例缩放并居中裁剪到正方形
     * 与ImagePreprocessor的逻辑相同
     */
    public Bitmap resizeToSquare(Bitmap source, int targetSize) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // 计算缩放比例
        float scale = Math.max(
            (float) targetSize / sourceWidth,
            (float) targetSize / sourceHeight
        );

        // Bilinear filtering here, and in the optional stretch below, blends edge pixels into
        // intermediate grays. The threshold in the conversion methods turns those back into two
        // levels.
        int scaledWidth = Math.round(sourceWidth * scale);
        int scaledHeight = Math.round(sourceHeight * scale);

        // 缩放
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true);

        // 居中裁剪到正方形
        int xOffset = (scaledWidth - targetSize) / 2;
        int yOffset = (scaledHeight - targetSize) / 2;

        xOffset = Math.max(0, xOffset);
        yOffset = Math.max(0, yOffset);

        int cropWidth = Math.min(targetSize, scaledWidth - xOffset);
        int cropHeight = Math.min(targetSize, scaledHeight - yOffset);

        Bitmap croppedBitmap = Bitmap.createBitmap(scaledBitmap, xOffset, yOffset,
                                                  cropWidth, cropHeight);

        // 如果尺寸不是512x512，再次缩放
        if (croppedBitmap.getWidth() != targetSize || croppedBitmap.getHeight() != targetSize) {
            // This stretches only when rounding left a cropped side short of targetSize.
            croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, targetSize, targetSize, true);
        }

        return croppedBitmap;
    }

    /**
     * 将Mask Bitmap转换为FloatBuffer (NCHW格式)
     * 单通道 (1, H, W)，范围 [0, 1]
     */
    private FloatBuffer maskToFloatBuffer(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixels = width * height;
        int[] pixelArray = new int[pixels];

        // Row-major order gives one [1, H, W] plane with index i = y * width + x.
        bitmap.getPixels(pixelArray, 0, width, 0, 0, width, height);

        // 分配 float buffer (单通道)
        FloatBuffer buffer = FloatBuffer.allocate(height * 1 * width);

        for (int i = 0; i < pixels; i++) {
            // Gray is the integer mean of R, G and B; for example, (200, 100, 90) gives 130, which
            // is above the threshold. Alpha is ignored, so a transparent pixel is judged only by
            // its color channels.
            int color = pixelArray[i];

            // 提取灰度值
            int grayValue = (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;

            float normalizedValue;
            // This path is not inverted: white becomes 1.0 and dark becomes 0.0.
            if (grayValue > THRESHOLD) {
                normalizedValue = 1.0f;  // 白色区域 -> 1
            } else {
                normalizedValue = 0.0f;  // 黑色区域 -> 0
            }

            buffer.put(normalizedValue);
        }

        buffer.rewind();
        return buffer;
    }

    /**
     * 将Mask Bitmap转换为 uint8 ByteBuffer (NCHW格式)
     * 单通道 (1, H, W)，uint8 [0, 255]
     */
    private ByteBuffer maskToByteBufferNCHW(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixels = width * height;
        int[] pixelArray = new int[pixels];

        bitmap.getPixels(pixelArray, 0, width, 0, 0, width, height);

        // 分配 buffer (单通道, uint8)
        ByteBuffer buffer = ByteBuffer.allocateDirect(1 * height * width);
        buffer.order(ByteOrder.nativeOrder());

        for (int i = 0; i < pixels; i++) {
            // The gray and threshold match the float path, but the mapping is inverted. White
            // becomes 0, and dark (≤ 128) becomes 0xFF, which reads as -1 as a Java byte and 255
            // as uint8.
            int color = pixelArray[i];

            // 提取灰度值
            int grayValue = (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;

            // 将mask反相：灰度不大于阈值 → 255，大于阈值 → 0
            byte maskValue = (grayValue > THRESHOLD) ? (byte) 0 : (byte) 0xFF;

            // One byte per pixel, in pixel order, fills exactly width * height bytes.
            buffer.put(maskValue);
        }

        // Rewinding lets the consumer read the mask from its first byte.
        buffer.rewind();
        return buffer;
    }

    /**
     * 将Mask Bitmap转换为 uint8 ByteBuffer
     * 格式: [height, width, 1]，uint8范围[0, 255]
     */
    private ByteBuffer maskToByteBuffer(Bitmap bitmap) {
        // This produces the same bytes as maskToByteBufferNCHW. With one channel, the [H, W, 1]
        // and [1, H, W] layouts are the same sequence.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixels = width * height;
        int[] pixelArray = new int[pixels];

        bitmap.getPixels(pixelArray, 0, width, 0, 0, width, height);

        // 分配 byte buffer (三维：height * width * 1)
        ByteBuffer buffer = ByteBuffer.allocateDirect(height * 1 * width * 1);
        buffer.order(ByteOrder.nativeOrder());

        for (int i = 0; i < pixels; i++) {
            int color = pixelArray[i];

            // 提取灰度值
            int grayValue = (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;

            // 将mask反相 (黑变成白，白变成黑)，并转换为uint8范围 [0, 255]
            byte maskValue;
            if (grayValue > THRESHOLD) {
                maskValue = (byte) 0;  // 白色区域 -> 0
            } else {
                maskValue = (byte) 0xFF;  // 黑色区域 -> 255
            }

            buffer.put(maskValue);
        }

        buffer.rewind();
        return buffer;
    }

    /**
     * 反相处理 (如果需要)
     */
    public FloatBuffer preprocessInverted(Bitmap maskBitmap) {
        // 等比例缩放
        Bitmap resizedBitmap = resizeToSquare(maskBitmap, TARGET_SIZE);

        // This applies the same resize, then converts inline. The result is floats with white as 0
        // and dark as 1, the float counterpart of the uint8 mapping.
        int width = resizedBitmap.getWidth();
        int height = resizedBitmap.getHeight();
        int pixels = width * height;
        int[] pixelArray = new int[pixels];

        resizedBitmap.getPixels(pixelArray, 0, width, 0, 0, width, height);

        FloatBuffer buffer = FloatBuffer.allocate(height * 1 * width);

        for (int i = 0; i < pixels; i++) {
            int color = pixelArray[i];

            int grayValue = (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;

            // 反相
            float normalizedValue;
            // For example, gray 128 is not above THRESHOLD, so it becomes 1.0 here, while gray 129
            // becomes 0.0.
            if (grayValue > THRESHOLD) {
                normalizedValue = 0.0f;  // 白色区域 -> 0
            } else {
                normalizedValue = 1.0f;  // 黑色区域 -> 1
            }

            buffer.put(normalizedValue);
        }

        // The rewind returns the position to 0 so the consumer reads all width * height floats.
        buffer.rewind();
        return buffer;
    }
}
