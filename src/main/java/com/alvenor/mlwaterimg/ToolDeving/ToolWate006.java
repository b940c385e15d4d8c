/*
 * Offers an editor for a text watermark on an image whose path arrives in the "imgPath" intent
 * extra, with controls for text, rotation, font size, opacity and colour, and saves what is on
 * screen as a PNG. Every control change is stored through DataUtil, and showText then rebuilds the
 * ToolWaterMarkBg drawable from those stored values and sets it behind mIdText. onResume pushes
 * the stored values back into the widgets. The title-bar menu captures mIdSaveLayout, writes it
 * under the app's folder on external storage, records a history entry and opens HistoryActivity.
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

public class ToolWate006 extends BaseActivity implements View.OnClickListener {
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
     * Created again by each showText call; the colour callback updates whichever instance showText
     * made last.
     */
    private ToolWaterMarkBg mWaterMarkBg;

    /**
     * Path of the source image from the intent; saveBitmap builds the output file name from it.
     */
    private String mImgPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView can find its views, and setTitle and the
        // listeners below rely on the fields initView assigns.
        setContentView(R.layout.tool_tool_make_water_png);
        initView();
        setTitle();
        mImgPath = getIntent().getStringExtra("imgPath");

        // Memory cache and disk cache are both skipped, so the image is loaded fresh from the path
        // each time; fitCenter fits it inside mIdImg without changing its aspect ratio.
        Glide.with(MyApp.getContext())
                .load(mImgPath)
                .apply(new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .fitCenter())
                .into(mIdImg);

        mIdEditView.setOnTextChangeListener(new MyEditView.OnTextChangeListener() {
            @Override
            public void change(String content) {
                // An empty field is ignored, so deleting all the text leaves the previous
                // watermark both in DataUtil and on the preview.
                if (!TextUtils.isEmpty(content)) {
                    DataUtil.setWaterText(MyApp.getContext(), content);
                    showText();
                }
            }

            @Override
            public void onclick(String content) {
            }
        });

        // Each seek bar stores its raw progress and then redraws with showText. Because fromUser
        // is not checked, changes made by onResume's setProgress calls go through here too and
        // store the same value again.
        mIdSeekbarRotate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
                // Saved as an integer; showText turns it into a view alpha by dividing by 100.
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

        showText();
    }

    /**
     * Makes a brand-new drawable from the stored text, degree, font size and colour each time
     * rather than changing the old one, so this one method brings any setting change to the
     * preview.
     */
    private void showText() {
        List<String> data = new ArrayList<>();
        data.add(DataUtil.getWaterText(MyApp.getContext()));
        mWaterMarkBg = new ToolWaterMarkBg(this, data, DataUtil.getWaterDegree(MyApp.getContext()), DataUtil.getWaterFontSize(MyApp.getContext()));
        mWaterMarkBg.setFontColor(DataUtil.getWaterColor(MyApp.getContext()));
        mIdText.setBackgroundDrawable(mWaterMarkBg);

        // Alpha goes on the mIdText view as a whole, not on the drawable: a stored 75 becomes 75 /
        // 100.0f = 0.75f.
        int alpha = DataUtil.getWaterAlpha(MyApp.getContext());
        mIdText.setAlpha(alpha/100.0f);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When setProgress actually changes a seek bar, its listener runs, rewrites DataUtil with
        // the same value and redraws.
        mIdEditView.setText(DataUtil.getWaterText(MyApp.getContext()));
        mIdSeekbarRotate.setProgress(DataUtil.getWaterDegree(MyApp.getContext()));
        mIdSeekbarSize.setProgress(DataUtil.getWaterFontSize(MyApp.getContext()));
        mIdSeekbarAlpha.setProgress(DataUtil.getWaterAlpha(MyApp.getContext()));
        // Besides the picker callback, this is the only place that paints the colour swatch.
        mIdViewColor.setBackgroundColor(DataUtil.getWaterColor(MyApp.getContext()));

    }

    private void setTitle() {
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onMenuClick(View view) {
                // Takes a snapshot of mIdSaveLayout as it is now drawn and saves it right away on
                // the UI thread.
                saveBitmap(viewToBitmap(mIdSaveLayout));
            }

            @Override
            public void onTitleClick(View view) {

            }
        });
    }

    /**
     * Steps run in this order: loading dialog, output folder, file name from mImgPath, bitmap
     * write, history record, then HistoryActivity. Any exception in them goes to the catch below,
     * which hides the dialog and shows an error toast, and the editor stays open.
     */
    private void saveBitmap(Bitmap bitmap) {
        LoadingDialog.show(this, LoadingDialog.DialogType.CENTER, true, "");
        try {
            File folderFile = new File(Environment.getExternalStorageDirectory() + "/" + ADSDK.appFlag);
            if (!folderFile.exists()) {
                folderFile.mkdirs();
            }

            String name = getFileName(new File(mImgPath));

            // Only the source's base name shapes the output name: holiday.png becomes
            // 水印_holiday.png, and every source with base name holiday shares that path.
            File file = new File(Environment.getExternalStorageDirectory() + "/" + ADSDK.appFlag, "水印_" + name + ".png");
            if (!file.exists()) {
                // The parent here is the same folder created above, so this call matters only when
                // that first mkdirs did not leave it in place.
                new File(file.getParent()).mkdirs();
                file.createNewFile();
            }

            String path = file.getAbsolutePath();

            ImgUtil.saveBitmapToFile(bitmap, file);

            // Reached only if ImgUtil.saveBitmapToFile did not throw, so a failed save adds no
            // record; the second argument is the absolute path followed by the tool type name.
            HistoryBeanSqlUtil.getInstance().add(new HistoryBean(null,
                    path + ToolTypeEnum.Water.toString(),
                    ToolTypeEnum.Water.toString(),
                    path,
                    "",
                    "",
                    TimeUtils.getCurrentTime()));

            LoadingDialog.hidden();

            startActivity(new Intent(this, HistoryActivity.class));
            // finish follows startActivity so that Back from HistoryActivity does not return to
            // this editor.
            finish();

        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.hidden();
            ToastUtil.err("保存失败！");
        }
    }

    /**
     * Removes only the last extension: scan.tar.gz gives scan.tar, notes gives notes unchanged,
     * and .nomedia gives an empty string because its dot index is 0, not negative.
     */
    public String getFileName(File file) {
        String name = file.getName();
        int dotIndex = name.lastIndexOf(".");
        // 没有扩展名时直接返回原名
        if (dotIndex < 0) {
            return name;
        }
        return name.substring(0, dotIndex);
    }

    /**
     * Reads the view's drawing cache, so the result has the view's current laid-out size and drawn
     * content.
     */
    public static Bitmap viewToBitmap(View view) {
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Its last two lines send clicks on the settings toggle and the colour swatch into onClick.
     */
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

        mIdSetting.setOnClickListener(this);
        mIdViewColor.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the ids registered in initView reach this switch; any other id matches no case and
        // does nothing.
        switch (v.getId()) {

            case R.id.id_setting:
                // Switches the settings panel between VISIBLE and GONE; GONE also gives up its
                // space in the layout.
                if (mIdSettingLayout.getVisibility() == View.VISIBLE) {
                    mIdSettingLayout.setVisibility(View.GONE);
                } else {
                    mIdSettingLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.id_view_color:
                // Color.RED is the colour passed in on every open, not the saved watermark colour.
                YYColorPickerSDK.getInstance().choseColor(this, Color.RED, true, new YYColorPickerSDK.OnColorListener() {
                    @Override
                    public void result(int color, String hexStr) {
                        // 保存颜色
                        DataUtil.setWaterColor(MyApp.getContext(), color);
                        // 设置UI
                        mIdViewColor.setBackgroundColor(color);
                        // Changes the existing drawable instead of calling showText; setting it as
                        // the background again makes mIdText show the new colour, and the alpha
                        // showText applied stays unchanged.
                        mWaterMarkBg.setFontColor(color);
                        mIdText.setBackgroundDrawable(mWaterMarkBg);
                    }
                });
                break;

        }
    }
}
