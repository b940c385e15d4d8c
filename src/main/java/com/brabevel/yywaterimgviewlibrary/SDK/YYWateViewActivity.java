/*
 * Draws a text watermark over the bitmap held in YYWaterViewSDK.mBitmap and lets the user edit its
 * text, rotation, size, opacity and color, then saves the composed view as a JPEG. Each control
 * writes its value through YYWaterViewSDK's setters and then calls showText. showText reads every
 * value back and rebuilds the watermark drawable, so what is drawn always comes from the stored
 * settings. onResume pushes the stored values into the controls. Saving renders mIdSaveLayout to a
 * bitmap, writes it to the app's files directory, and hands the decoded file to the mark listener
 * before closing.
 */
package com.brabevel.yywaterimgviewlibrary.SDK;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brabevel.yycolorpickerlibrary.Core.YYColorPickerSDK;
import com.brabevel.yyviewsdklibrary.View.MyEditView;
import com.brabevel.yywaterimgviewlibrary.Core.MyZoomLayout;
import com.brabevel.yywaterimgviewlibrary.Core.StateBarUtil;
import com.brabevel.yywaterimgviewlibrary.Core.YYWaterMarkBg;
import com.brabevel.yywaterimgviewlibrary.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class YYWateViewActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "ToolWebToPngActivity";
    private ImageView mIdImg;
    private TextView mIdText;
    private ImageView mIdClose;
    private ImageView mIdSave;
    private RelativeLayout mIdSaveLayout;
    private MyEditView mIdEditView;
    private SeekBar mIdSeekbarRotate;
    private SeekBar mIdSeekbarSize;
    private SeekBar mIdSeekbarAlpha;
    private View mIdViewColor;
    private LinearLayout mIdSettingLayout;
    private MyZoomLayout mIdZoomLayout;
    private LinearLayout mIdRemain;
    /**
     * Drawable built most recently by showText. A color-picker result changes this drawable in
     * place instead of building a new one.
     */
    private YYWaterMarkBg mWaterMarkBg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout._water_imigtool_png);
        StateBarUtil.immersive(this);
        initView();
        StateBarUtil.setPadding(this, mIdRemain);
        mIdImg.setImageBitmap(YYWaterViewSDK.mBitmap);

        //设置水印文字
        mIdEditView.setOnTextChangeListener(new MyEditView.OnTextChangeListener() {
            @Override
            public void change(String str) {
                // Empty text is not stored, so clearing the field keeps the last non-empty text on
                // the watermark.
                if (TextUtils.isEmpty(str)) {
                    return;
                }
                //不为空
                YYWaterViewSDK.setWaterText(YYWateViewActivity.this, str);
                showText();
            }

            @Override
            public void onclick(String str) {

            }
        });

        //旋转
        mIdSeekbarRotate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Each progress change stores the value and redraws at once. This includes
                // programmatic changes from onResume whenever the value differs from the current
                // progress.
                YYWaterViewSDK.setWaterDegree(YYWateViewActivity.this, i);
                showText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //尺寸
        mIdSeekbarSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                YYWaterViewSDK.setWaterFontSize(YYWateViewActivity.this, i);
                showText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //透明度
        mIdSeekbarAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Alpha is stored as the raw progress value; showText divides it by 100.
                YYWaterViewSDK.setWaterAlpha(YYWateViewActivity.this, i);
                showText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        showText();
    }

    /**
     * Builds a new YYWaterMarkBg on every call from the stored text, degree and font size, sets
     * its color, and attaches it as mIdText's background.
     */
    private void showText() {
        List<String> list = new ArrayList<>();
        list.add(YYWaterViewSDK.getWaterText(this));
        mWaterMarkBg =
                new YYWaterMarkBg(this, list,
                        YYWaterViewSDK.getWaterDegree(this),
                        YYWaterViewSDK.getWaterFontSize(this));
        mWaterMarkBg.setFontColor(YYWaterViewSDK.getWaterColor(this));
        mIdText.setBackgroundDrawable(mWaterMarkBg);
        int alpha = YYWaterViewSDK.getWaterAlpha(this);
        // The stored alpha acts as a percentage: 60 becomes 0.6, 0 is fully transparent and 100
        // fully opaque. It applies to the whole mIdText view, not only to the drawable.
        float fAlpha = alpha / 100.0f;
        mIdText.setAlpha(fAlpha);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the stored settings into the text field, sliders and color swatch, so the controls
        // match the watermark that showText drew.
        mIdEditView.setText(YYWaterViewSDK.getWaterText(this));
        mIdSeekbarRotate.setProgress(YYWaterViewSDK.getWaterDegree(this));
        mIdSeekbarSize.setProgress(YYWaterViewSDK.getWaterFontSize(this));
        mIdSeekbarAlpha.setProgress(YYWaterViewSDK.getWaterAlpha(this));
        mIdViewColor.setBackgroundColor(YYWaterViewSDK.getWaterColor(this));
    }


    /**
     * Measures the view at exactly its current width and height, lays it out at the origin, and
     * draws it into a new ARGB_8888 bitmap. The view must already have a non-zero size, because
     * Bitmap.createBitmap rejects zero dimensions.
     */
    public static Bitmap viewToBitmap(View addViewContent) {
        addViewContent.measure(View.MeasureSpec.makeMeasureSpec(addViewContent.getWidth(), View
                .MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(addViewContent.getHeight(), View.MeasureSpec
                        .EXACTLY));
        addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(), addViewContent
                .getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(addViewContent.getWidth(), addViewContent.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        addViewContent.draw(c);
        return bitmap;
    }

    /**
     * Returns the view's drawing cache after building it; that bitmap belongs to the view's cache,
     * not to a separate copy.
     */
    public static Bitmap viewToBitmap00(View view) {
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    private void initView() {
        mIdImg = (ImageView) findViewById(R.id.id_img);
        mIdText = (TextView) findViewById(R.id.id_text);
        mIdSaveLayout = (RelativeLayout) findViewById(R.id.id_save_layout);
        mIdEditView = (MyEditView) findViewById(R.id.id_edit_view);
        mIdSeekbarRotate = (SeekBar) findViewById(R.id.id_seekbar_rotate);
        mIdSeekbarSize = (SeekBar) findViewById(R.id.id_seekbar_size);
        mIdSeekbarAlpha = (SeekBar) findViewById(R.id.id_seekbar_alpha);
        mIdViewColor = findViewById(R.id.id_view_color);
        mIdSettingLayout = (LinearLayout) findViewById(R.id.id_setting_layout);
        mIdViewColor.setOnClickListener(this);
        mIdClose = (ImageView) findViewById(R.id.id_close);
        mIdSave = (ImageView) findViewById(R.id.id_save);
        mIdZoomLayout = (MyZoomLayout) findViewById(R.id.id_zoom_layout);
        mIdClose.setOnClickListener(this);
        mIdSave.setOnClickListener(this);
        //状态栏适配
        mIdRemain = (LinearLayout) findViewById(R.id.id_remain);
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.id_view_color) {
            // The picker opens with red as its starting color. The chosen color is stored, shown
            // on the swatch, and applied to the existing mWaterMarkBg, which showText already
            // created at the end of onCreate.
            YYColorPickerSDK.getInstance().choseColor(this, Color.RED, true, new YYColorPickerSDK.OnColorListener() {
                @Override
                public void result(int color, String hexVal) {
                    YYWaterViewSDK.setWaterColor(YYWateViewActivity.this, color);
                    mIdViewColor.setBackgroundColor(color);
                    mWaterMarkBg.setFontColor(color);
                    mIdText.setBackgroundDrawable(mWaterMarkBg);
                }
            });


        } else if (i == R.id.id_close) {
            finish();
        } else if (i == R.id.id_save) {
            // The saved image is what mIdSaveLayout shows at its on-screen size, so the output
            // resolution follows the view, not the source bitmap.
            Bitmap addViewBitmap = viewToBitmap(mIdSaveLayout);
            // The name is the current time to the second as 14 digits. Two saves in the same
            // second get the same name, and the later write replaces the earlier file.
            String id = createID();
            String entityPath = saveBitmapToAPPFile(addViewBitmap, id);
            if (YYWaterViewSDK.mOnMarkListener != null) {
                // The listener gets a bitmap decoded back from the saved file. If saving failed,
                // the path is empty, the state is false, and decoding yields null.
                YYWaterViewSDK.mOnMarkListener.result(!TextUtils.isEmpty(entityPath), BitmapFactory.decodeFile(entityPath));
            }
            finish();
        }
    }

    public static String createID() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(new Date(System.currentTimeMillis()));
    }

    public String saveBitmapToAPPFile(Bitmap bmp, String id) {
        String path = "";
        try {
            //2进制流
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // JPEG has no alpha channel, so transparent pixels from the ARGB_8888 capture are not
            // kept.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            InputStream is = new ByteArrayInputStream(bytes);
            // The ".jpg" extension is added here, so id must be a bare name.
            File file = new File(YYWateViewActivity.this.getFilesDir(), id + ".jpg");
            if (!file.exists()) {
                File parent = new File(file.getParent());
                parent.mkdirs();
                file.createNewFile();
            }
            // The bytes pass through a 10-byte buffer into a second in-memory buffer and are
            // written in one call. The stream is closed even if the write throws, and the
            // exception then leaves the path empty.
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
            // The path is set only after the write has finished; callers read the empty default as
            // failure.
            path = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }


}
