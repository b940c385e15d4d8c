/*
 * Lets the user lay a repeated text watermark over an image given by the intent extra "imgPath",
 * adjust text, rotation, font size, opacity and colour, and export the combined view as a PNG.
 * Every control change is first stored through DataUtil, and showText then redraws the overlay
 * from those stored values. onResume copies the stored values back into the controls. Saving
 * captures the layout holding image and overlay, writes it under external storage, adds a history
 * record and opens HistoryActivity before closing.
 */
package com.alvenor.mlwaterimg.ToolDeving;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alvenor.mlwaterimg.AD.ADSDK;
import com.alvenor.mlwaterimg.AD.MyApp;
import com.alvenor.mlwaterimg.Activity.BaseActivity;
import com.alvenor.mlwaterimg.Activity.HistoryActivity;
import com.alvenor.mlwaterimg.Activity.ToolTypeEnum;
import com.alvenor.mlwaterimg.Activity.ToolWaterMarkBg;
import com.alvenor.mlwaterimg.Bean.HistoryBean;
import com.alvenor.mlwaterimg.Bean.HistoryBeanSqlUtil;
import com.alvenor.mlwaterimg.R;
import com.alvenor.mlwaterimg.Util.DataUtil;
import com.alvenor.mlwaterimg.Util.ImgUtil;
import com.alvenor.mlwaterimg.Util.TimeUtils;
import com.brabevel.yycolorpickerlibrary.Core.YYColorPickerSDK;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.LoadingDialog;
import com.brabevel.yyviewsdklibrary.View.MyEditView;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ToolWate002 extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ToolWebToPngActivity";
    TitleBarView mIdTitleBar;
    TextView mIdSetting;
    ImageView mIdImg;
    TextView mIdText;
    RelativeLayout mIdSaveLayout;
    MyEditView mIdEditView;
    SeekBar mIdSeekbarRotate;
    SeekBar mIdSeekbarSize;
    SeekBar mIdSeekbarAlpha;
    View mIdViewColor;
    LinearLayout mIdSettingLayout;
    private String mImgPath;
    private ToolWaterMarkBg mWaterMarkBg;

    /**
     * initView has to come first; setTitle and the listeners set up below all use the fields it
     * fills in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_tool_make_water_png);
        initView();
        setTitle();

        mImgPath = getIntent().getStringExtra("imgPath");
        // Memory and disk caches are both skipped, so the image is read from mImgPath each time;
        // fitCenter fits it inside the view without cropping.
        RequestOptions requestOptions = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .fitCenter();
        Glide.with(MyApp.getContext()).load(mImgPath).apply(requestOptions).into(mIdImg);


        mIdEditView.setOnTextChangeListener(new MyEditView.OnTextChangeListener() {
            @Override
            public void change(String s) {
                // Empty input is ignored, so clearing the field leaves the previously stored
                // watermark text in place.
                if (!TextUtils.isEmpty(s)) {
                    DataUtil.setWaterText(MyApp.getContext(), s);
                    showText();
                }
            }

            @Override
            public void onclick(String s) {

            }
        });

        // Each seek bar handler saves its progress and then redraws. The setProgress calls in
        // onResume also trigger these handlers when the value changes, and they write the same
        // stored value back.
        mIdSeekbarRotate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                DataUtil.setWaterDegree(MyApp.getContext(), i);
                showText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mIdSeekbarSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                DataUtil.setWaterFontSize(MyApp.getContext(), i);
                showText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        mIdSeekbarAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                DataUtil.setWaterAlpha(MyApp.getContext(), i);
                showText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Creates the initial drawable, so mWaterMarkBg is set before the colour callback in
        // onClick uses it.
        showText();

    }

    /**
     * Rebuilds the overlay from scratch on each call, creating a fresh ToolWaterMarkBg from the
     * stored text, angle, size and colour.
     */
    private void showText() {

        List<String> list = new ArrayList<>();
        list.add(DataUtil.getWaterText(MyApp.getContext()));
        mWaterMarkBg = new ToolWaterMarkBg(ToolWate002.this, list, DataUtil.getWaterDegree(MyApp.getContext()), DataUtil.getWaterFontSize(MyApp.getContext()));
        mWaterMarkBg.setFontColor(DataUtil.getWaterColor(MyApp.getContext()));
        mIdText.setBackgroundDrawable(mWaterMarkBg);

        // The alpha is treated as a percentage. The float cast matters: 30 becomes 0.3f, whereas
        // int division 30 / 100 would give 0.
        int alpha = DataUtil.getWaterAlpha(MyApp.getContext());
        mIdText.setAlpha((float) alpha / 100);
    }

    /**
     * Brings every control back in line with the stored settings. ToolWate001 shares these same
     * DataUtil values, so edits made on either screen appear on both.
     */
    @Override
    public void onResume() {
        super.onResume();
        mIdEditView.setText(DataUtil.getWaterText(MyApp.getContext()));
        mIdSeekbarRotate.setProgress(DataUtil.getWaterDegree(MyApp.getContext()));
        mIdSeekbarSize.setProgress(DataUtil.getWaterFontSize(MyApp.getContext()));
        mIdSeekbarAlpha.setProgress(DataUtil.getWaterAlpha(MyApp.getContext()));
        mIdViewColor.setBackgroundColor(DataUtil.getWaterColor(MyApp.getContext()));

    }

    private void setTitle() {

        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }

            // The captured layout contains the image and the overlay, so the export matches the
            // preview shown on screen.
            @Override
            public void onMenuClick(View v) {
                saveBitmap(viewToBitmap(mIdSaveLayout));
            }

            @Override
            public void onTitleClick(View v) {

            }
        });
    }

    /**
     * Both the success path and the exception path close the loading dialog. Only success leaves
     * the screen.
     */
    private void saveBitmap(Bitmap bitmap) {
        LoadingDialog.show(ToolWate002.this, LoadingDialog.DialogType.CENTER, true, "");

        try {
            // The target folder is named by ADSDK.appFlag under the external storage root; mkdirs
            // also creates any missing parent directories.
            File filedir = new File(Environment.getExternalStorageDirectory() + "/" + ADSDK.appFlag);
            if (!filedir.exists()) {
                filedir.mkdirs();
            }

            // A source file called beach.jpeg gives the base name beach, so the output is the
            // fixed prefix followed by beach.png.
            String imgFileName = getFileName(new File(mImgPath));
            File file = new File(Environment.getExternalStorageDirectory() + "/" + ADSDK.appFlag, "水印_" + imgFileName + ".png");
            // If a file of that name already exists, it is reused and written to again instead of
            // being created anew.
            if (!file.exists()) {
                File dirFile = new File(file.getParent());
                dirFile.mkdirs();
                file.createNewFile();
            }
            String path = file.getAbsolutePath();
            ImgUtil.saveBitmapToFile(bitmap, file);


            // The record fields are a null first field, the saved path with the Water type name
            // appended, the type name, the path, two empty strings and the current time.
            HistoryBeanSqlUtil.getInstance().add(
                    new HistoryBean(null,
                            path + ToolTypeEnum.Water.toString()
                            , ToolTypeEnum.Water.toString()
                            , path
                            , ""
                            , ""
                            , TimeUtils.getCurrentTime()));


            LoadingDialog.hidden();

            // Finishing after starting HistoryActivity removes the editor from the back stack.
            Intent intent = new Intent(ToolWate002.this, HistoryActivity.class);
            startActivity(intent);

            finish();
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.hidden();
            ToastUtil.err("保存失败！");
        }

    }

    /**
     * Only the text after the last dot is removed: x.tar.gz gives x.tar, and a name starting with
     * its only dot gives an empty string.
     */
    public String getFileName(File f) {
        String fileName = f.getName();
        int dotIndex = fileName.lastIndexOf(".");
        // Names without an extension are returned unchanged
        if (dotIndex < 0) {
            return fileName;
        }
        return fileName.substring(0, dotIndex);
    }

    /**
     * Returns the bitmap held in the view's drawing cache, so it shows the view as drawn when the
     * save was requested.
     */
    public static Bitmap viewToBitmap(View view) {
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    private void initView() {
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mIdSetting = findViewById(R.id.id_setting);
        mIdImg = findViewById(R.id.id_img);
        mIdText = findViewById(R.id.id_text);
        mIdSaveLayout = findViewById(R.id.id_save_layout);
        mIdEditView = findViewById(R.id.id_edit_view);
        mIdSeekbarRotate = findViewById(R.id.id_seekbar_rotate);
        mIdSeekbarSize = findViewById(R.id.id_seekbar_size);
        mIdSeekbarAlpha = findViewById(R.id.id_seekbar_alpha);
        mIdViewColor = findViewById(R.id.id_view_color);
        mIdSettingLayout = findViewById(R.id.id_setting_layout);


        // Only the settings toggle and the colour swatch are routed to onClick.
        mIdSetting.setOnClickListener(this);
        mIdViewColor.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.id_setting:
                // Switches the settings panel between VISIBLE and GONE; GONE also frees its space
                // in the layout.
                if (mIdSettingLayout.getVisibility() == View.VISIBLE) {
                    mIdSettingLayout.setVisibility(View.GONE);
                } else {
                    mIdSettingLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.id_view_color:

                // The picker starts from red. The chosen colour is saved, painted on the swatch
                // and applied to the current drawable, which is set as the background again so the
                // preview updates.
                YYColorPickerSDK.getInstance().choseColor(ToolWate002.this, Color.RED, true, new YYColorPickerSDK.OnColorListener() {
                    @Override
                    public void result(int color, String hexCode) {
                        DataUtil.setWaterColor(MyApp.getContext(), color);

                        mIdViewColor.setBackgroundColor(color);
                        mWaterMarkBg.setFontColor(color);
                        mIdText.setBackgroundDrawable(mWaterMarkBg);
                    }
                });
                break;
        }
    }
}
