/*
 * Lets the user lay a text watermark over a picture given by the "imgPath" intent extra and export
 * the result as a PNG. Every setting (text, angle, font size, opacity, color) lives in DataUtil.
 * Each control stores its new value and then calls showText, which reads all settings back and
 * builds a fresh overlay drawable. onResume copies the stored values back into the controls. The
 * title bar's menu action captures mIdSaveLayout as a bitmap, writes it to a folder named by
 * ADSDK.appFlag on external storage, adds a history record and opens HistoryActivity.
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

/**
 * 制作水印图片Activity
 */
public class ToolWate004 extends BaseActivity implements View.OnClickListener{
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
    /**
     * Path of the picture being marked, read from the intent; it drives both the Glide load and
     * the output file name.
     */
    private String mImgPath;
    /**
     * Latest overlay built by showText and shown behind mIdText. The color callback writes into
     * this same object, so it relies on showText having run first in onCreate.
     */
    private ToolWaterMarkBg mWaterMarkBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound here first, because setTitle and every listener below read the fields
        // initView assigns.
        setContentView(R.layout.tool_tool_make_water_png);
        initView();
        setTitle();
        Intent intent = getIntent();
        mImgPath = intent.getStringExtra("imgPath");

        // No memory or disk cache is used, so each open decodes the file at mImgPath again;
        // fitCenter fits it inside the ImageView without distortion.
        Glide.with(MyApp.getContext())
                .load(mImgPath)
                .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter())
                .into(mIdImg);

        mIdEditView.setOnTextChangeListener(new MyEditView.OnTextChangeListener() {
            @Override
            public void change(String btn) {

                // Blank text is ignored rather than saved, so the overlay keeps showing the last
                // non-empty text.
                if(!TextUtils.isEmpty(btn)){
                    DataUtil.setWaterText(MyApp.getContext(), btn);

                    showText();
                }
            }

            @Override
            public void onclick(String btn) {

            }
        });
        mIdSeekbarRotate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Storing comes before redrawing because showText takes all its values from
                // DataUtil, not from the SeekBars.
                DataUtil.setWaterDegree(MyApp.getContext(), progress);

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
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DataUtil.setWaterFontSize(MyApp.getContext(), progress);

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
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DataUtil.setWaterAlpha(MyApp.getContext(), progress);
                showText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Initial draw from stored settings, which also creates mWaterMarkBg before the user can
        // open the color picker.
        showText();

    }

    /**
     * Creates a new overlay from the stored text (as a one-item list), angle and font size, sets
     * its font color, installs it as mIdText's background and sets mIdText's alpha from the stored
     * opacity.
     */
    private void showText(){

        List<String> list = new ArrayList<>();
        list.add(DataUtil.getWaterText(MyApp.getContext()));
        mWaterMarkBg = new ToolWaterMarkBg(ToolWate004.this,list,DataUtil.getWaterDegree(MyApp.getContext()),DataUtil.getWaterFontSize(MyApp.getContext()));
        mWaterMarkBg.setFontColor(DataUtil.getWaterColor(MyApp.getContext()));
        mIdText.setBackgroundDrawable(mWaterMarkBg);

        // Stored opacity over 100 becomes the view alpha, for example 80 gives 0.8f; without the
        // float cast the integer division would give 0 for any value under 100.
        int alpha = DataUtil.getWaterAlpha(MyApp.getContext());
        mIdText.setAlpha((float) alpha / 100);
    }

    /**
     * Restores the controls from DataUtil each time the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        mIdEditView.setText(DataUtil.getWaterText(MyApp.getContext()));
        // Changing progress from code may call onProgressChanged with fromUser false, which stores
        // the same value again and redraws the overlay.
        mIdSeekbarRotate.setProgress(DataUtil.getWaterDegree(MyApp.getContext()));
        mIdSeekbarSize.setProgress(DataUtil.getWaterFontSize(MyApp.getContext()));
        mIdSeekbarAlpha.setProgress(DataUtil.getWaterAlpha(MyApp.getContext()));
        mIdViewColor.setBackgroundColor(DataUtil.getWaterColor(MyApp.getContext()));
    }

    /**
     * Back just finishes; the menu item turns mIdSaveLayout's current drawing into a bitmap and
     * passes it to saveBitmap.
     */
    private void setTitle() {

        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onMenuClick(View view) {
                saveBitmap(viewToBitmap(mIdSaveLayout));
            }

            @Override
            public void onTitleClick(View view) {
            }
        });
    }

    /**
     * 保存水印图片到本地
     */
    private void saveBitmap(Bitmap bitmap) {
        // Every path through the try and catch hides the loading dialog; only success leaves this
        // screen.
        LoadingDialog.show(ToolWate004.this, LoadingDialog.DialogType.CENTER,true,"");
        try {
            // Target folder is external storage plus ADSDK.appFlag; mkdirs also creates any
            // missing parents.
            File file = new File(Environment.getExternalStorageDirectory()  + "/" + ADSDK.appFlag);
            if (!file.exists()) {
                file.mkdirs();
            }

            // A missing "imgPath" extra makes new File(null) throw NullPointerException, which is
            // caught below and reported with the failure toast.
            String name = getFileName(new File(mImgPath));
            // Output name is "水印_" + base name + ".png": "trip.jpeg" becomes "水印_trip.png". Repeat
            // saves from one source share this path.
            File filepic = new File(Environment.getExternalStorageDirectory() + "/" + ADSDK.appFlag, "水印_" + name + ".png");
            // An empty file is created when none exists yet; otherwise the existing file is reused
            // as the target.
            if (!filepic.exists()) {
                File file1 = new File(filepic.getParent());
                file1.mkdirs();
                filepic.createNewFile();
            }

            String absolutePath = filepic.getAbsolutePath();

            ImgUtil.saveBitmapToFile(bitmap, filepic);

            // The first field is the absolute path followed by the Water type name; the type name
            // and the path are also stored separately, with the current time from TimeUtils.
            HistoryBean historyBean = new HistoryBean(null,absolutePath + ToolTypeEnum.Water.toString(),
                    ToolTypeEnum.Water.toString(),absolutePath,"","", TimeUtils.getCurrentTime());
            HistoryBeanSqlUtil.getInstance().add(historyBean);

            // After saving, the history screen is opened and this one finished, so it is not left
            // on the back stack.
            LoadingDialog.hidden();
            Intent intent = new Intent(ToolWate004.this , HistoryActivity.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.hidden();
            ToastUtil.err("保存失败！");
        }
    }

    /**
     * Only the text after the last dot is removed: "x.y.png" gives "x.y".
     */
    public String getFileName(File picture) {
        String namestr = picture.getName();
        int dotIndex = namestr.lastIndexOf(".");
        // 无扩展名时保留完整文件名
        if (dotIndex < 0) {
            return namestr;
        }
        return namestr.substring(0, dotIndex);
    }

    /**
     * Returns the view's drawing cache after building it, so the bitmap reflects the view as
     * currently drawn.
     */
    public static Bitmap viewToBitmap(View view) {
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Looks up all view fields; the settings toggle and color swatch share onClick as their
     * listener.
     */
    private void initView() {
        mIdTitleBar = (TitleBarView) findViewById(R.id.id_title_bar);
        mIdSetting = (TextView) findViewById(R.id.id_setting);
        mIdImg = (ImageView) findViewById(R.id.id_img);
        mIdText = (TextView) findViewById(R.id.id_text);
        mIdSaveLayout = (RelativeLayout) findViewById(R.id.id_save_layout);
        mIdEditView = (MyEditView) findViewById(R.id.id_edit_view);
        mIdSeekbarRotate = (SeekBar) findViewById(R.id.id_seekbar_rotate);
        mIdSeekbarSize = (SeekBar) findViewById(R.id.id_seekbar_size);
        mIdSeekbarAlpha = (SeekBar) findViewById(R.id.id_seekbar_alpha);
        mIdViewColor = findViewById(R.id.id_view_color);
        mIdSettingLayout = (LinearLayout) findViewById(R.id.id_setting_layout);

        // 设置点击监听器
        mIdSetting.setOnClickListener(this);
        mIdViewColor.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_setting:
                // A GONE or INVISIBLE panel becomes VISIBLE; a visible one becomes GONE, which
                // also removes its space from the layout.
                if(mIdSettingLayout.getVisibility() == View.VISIBLE) {
                    mIdSettingLayout.setVisibility(View.GONE);
                } else {
                    mIdSettingLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.id_view_color:
                // Color.RED is always passed as the starting color, not the color stored in
                // DataUtil.
                YYColorPickerSDK.getInstance().choseColor(ToolWate004.this, Color.RED, true, new YYColorPickerSDK.OnColorListener() {
                    @Override
                    public void result(int color, String status) {
                        DataUtil.setWaterColor(MyApp.getContext(),color);
                        mIdViewColor.setBackgroundColor(color);
                        // Recolors the current overlay directly rather than rebuilding it through
                        // showText, then assigns it as background again.
                        mWaterMarkBg.setFontColor(color);
                        mIdText.setBackgroundDrawable(mWaterMarkBg);
                    }
                });
                break;
        }
    }
}
