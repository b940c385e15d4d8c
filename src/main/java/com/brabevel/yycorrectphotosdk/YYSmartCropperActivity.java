/*
 * Shows a decoded image in a CropImageView where the user adjusts a four-corner crop and turns it
 * in 90-degree steps, then saves the result as a PNG in the app's files directory. The image path
 * and the result listener come from YYCorrectPhotoSDK's static fields. Once the view is set up,
 * the full-image corners are kept for Reset and HIAIDocSDK is asked for document corners. Done
 * crops, applies the accumulated rotation, saves, calls the listener and closes the screen.
 */
package com.brabevel.yycorrectphotosdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brabevel.docadjustlibrary.DocPointBean;
import com.brabevel.docadjustlibrary.HIAIDocSDK;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import me.pqpo.smartcropperlib.view.CropImageView;

public class YYSmartCropperActivity extends AppCompatActivity implements View.OnClickListener {

    CropImageView mIvCrop;
    TextView mBtnCancel;
    TextView mBtnDone;

    private TextView mBtnAuto;
    private TextView mBtnReset;
    private TextView mBtnRotateLeft;
    private TextView mBtnRotateRight;
    /**
     * Corners of the full-image crop, copied once by the posted runnable so Reset can bring them
     * back; stays null until that runnable has run.
     */
    private Point[] mPointsSrc;
    private Bitmap mBitmap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout._yy_activity_correct_photo);
        initView();
        // If the path cannot be decoded, the result is null and the screen closes at once without
        // calling the listener.
        mBitmap = BitmapFactory.decodeFile(YYCorrectPhotoSDK.mImgPath);
        if (mBitmap != null) {
            mIvCrop.setImageToCrop(mBitmap);
            // Corner setup is queued on the view, so it runs after onCreate has returned and the
            // view has been attached and laid out.
            mIvCrop.post(new Runnable() {
                @Override
                public void run() {
                    mIvCrop.setFullImgCrop();
                    Point[] points = mIvCrop.getCropPoints();
                    mPointsSrc = new Point[4];
                    for (int i = 0; i < 4; i++) {
                        // Each corner is copied into a new Point, so later edits to the view's
                        // crop points do not change the saved corners.
                        mPointsSrc[i] = new Point(points[i].x, points[i].y);
                    }
                    autoCropMethod();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * 输入
     */
    private void autoCropMethod() {
        // If detection fails, the callback returns and the current corners stay as they are. On
        // success the corners go in clockwise order from the top-left: left-top, right-top,
        // right-bottom, left-bottom.
        HIAIDocSDK.getInstance().inputDoc(mBitmap, new HIAIDocSDK.OnDocResultListener() {
            @Override
            public void result(boolean state, String path, DocPointBean bean, Bitmap bitmap) {
                if (!state) {
                    return;
                }
                Point[] points = new Point[4];
                points[0] = new Point(bean.getLeftTopX(), bean.getLeftTopY());
                points[1] = new Point(bean.getRightTopX(), bean.getRightTopY());
                points[2] = new Point(bean.getRightBottomX(), bean.getRightBottomY());
                points[3] = new Point(bean.getLeftBottomX(), bean.getLeftBottomY());
                mIvCrop.setCropPoints(points);
            }
        });
    }

    private void initView() {
        mIvCrop = (CropImageView) findViewById(R.id.iv_crop);
        mBtnCancel = (TextView) findViewById(R.id.btn_cancel);
        mBtnDone = (TextView) findViewById(R.id.btn_done);
        mBtnCancel.setOnClickListener(this);
        mBtnDone.setOnClickListener(this);


        mBtnAuto = (TextView) findViewById(R.id.btn_auto);
        mBtnReset = (TextView) findViewById(R.id.btn_reset);
        mBtnAuto.setOnClickListener(this);
        mBtnReset.setOnClickListener(this);


        mBtnRotateLeft = (TextView) findViewById(R.id.btn_rotate_left);
        mBtnRotateRight = (TextView) findViewById(R.id.btn_rotate_right);
        mBtnRotateLeft.setOnClickListener(this);
        mBtnRotateRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {//取消
            finish();
        } else if (id == R.id.btn_rotate_left) {//左旋
            // mRotation is not wrapped. Two left turns give -180 and five right turns give 450.
            // Here only the view is turned on screen; the bitmap itself is rotated on Done.
            mRotation -= 90;
            mIvCrop.setRotation(mRotation);
        } else if (id == R.id.btn_rotate_right) {//右旋
            mRotation += 90;
            mIvCrop.setRotation(mRotation);
        } else if (id == R.id.btn_auto) {//自动
            autoCropMethod();
        } else if (id == R.id.btn_reset) {//重置
            resetCropPoints();
        } else if (id == R.id.btn_done) {//完成
            // The crop is taken from the unrotated image, and the on-screen angle is then applied
            // to the cropped bitmap. For example, -90 turns a 400x300 crop into a 300x400 bitmap.
            Bitmap cropped = mIvCrop.crop();
            cropped = rotateBitMap(cropped, (int) mRotation);

            String path = saveBitmapToApp(cropped);
            if (YYCorrectPhotoSDK.mOnFrameListener != null) {
                // Success means only that saveBitmapToApp returned a non-empty path.
                YYCorrectPhotoSDK.mOnFrameListener.result(!path.isEmpty(), path);
            }
            finish();
        }
    }

    /**
     * 保存到File
     *
     * @param bmp
     */
    public String saveBitmapToApp(Bitmap bmp) {
        // An empty path is the failure value. Any exception during file creation, encoding or
        // writing is printed and leaves the path empty.
        String path = "";
        try {
            String id = createID();
            // The file is named by createID, has no extension, and sits directly in the app's
            // private files directory.
            File file = new File(getFilesDir(), id);
            if (!file.exists()) {
                File parent = new File(file.getParent());
                parent.mkdirs();
                file.createNewFile();
            }


            //2进制流
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            InputStream is = new ByteArrayInputStream(bytes);

            // The encoded bytes are copied in 10-byte chunks into a second buffer, then written to
            // the file in one call. The stream is closed even if the write throws.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                byte[] buf = new byte[10];
                int len;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while ((len = is.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }
                fos.write(baos.toByteArray());

                baos.close();
                is.close();
                fos.flush();
            }

            path = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public static String createID() {
        int maxNum = 9999;
        int minNum = 1000;
        Random rand = new Random();
        // nextInt(9999) yields 0..9998, and the modulo by 9000 plus 1000 maps that into
        // 1000..9999. For example, 9500 becomes 500 and then 1500, and 42 becomes 1042. The suffix
        // therefore always has four digits after the 14-digit timestamp.
        int number = rand.nextInt(maxNum);
        number = number % (maxNum - minNum + 1) + minNum;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = format.format(new Date(System.currentTimeMillis()));
        return date + number + "";
    }

    /**
     * Accumulated rotation in degrees, shared by the two rotate buttons, Reset and Done.
     */
    private float mRotation;

    private void resetCropPoints() {
        mRotation = 0;
        mIvCrop.setRotation(0);
        Point[] points = new Point[4];
        for (int i = 0; i < 4; i++) {
            // Restores the corners captured after layout, which is the full-image crop, not the
            // automatically detected corners.
            points[i] = new Point(mPointsSrc[i].x, mPointsSrc[i].y);
        }
        mIvCrop.setCropPoints(points);
    }


    public static Bitmap rotateBitMap(Bitmap bitmap, int rotate) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix mtx = new Matrix();
        // Accepts any multiple of 90, including negative values and values above 360. With filter
        // set to true, the pixels are interpolated, and the output bitmap is sized to the rotated
        // rectangle.
        mtx.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }


}
