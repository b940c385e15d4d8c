/*
 * Tints an image loaded from YYChangeColorSDK.mImgPath by shifting each pixel's hue toward a
 * chosen color, with a strength set by the seek bar. On done it hands the result back through the
 * SDK's static listener. Each color pick or seek-bar change reruns changeColor, which always
 * starts from the untinted mBitmap, so tints replace each other instead of stacking. hueOverlay
 * converts each pixel to HSV with rgb2hsv, moves the hue along the shorter arc toward the target
 * and converts back with hsv2rgb, keeping alpha, saturation and value.
 */
package com.brabevel.yychangecolorsdk;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.brabevel.yycolorpickerlibrary.Core.YYColorPickerSDK;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class YYChangeColorActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mIdBack;
    /**
     * 保存
     */
    private ImageView mIdDone;
    private PhotoView mIdYyPhotoview;
    private ImageView mBtColor01;
    private ImageView mBtColor02;
    private ImageView mBtColor03;
    private ImageView mBtColor04;
    private ImageView mBtColor05;
    private ImageView mBtColorMore;
    private ImageView mBtSrc;
    /**
     * 程度
     */
    private SeekBar mIdYySeekbar;
    /**
     * The untinted source image. Every recomputation reads it, and only the source-reset button
     * and onCreate replace it.
     */
    private Bitmap mBitmap;
    private int mProgress;
    /**
     * Until a color is picked this is 0, whose hue is 0, so moving the seek bar first shifts hues
     * toward red.
     */
    private int mNowColor;
    private Bitmap mResultBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);    //全屏
        setContentView(R.layout._yy_activity_light);
        // Strength starts at full (1.0) until the seek bar reports a change.
        mProgress = 100;
        initView();
        // Every progress change recomputes the whole bitmap on the UI thread, so cost grows with
        // the pixel count.
        mIdYySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mProgress = progress;
                changeColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mBitmap = BitmapFactory.decodeFile(YYChangeColorSDK.mImgPath);
        mIdYyPhotoview.setImageBitmap(mBitmap);
    }

    private void initView() {
        mIdBack = (ImageView) findViewById(R.id.id_back);
        mIdDone = (ImageView) findViewById(R.id.id_done);
        mIdYyPhotoview = (PhotoView) findViewById(R.id.id_yy_photoview);
        mBtColor01 = (ImageView) findViewById(R.id.bt_color01);
        mBtColor02 = (ImageView) findViewById(R.id.bt_color02);
        mBtColor03 = (ImageView) findViewById(R.id.bt_color03);
        mBtColor04 = (ImageView) findViewById(R.id.bt_color04);
        mBtColor05 = (ImageView) findViewById(R.id.bt_color05);
        mBtColorMore = (ImageView) findViewById(R.id.bt_color_more);
        mIdBack.setOnClickListener(this);
        mIdDone.setOnClickListener(this);
        mBtColor01.setOnClickListener(this);
        mBtColor02.setOnClickListener(this);
        mBtColor03.setOnClickListener(this);
        mBtColor04.setOnClickListener(this);
        mBtColor05.setOnClickListener(this);
        mBtColorMore.setOnClickListener(this);
        mBtSrc = (ImageView) findViewById(R.id.bt_src);
        mBtSrc.setOnClickListener(this);
        mIdYySeekbar = (SeekBar) findViewById(R.id.id_yy_seekbar);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_back) {
            finish();
        } else if (id == R.id.id_done) {
            // Done always reports success: it returns the tinted image if one was made, otherwise
            // the untinted source.
            if (YYChangeColorSDK.mOnColorChangedListener != null) {
                if (mResultBitmap != null) {
                    YYChangeColorSDK.mOnColorChangedListener.onColorChanged(true, mResultBitmap);
                } else {
                    YYChangeColorSDK.mOnColorChangedListener.onColorChanged(true, mBitmap);
                }
            }
            finish();
        } else if (id == R.id.bt_src) {
            // Reset reloads the source from disk and points mResultBitmap at it, so pressing done
            // next returns the original image.
            mBitmap = BitmapFactory.decodeFile(YYChangeColorSDK.mImgPath);
            mResultBitmap = mBitmap;
            mIdYyPhotoview.setImageBitmap(mBitmap);
        } else if (id == R.id.bt_color01) {
            mNowColor = getResources().getColor(R.color.sc01);
            changeColor();

        } else if (id == R.id.bt_color02) {
            mNowColor = getResources().getColor(R.color.sc02);
            changeColor();

        } else if (id == R.id.bt_color03) {
            mNowColor = getResources().getColor(R.color.sc03);
            changeColor();

        } else if (id == R.id.bt_color04) {
            mNowColor = getResources().getColor(R.color.sc04);
            changeColor();

        } else if (id == R.id.bt_color05) {
            mNowColor = getResources().getColor(R.color.sc05);
            changeColor();

        } else if (id == R.id.bt_color_more) {
            // The picker opens preset to the current color, and its result goes through the same
            // recompute path as the preset buttons.
            YYColorPickerSDK.getInstance().choseColor(YYChangeColorActivity.this, mNowColor, true, new YYColorPickerSDK.OnColorListener() {
                @Override
                public void result(int color, String colorHex) {
                    mNowColor = color;
                    changeColor();
                }
            });
        }

    }

    private void changeColor() {
        // Formatting with US symbols keeps '.' as the decimal separator so Float.parseFloat can
        // read the text back in any device locale.
        DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
        // Strength is rounded to one decimal, so it moves in 0.1 steps; for example, progress 47
        // gives 0.47, which formats as "0.5" and becomes 0.5.
        float f = Float.parseFloat(df.format(mProgress / 100f));
        mResultBitmap = hueOverlay(mBitmap, mNowColor, f);
        mIdYyPhotoview.setImageBitmap(mResultBitmap);
    }

    /**
     * 色调叠加
     */
    public static Bitmap hueOverlay(Bitmap bitmap, int overlayColor, float overlayAlpha) {
        int bitmapWidth;
        int bitmapHeight;
        Bitmap hueBitmap, resBitmap;
        // Pixels are read from an ARGB_8888 version of the input. The input itself is never
        // written, because results go into the new resBitmap.
        if (bitmap.getConfig() != Config.ARGB_8888) {
            hueBitmap = bitmap.copy(Config.ARGB_8888, true);
        } else {
            hueBitmap = bitmap;
        }
        bitmapWidth = hueBitmap.getWidth();
        bitmapHeight = hueBitmap.getHeight();
        resBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Config.ARGB_8888);
        int size = bitmapWidth * bitmapHeight;
        int[] pixels = new int[size];
        hueBitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        // 获得纯色色调
        float[] overlayHSV = new float[3];
        Color.colorToHSV(overlayColor, overlayHSV);
        for (int i = 0; i < pixels.length; i++) {
            // Fully transparent pixels keep their original value in the array and are written to
            // the result unchanged.
            int alpha = (pixels[i] >>> 24) & 0xFF;
            if (alpha == 0) {
                continue;
            }
            int R, G, B;
            R = (pixels[i] >> 16) & 0xFF;
            G = (pixels[i] >> 8) & 0xFF;
            B = pixels[i] & 0xFF;
            float[] HSV = new float[3];
            rgb2hsv(R, G, B, HSV);
            // 跳过亮度接近最大值的像素
            if (HSV[2] >= 1-0.001) {
                continue;
            }
            // Wrapping delta into [-180,180] makes the hue take the shorter way round the circle;
            // for example, target 350 and pixel 10 give delta 340, then -20, and strength 0.5
            // moves the hue to 0.
            float delta = overlayHSV[0] - HSV[0];
            if (delta > 180) {
                delta = delta - 360;
            }
            if (delta < -180) {
                delta = delta + 360;
            }
            HSV[0] += delta * overlayAlpha;
            // 控制色调值，使其归一化
            if (HSV[0] < 0) {
                HSV[0] += 360;
            }
            if (HSV[0] >= 360) {
                HSV[0] -= 360;
            }
            // The original alpha is put back in the top byte, and the mask drops anything above
            // the 24 colour bits.
            int finalColor = (alpha << 24) | (hsv2rgb(HSV[0], HSV[1], HSV[2]) & 0x00FFFFFF);
            pixels[i] = finalColor;
        }
        resBitmap.setPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        return resBitmap;
    }

    /**
     * rgb转hsv hue, saturation, value
     */
    private static void rgb2hsv(int R, int G, int B, float[] HSV) {
        // Channels are scaled to 0..1 first, so value is max and saturation is chroma divided by
        // max (0 for black).
        float r = R / 255f;
        float g = G / 255f;
        float b = B / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float delta = max - min;
        HSV[2] = max;
        HSV[1] = (max == 0) ? 0 : (delta / max);
        if (delta == 0) {
            HSV[0] = 0;
        } else {
            if (max == r) {
                // In the red sector the result can be negative; for example, (255,0,128) gives
                // about -0.502, times 60 is about -30.1, and the wrap below turns it into about
                // 329.9.
                HSV[0] = ((g - b) / delta) % 6;
            } else if (max == g) {
                HSV[0] = (b - r) / delta + 2;
            } else {
                HSV[0] = (r - g) / delta + 4;
            }
        }
        // The sector value is in sixths of the circle, so multiplying by 60 gives degrees; grey
        // pixels (delta 0) get hue 0.
        HSV[0] *= 60;
        if (HSV[0] < 0) {
            HSV[0] += 360;
        }
    }

    /**
     * hsv转rgb
     */
    private static int hsv2rgb(float h, float s, float v) {
        float r, g, b;
        //分割大区间（色相）
        float c = v * s;
        float x = c * (1 - Math.abs((h / 60f) % 2 - 1));
        float m = v - c;
        // The hue must be in [0,360); anything at or above 300 falls into the last sector.
        if (h < 60) {
            r = c;
            g = x;
            b = 0;
        } else if (h < 120) {
            r = x;
            g = c;
            b = 0;
        } else if (h < 180) {
            r = 0;
            g = c;
            b = x;
        } else if (h < 240) {
            r = 0;
            g = x;
            b = c;
        } else if (h < 300) {
            r = x;
            g = 0;
            b = c;
        } else {
            r = c;
            g = 0;
            b = x;
        }
        // Casting truncates, so channels can come out one lower than the original; for example,
        // h=30, s=1, v=1 gives (255,127,0), because 127.5 is cut to 127.
        int R = (int) ((r + m) * 255);
        int G = (int) ((g + m) * 255);
        int B = (int) ((b + m) * 255);
        return (R << 16) | (G << 8) | B;
    }

}
