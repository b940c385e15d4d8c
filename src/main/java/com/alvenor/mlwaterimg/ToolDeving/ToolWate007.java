/*
 * Lets the user overlay a text watermark on the image named by the "imgPath" intent extra, then
 * save the combined picture as a PNG. The text, rotation, font size, alpha and color live in
 * DataUtil, so they persist between visits and are shared with any screen calling the same
 * setters, such as ToolWate008. Every control change writes its value there first, and showText
 * then rebuilds the watermark drawable from the stored values. The title bar's menu action
 * captures mIdSaveLayout as a bitmap, writes it to external storage, adds a history record and
 * opens HistoryActivity.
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

public class ToolWate007 extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ToolWebToPngActivity";

    /**
     * Replaced on every showText call; the color picker callback changes this instance in place,
     * which is safe only because the showText call at the end of onCreate has already created it.
     */
    private ToolWaterMarkBg mWaterMarkBg;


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
     * Used both to load the preview and to build the output file name.
     */
    private String mImgPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_tool_make_water_png);
        // initView must run first, because setTitle and the listener wiring below use the view
        // fields it assigns.
        initView();
        setTitle();



        mImgPath= getIntent().getStringExtra("imgPath");


        // Memory and disk caching are both skipped, so the preview is always decoded fresh from
        // mImgPath.
        Glide.with(MyApp.getContext()).load(mImgPath).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                .fitCenter()).into(mIdImg);

        mIdEditView.setOnTextChangeListener(new MyEditView.OnTextChangeListener() {
            @Override
            public void change(String s) {
                // Empty input is ignored, so clearing the field keeps the last non-empty watermark
                // text stored and shown.
                if(!TextUtils.isEmpty(s)){
                    DataUtil.setWaterText(MyApp.getContext(),s);
                    showText();
                }
            }

            @Override
            public void onclick(String s) {

            }
        });


        mIdSeekbarRotate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Each slider stores its value before calling showText, which reads every setting
                // back from DataUtil, so the preview follows the stored values rather than the
                // widget state.
                DataUtil.setWaterDegree(MyApp.getContext(),i);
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
                DataUtil.setWaterFontSize(MyApp.getContext(),i);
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
                DataUtil.setWaterAlpha(MyApp.getContext(),i);
                showText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Draws the stored settings once at start and creates mWaterMarkBg before any color pick
        // can touch it.
        showText();
    }

    /**
     * Builds a new watermark drawable from the stored text, degree and font size, applies the
     * stored color, and makes it the background of mIdText, which sits over the image.
     */
    private void showText(){
        List<String> stringList=new ArrayList<>();
        stringList.add(DataUtil.getWaterText(MyApp.getContext()));

        mWaterMarkBg= new ToolWaterMarkBg(ToolWate007.this,stringList,DataUtil.getWaterDegree(MyApp.getContext()),
                DataUtil.getWaterFontSize(MyApp.getContext()));

        mWaterMarkBg.setFontColor(DataUtil.getWaterColor(MyApp.getContext()));

        mIdText.setBackgroundDrawable(mWaterMarkBg);

        int w=DataUtil.getWaterAlpha(MyApp.getContext());
        // Stored alpha is read as a percentage: 50 gives a view alpha of 0.5f, 100 gives fully
        // opaque.
        mIdText.setAlpha(w/100.f);



    }


    @Override
    public void onResume() {
        super.onResume();
        // Pushes the stored settings back into the controls; a setProgress that changes a slider's
        // value fires its listener, which stores the same value again and redraws.
        mIdEditView.setText(DataUtil.getWaterText(MyApp.getContext()));
        mIdSeekbarRotate.setProgress(DataUtil.getWaterDegree(MyApp.getContext()));
        mIdSeekbarSize.setProgress(DataUtil.getWaterFontSize(MyApp.getContext()));
        mIdSeekbarAlpha.setProgress(DataUtil.getWaterAlpha(MyApp.getContext()));

        mIdViewColor.setBackgroundColor(DataUtil.getWaterColor(MyApp.getContext()));

    }

    /**
     * 设置标题
     */
    private void setTitle() {
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onMenuClick(View v) {
                // The saved picture is whatever mIdSaveLayout currently draws, that is the image
                // together with the watermark overlay.
                saveBitmap( ToolWate007.viewToBitmap(mIdSaveLayout));
            }

            @Override
            public void onTitleClick(View v) {

            }
        });
    }


    /**
     * Shows a loading dialog, writes the bitmap as a PNG in the external storage folder named by
     * ADSDK.appFlag, records it in history and opens HistoryActivity; any exception hides the
     * dialog, shows an error toast and keeps this screen open.
     */
    private void saveBitmap(Bitmap bitmap){
        LoadingDialog.show(this, LoadingDialog.DialogType.CENTER,true,"");
        try {
            File dirFile = new  File(Environment.getExternalStorageDirectory()+"/"+ ADSDK.appFlag);
            if(!dirFile .exists()){//如果文件夹不存在
                dirFile .mkdirs();//创建文件夹
            }

            // Example: mImgPath "/sdcard/DCIM/photo.jpg" gives "photo", so the output is
            // "水印_photo.png"; a null mImgPath makes the File constructor throw and ends in the
            // failure toast.
            String filename = getFileName(new File(mImgPath));
            File out = new File(Environment.getExternalStorageDirectory()+"/"+ ADSDK.appFlag, "水印_"+ filename + ".png");//创建文件
            // An existing file with the same name is kept, so saving the same source twice targets
            // the same output file.
            if(!out.exists()){//创建文件
                new  File(out.getParent()).mkdirs();
                out.createNewFile();
            }

            // The absolute path is the stored location and, with the Water type name appended, the
            // key of the history record added below.
            String path= out.getAbsolutePath();
            ImgUtil.saveBitmapToFile(bitmap,out);

            //保存到数据库
            HistoryBeanSqlUtil.getInstance().add(new HistoryBean(null,path+ToolTypeEnum.Water.toString(),ToolTypeEnum.Water.toString(),
                    path,"","", TimeUtils.getCurrentTime()));
            LoadingDialog.hidden();
            Intent intent = new Intent(this, HistoryActivity.class);
            startActivity(intent);
            // Finishing removes this editor from the back stack, so leaving HistoryActivity does
            // not return here.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.hidden();
            ToastUtil.err("保存失败！");
        }



    }

    /**
     * Returns the name up to its last dot: "a.b.jpg" gives "a.b". A name with no dot makes
     * substring throw, which saveBitmap then reports as a failed save.
     */
    public String getFileName(File f){
        String name = f.getName();
        return name.substring(0, name.lastIndexOf("."));
    }

    /**
     * Builds the view's drawing cache and returns that bitmap, so the result shows the view as it
     * is currently laid out and drawn.
     */
    public static Bitmap viewToBitmap(View view) {
        view.buildDrawingCache();
        return view.getDrawingCache();
    }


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

        // Only these two views go through onClick; the title bar and sliders have their own
        // listeners.
        mIdSetting.setOnClickListener(this);
        mIdViewColor.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_setting:

                // Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE, so the first
                // tap on a hidden panel shows it.
                if(mIdSettingLayout.getVisibility()==View.VISIBLE){
                    mIdSettingLayout.setVisibility(View.GONE);
                }else{
                    mIdSettingLayout.setVisibility(View.VISIBLE);
                }


                break;
            case R.id.id_view_color:
                // The picker starts from red; the chosen value is stored, shown on the swatch and
                // applied to the existing drawable.
                YYColorPickerSDK.getInstance().choseColor(this, Color.RED,true, new YYColorPickerSDK.OnColorListener() {
                    @Override
                    public void result(int i, String s) {
                        DataUtil.setWaterColor(MyApp.getContext(),i);

                        mIdViewColor.setBackgroundColor(i);
                        mWaterMarkBg.setFontColor(i);

                        // The drawable is assigned again after its color changes so the text view
                        // shows the new color; rotation, size and alpha stay as last built.
                        mIdText.setBackgroundDrawable(mWaterMarkBg);

                    }
                });
                break;
        }
    }
}
