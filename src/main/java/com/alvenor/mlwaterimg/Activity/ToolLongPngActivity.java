/*
 * Lets the user pick photos, preview them in a vertical or horizontal list with an adjustable gap,
 * and merge them into one long PNG. mImgList, mIsVer and mSpacing are shared by the list adapter,
 * the merge and the start button: the list shows and edits them, and the merge reads them.
 * Decoding and merging run on BackgroundExecutor. Saving the file, adding a history row and
 * opening HistoryActivity happen back on the UI thread through runOnUiThread, and the loading
 * dialog is dismissed on both the success and failure paths.
 */
package com.alvenor.mlwaterimg.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvenor.mlwaterimg.AD.ADSDK;
import com.alvenor.mlwaterimg.Bean.HistoryBean;
import com.alvenor.mlwaterimg.Bean.HistoryBeanSqlUtil;
import com.alvenor.mlwaterimg.R;
import com.alvenor.mlwaterimg.Util.ImgUtil;
import com.alvenor.mlwaterimg.Util.TimeUtils;
import com.brabevel.yychosesdk.SDK.YYChoseSDK;
import com.brabevel.yychosesdk.models.album.entity.Photo;
import com.brabevel.yypermissionlibrary.SDK.OnPerListener;
import com.brabevel.yypermissionlibrary.SDK.YYPerUtils;
import com.brabevel.yyviewsdklibrary.Dialog.core.BasePopupView;
import com.brabevel.yyviewsdklibrary.Dialog.util.BackgroundExecutor;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;
import com.brabevel.yyviewsdklibrary.View.roundedimageview.RoundedImageView;
import com.brabevel.yyviewsdklibrary.YYSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ToolLongPngActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ToolLongPngActivity";
    TitleBarView mIdTitleBar;
    ToolHorizontalListView mIdHorListview;
    ListView mIdVerListview;
    SeekBar mIdSeekbar;
    TextView mBtStart;


    /**
     * True means images stack top to bottom and the vertical list is shown; false means side by
     * side. It is set to true in onCreate and flipped by the title bar menu.
     */
    private boolean mIsVer;
    /**
     * Selected photos in display order, which is also the order they are merged in.
     */
    private ArrayList<Photo> mImgList = new ArrayList<>();
    private MyAdapter mMyAdapter;
    /**
     * Gap in pixels used both as the list divider size and between images in the merged bitmap. It
     * is 0 until the seek bar moves.
     */
    private int mSpacing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_tool_make_long_png);

        initView();
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onMenuClick(View v) {
                // The menu label names the current mode. showList then rebuilds the adapter so its
                // item layout matches the new orientation.
                mIsVer = !mIsVer;
                mIdTitleBar.setMenu(mIsVer ? "竖屏" : "横屏");
                mIdVerListview.setVisibility(mIsVer ? View.VISIBLE : View.GONE);
                mIdHorListview.setVisibility(mIsVer ? View.GONE : View.VISIBLE);
                showList();

            }
        });
        // Set after the listeners are registered and before onResume's first showList. onCreate
        // does not change list visibility, so that comes from the layout until the menu is first
        // clicked.
        mIsVer = true;
        mImgList = new ArrayList<>();
        mIdSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Rebuilding on every move keeps the preview dividers equal to the gap the merge
                // will use.
                mSpacing = progress;
                showList();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the activity returns to the front, rebuilding the list from the current
        // mImgList.
        showList();


    }

    /**
     * 将多张图片合并为一张，isVer 为 true 时纵向拼接，否则横向拼接，图片之间留 mSpacing 间距
     */
    public Bitmap mergeBitmapList(final boolean isVer, Bitmap... bitmaps) {
        Bitmap bitmap;
        int width = 0, height = 0;
        // The first pass sizes the canvas. Vertically, height sums each image height plus
        // mSpacing, including one gap after the last image, and width is the widest image. For
        // example, 100x50 and 80x30 with spacing 10 give 100 wide and 50+10+30+10 = 100 high.
        for (Bitmap temp : bitmaps
        ) {
            if (isVer) {
                height += temp.getHeight();
                if (temp.getWidth() > width) {
                    width = temp.getWidth();
                }
                height += mSpacing;
            } else {
                width += temp.getWidth();
                if (temp.getHeight() > height) {
                    height = temp.getHeight();
                }
                width += mSpacing;
            }
        }
        // With no bitmaps, width or height stays 0 and createBitmap throws, which is why onClick
        // refuses an empty list.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect mRect = new Rect(0, 0, width, height);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        // The white fill makes the gaps and the margins beside narrower images white instead of
        // transparent.
        canvas.drawRect(mRect, mPaint);
        int hei = 0, wid = 0;
        for (Bitmap temp2 : bitmaps
        ) {
            if (isVer) {
                // Centres each image across the full width: with width 100 and an 80-wide image, x
                // = (100-80)/2 = 10. The horizontal branch centres vertically the same way.
                wid = (width - temp2.getWidth()) / 2;
                Log.d(TAG, "drawBitmap:" + hei + ":" + height);
                canvas.drawBitmap(temp2, wid, hei, null);
                hei += temp2.getHeight();
                hei += mSpacing;
            } else {
                hei = (height - temp2.getHeight()) / 2;
                canvas.drawBitmap(temp2, wid, hei, null);
                wid += temp2.getWidth();
                wid += mSpacing;
            }

        }
        return bitmap;
    }

    /**
     * A fresh adapter goes to both lists, and only the visible one matters. The item layout
     * follows mIsVer.
     */
    private void showList() {
        mIdHorListview.setDividerWidth(mSpacing);
        mIdVerListview.setDividerHeight(mSpacing);
        MyAdapter adapter = new MyAdapter(mIsVer ? R.layout.tem_long_ver : R.layout.tem_long_hor);
        mIdHorListview.setAdapter(adapter);
        mIdVerListview.setAdapter(adapter);

    }

    /**
     * Shows one row per photo plus a trailing add tile, so getCount is size+1 and an empty list
     * still shows the add tile.
     */
    private class MyAdapter extends BaseAdapter {
        private int mRes = R.layout.tem_long_ver;

        public MyAdapter(int res) {
            mRes = res;
        }

        @Override
        public int getCount() {
            return mImgList.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Inflates a new view on every call and ignores the recycled one, so each row's
            // listeners bind to its current position.
            final View root = View.inflate(ToolLongPngActivity.this, mRes, null);
            RoundedImageView roundedImageView = root.findViewById(R.id.id_img);
            ImageView idAdd = root.findViewById(R.id.id_add);
            ImageView idDel = root.findViewById(R.id.id_del);
            // The position equal to mImgList.size() is the extra add tile.
            if (position != mImgList.size()) {
                Photo photo = mImgList.get(position);
                idDel.setVisibility(View.VISIBLE);
                roundedImageView.setVisibility(View.VISIBLE);
                idAdd.setVisibility(View.GONE);
                idDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes by the position captured at bind time. notifyDataSetChanged then
                        // rebinds the rows so later photos shift down with fresh positions.
                        mImgList.remove(position);
                        MyAdapter.this.notifyDataSetChanged();
                    }
                });
                Glide.with(ToolLongPngActivity.this).load(photo.path).into(roundedImageView);
            } else {
                idDel.setVisibility(View.GONE);
                roundedImageView.setVisibility(View.GONE);
                idAdd.setVisibility(View.VISIBLE);
                idAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Requests storage permission with the shown reason text, and opens the
                        // picker only when every permission is granted.
                        YYPerUtils.sdMIThree(ToolLongPngActivity.this,"本地存储权限申请目的：\n" +
                                "读取本地图片文件、编辑图片、保存图片、分享图片等", new OnPerListener() {
                            @Override
                            public void result(boolean isAllSuccess, String failInfo) {
                                if (isAllSuccess) {
                                    YYChoseSDK.getInstance(ToolLongPngActivity.this).chosePic(false,10,new YYChoseSDK.OnSelectListener() {
                                        @Override
                                        public void onResult(ArrayList<Photo> photos,boolean isOri) {
                                            // New picks are appended after existing ones without
                                            // removing duplicates, so repeated picks add up.
                                            mImgList.addAll(photos);
                                            MyAdapter.this.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                }
                            }
                        });

                    }
                });
            }

            return root;
        }
    }

    private void initView() {
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mIdHorListview = findViewById(R.id.id_hor_listview);
        mIdVerListview = findViewById(R.id.id_ver_listview);
        mIdSeekbar = findViewById(R.id.id_seekbar);
        mBtStart = findViewById(R.id.bt_start);
        mBtStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_start:
                // Blocks the merge with no photos, which would otherwise produce a zero-size
                // bitmap.
                if (mImgList.size() == 0) {
                    ToastUtil.warning("请先选择一张图片！");
                    return;
                }
                // Kept in a field so the callbacks posted from the background thread can dismiss
                // it.
                mShowLoading = YYSDK.getInstance().showLoading(this, "合并中……");
                // Every photo is decoded at full size here, off the UI thread. A decode that
                // returns null makes the merge throw, and that error, like OutOfMemoryError,
                // reaches the catch below.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        //耗时操作
                        List<Bitmap> temp = new ArrayList<>();
                        final Bitmap bitmap;
                        try {
                            for (Photo p :
                                    mImgList) {
                                temp.add(BitmapFactory.decodeFile(p.path));
                            }
                            // The array keeps selection order, which sets the order of the images
                            // in the output.
                            Bitmap[] array = temp.toArray(new Bitmap[temp.size()]);

                            bitmap = mergeBitmapList(mIsVer, array);
                        } catch (Exception | OutOfMemoryError e) {
                            // A photo that cannot be decoded or held ends the merge with a message.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mShowLoading.dismiss();
                                    ToastUtil.err("合并失败！");
                                }
                            });
                            return;
                        }
                        // Only on success: the rest runs on the UI thread after the loading dialog
                        // closes.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mShowLoading.dismiss();
                                try {
                                    // Output folder under the external storage root, named by
                                    // ADSDK.appFlag and created if absent.
                                    File file = new File(Environment.getExternalStorageDirectory()+"/"+ADSDK.appFlag);
                                    if (!file.exists()) {//判断文件是否存在
                                        file.mkdirs();
                                    }
                                     // The file name is the fixed prefix plus
                                     // TimeUtils.createID(), and createNewFile makes an empty file
                                     // before the bitmap is written.
                                     file = new File(Environment.getExternalStorageDirectory()+"/"+ADSDK.appFlag,  "长图合并_"+ TimeUtils.createID()+".png");
                                    if (!file.exists()) {
                                        File parent = new File(file.getParent());
                                        parent.mkdirs();
                                        file.createNewFile();
                                    }
                                    final String mFilePath = file.getAbsolutePath();
                                    // The history row added after this stores
                                    // ToolTypeEnum.Long.toString() as its type. HistoryFragment
                                    // reads that back with valueOf, so it has to equal the
                                    // constant's name.
                                    ImgUtil.saveBitmapToFile(bitmap, file);

                                    //保存数据
                                    HistoryBeanSqlUtil.getInstance().add(new HistoryBean(null, mFilePath + ToolTypeEnum.Long.toString(), ToolTypeEnum.Long.toString(), mFilePath, "", "", TimeUtils.getCurrentTime()));
                                    //跳转至历史记录页
                                    Intent intent = new Intent(ToolLongPngActivity.this, HistoryActivity.class);
                                    // finish after startActivity removes this screen, so going
                                    // back from the history list skips it.
                                    startActivity(intent);
                                    finish();

                                } catch (Exception e) {
                                    // The loading dialog is already gone, and the user stays here.
                                    e.printStackTrace();
                                    ToastUtil.err("保存失败！");
                                }
                            }
                        });


                    }

                });
                break;

        }
    }

    /**
     * Assigned on each start click and read by the two posted UI callbacks to close the dialog.
     */
    private BasePopupView mShowLoading;
}
