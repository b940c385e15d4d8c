package com.alvenor.mlwaterimg.Util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.alvenor.mlwaterimg.AD.ADSDK;
import com.alvenor.mlwaterimg.AD.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImgUtil {

    /**
     * Saves as "<id>.jpg" in the app folder (external storage / ADSDK.appFlag) and returns the
     * path.
     */
    public static String saveBitmapToAPPFile(Bitmap bitmap, String id) {
        File dir = new File(Environment.getExternalStorageDirectory(), ADSDK.appFlag);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return saveBitmapToFile(bitmap, new File(dir, id + ".jpg"));
    }

    /**
     * Asks the media scanner to add the file to the gallery.
     */
    public static void noticSystem(String path) {
        MediaScannerConnection.scanFile(MyApp.getContext(), new String[]{path}, null, null);
    }

    /**
     * Writes PNG for a ".png" name, else JPEG, and returns the path ("" when writing failed).
     */
    public static String saveBitmapToFile(Bitmap bitmap, File file) {
        try {
            return save(bitmap, file);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String save(Bitmap bitmap, File file) throws IOException {
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        return write(bitmap, format, 100, file);
    }

    /**
     * Rotates by degree and writes the result back to path, which it returns. A failure throws.
     */
    public static String rotate(Bitmap bitmap, int degree, String path) throws IOException {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return save(rotated, new File(path));
    }

    /**
     * Writes a JPEG of the given quality (0-100) back to path, which it returns. A failure throws.
     */
    public static String press(Bitmap bitmap, int quality, String path) throws IOException {
        return write(bitmap, Bitmap.CompressFormat.JPEG, quality, new File(path));
    }

    private static String write(Bitmap bitmap, Bitmap.CompressFormat format, int quality, File file) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        try {
            bitmap.compress(format, quality, fos);
        } finally {
            fos.close();
        }
        return file.getAbsolutePath();
    }
}
