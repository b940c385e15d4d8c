/*
 * Lets the user pick pictures, copies each into a folder named by ADSDK.appFlag, shows the copies
 * in a grid, and on start passes each copy with the seek bar value to ImgUtil.press, recording the
 * returned path in the history store. mPathList holds the copies and drives the grid. startTask
 * snapshots that list into mTaskList, which taskMethod drains one entry per round trip between
 * BackgroundExecutor and the UI thread. mStartTask and mTaskFailed are shared by those rounds and
 * by the grid adapter, which reads mStartTask to choose between progress and result states. When
 * the queue is empty, a toast reports the outcome and HistoryActivity opens.
 */
package com.alvenor.mlwaterimg.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvenor.mlwaterimg.AD.ADSDK;
import com.alvenor.mlwaterimg.Bean.HistoryBean;
import com.alvenor.mlwaterimg.Bean.HistoryBeanSqlUtil;
import com.alvenor.mlwaterimg.R;
import com.alvenor.mlwaterimg.Util.ClickUtils;
import com.alvenor.mlwaterimg.Util.ImgUtil;
import com.alvenor.mlwaterimg.Util.LayoutDialogUtil;
import com.alvenor.mlwaterimg.Util.TimeUtils;
import com.brabevel.yychosesdk.SDK.YYChoseSDK;
import com.brabevel.yychosesdk.models.album.entity.Photo;
import com.brabevel.yypermissionlibrary.SDK.OnPerListener;
import com.brabevel.yypermissionlibrary.SDK.YYPerUtils;
import com.brabevel.yyviewsdklibrary.Dialog.photoview.PhotoView;
import com.brabevel.yyviewsdklibrary.Dialog.util.BackgroundExecutor;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;
import com.brabevel.yyviewsdklibrary.View.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ToolPressListActivity extends BaseActivity implements View.OnClickListener {
    TitleBarView mIdTitleBar;
    TextView mIdEmpty;
    GridView mIdGridview;
    SeekBar mIdSeekbar;
    TextView mIdSeekbaValue;
    TextView mBtStart;
    private static final String TAG = "ImgActivity";
    /**
     * Paths of the copies made in openPhoto, in pick order. The grid shows exactly these, and an
     * empty list makes showGridView close the screen.
     */
    private List<String> mPathList;
    /**
     * True from startTask until the queue drains. It blocks a second start and switches grid rows
     * into progress mode.
     */
    private boolean mStartTask = false;
    /**
     * Set when any image in the current run throws. startTask resets it, and it is read once at
     * the end to pick the toast.
     */
    private boolean mTaskFailed = false;
    /**
     * A separate copy of mPathList, so removing a picture from the grid mid-run does not change
     * which files are processed. Its head is removed after each image.
     */
    private List<String> mTaskList;
    /**
     * Seek bar value passed to ImgUtil.press. It starts at 80, and each background job reads it
     * when it runs, so moving the bar mid-run affects images not yet started.
     */
    private int mProgressNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_press);
        initView();
        setTitle();
        mProgressNum=80;
        // The picker opens only after storage permission is granted; a refusal closes the screen.
        YYPerUtils.sdMIThree(this, "本地存储权限申请目的：\n读取本地图片文件、编辑图片、保存图片、分享图片等", new OnPerListener() {
            @Override
            public void result(boolean isOk, String msg) {
                if (isOk) {
                    openPhoto(10);
                } else {
                    finish();
                }
            }
        });
        if(mPathList==null){
            mPathList=new ArrayList<>();
        }
        // The progress is set here, and the label written by hand, because the change listener is
        // attached only afterwards.
        mIdSeekbar.setProgress(mProgressNum);
        mIdSeekbaValue.setText(mProgressNum +"%");
        mIdSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mProgressNum=progress;
                mIdSeekbaValue.setText(mProgressNum +"%");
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
    protected void onResume() {
        super.onResume();
        // Shows the empty hint while nothing has been picked yet.
        if(mPathList.size()==0){
            mIdEmpty.setVisibility(View.VISIBLE);
        }else{
            mIdEmpty.setVisibility(View.GONE);
        }
    }
    private void setTitle() {
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onMenuClick(View view) {
                // The menu adds up to 10 more pictures to the current list rather than replacing
                // it.
                openPhoto(10);
            }

            @Override
            public void onTitleClick(View view) {
            }

        });
    }

    private void startTask() {
        // The files are worked on off the UI thread, so a second tap must not start them again.
        if (mStartTask) {
            return;
        }
        mTaskList=new ArrayList<>();
        for (String path:mPathList){
            mTaskList.add(path);
        }
        mStartTask=true;
        mTaskFailed=false;
        // Rebuilding the grid with mStartTask set puts every row in its progress state before the
        // first image is processed.
        showGridView();
        taskMethod();
    }

    /**
     * Handles one image per call, always the head of the queue, off the UI thread, then calls
     * itself on the UI thread. An image that fails is left out, and the last toast says so.
     */
    private void taskMethod() {
        if(mTaskList.size()>0){
            // The head is read but not removed here. It is removed on the UI thread after the job,
            // so only the UI thread ever changes the queue.
            final String s = mTaskList.get(0);
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        //开启文件压缩
                        String pathNew = ImgUtil.press(BitmapFactory.decodeFile(s), mProgressNum, s);
                        // The record's id is the returned path followed by the tool name. The
                        // adapter looks rows up by their own path followed by the same name.
                        HistoryBeanSqlUtil.getInstance().add(new HistoryBean(null,pathNew+ToolTypeEnum.Press.toString(),ToolTypeEnum.Press.toString(),pathNew,"","", TimeUtils.getCurrentTime()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        mTaskFailed=true;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The redraw comes first so rows pick up new history records. The
                            // recursive call then starts the next image, so only one image is in
                            // flight at a time.
                            showGridView();
                            mTaskList.remove(s);
                            taskMethod();
                        }
                    });
                }
            });
        }else{
            ClickUtils.longVibrate(this);
            if (mTaskFailed) {
                ToastUtil.err("部分图片压缩失败！");
            } else {
                ToastUtil.success("压缩成功！");
            }
            // Cleared before the last redraw so every row leaves progress mode and shows full
            // alpha.
            mStartTask=false;
            showGridView();
            Intent intent = new Intent(ToolPressListActivity.this, HistoryActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the system document picker at the folder named by ADSDK.appFlag on primary storage;
     * %2f is the URL-encoded slash inside the document id. A failure to build or start the intent
     * is only logged.
     */
    private void openFolder(){
        try {
            String s = "%2f" + ADSDK.appFlag + "%2f";
            Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary:" + s);
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
            startActivity(Intent.createChooser(intent, "选择浏览工具"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the name without its last extension: "123_0.jpg" gives "123_0" and "a.b.jpg" gives
     * "a.b". A name with no dot makes lastIndexOf return -1, and substring then throws.
     */
    public String getFileName(File f) {
        String filename = f.getName();
        filename = filename.substring(0, filename.lastIndexOf("."));
        return filename;
    }


    /**
     * Closes the screen when the list is null or empty. Otherwise it sets a fresh adapter so every
     * row is redrawn from the current state.
     */
    private void showGridView() {
        if(mPathList==null){
            finish();
        }else if(mPathList.size()>0){
            mIdEmpty.setVisibility(View.GONE);
            mIdGridview.setAdapter(new MyGridviewAdapter());
        }else{
            finish();
        }
    }

    /**
     * Each row is inflated anew on every call and the recycled view is ignored; getItem and
     * getItemId carry no data.
     */
    private class MyGridviewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPathList.size();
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
            View inflate = View.inflate(ToolPressListActivity.this, R.layout.item_tool_press, null);
            RoundedImageView img = inflate.findViewById(R.id.img);
            ProgressBar id_progress = inflate.findViewById(R.id.id_progress);
            TextView id_result = inflate.findViewById(R.id.id_result);
            String imgPath = mPathList.get(position);
            Glide.with(ToolPressListActivity.this).load(imgPath).into(img);
            // A history record under this path's id marks the row as done.
            HistoryBean historyBean = HistoryBeanSqlUtil.getInstance().searchByID(imgPath + ToolTypeEnum.Press.toString());
            // During a run, pending rows are dimmed to 0.2 alpha with a spinner, and done rows
            // show the result mark. Outside a run every row is at full alpha, and only the mark
            // reflects history.
            if(mStartTask){
                id_progress.setVisibility(View.VISIBLE);
                if(historyBean!=null){
                    id_progress.setVisibility(View.GONE);
                    img.setAlpha(1f);
                    id_result.setVisibility(View.VISIBLE);
                }else{
                    id_progress.setVisibility(View.VISIBLE);
                    img.setAlpha(0.2f);
                    id_result.setVisibility(View.INVISIBLE);
                }
            }else{
                id_progress.setVisibility(View.GONE);
                img.setAlpha(1f);
                if(historyBean!=null){
                    id_result.setVisibility(View.VISIBLE);
                }else{
                    id_result.setVisibility(View.INVISIBLE);
                }
            }

            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showImg(imgPath);
                }
            });
            return inflate;
        }
    }

    private void initView() {
        mIdTitleBar= findViewById(R.id.id_title_bar);
        mIdEmpty = findViewById(R.id.id_empty);
        mIdGridview= findViewById(R.id.id_gridview);
        mIdSeekbar = findViewById(R.id.id_seekbar);
        mIdSeekbaValue = findViewById(R.id.id_seekba_value);
        mBtStart= findViewById(R.id.bt_start);
        mBtStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_start:
                startTask();
                break;
        }

    }

    /**
     * Shows a zoomable preview. Confirming removes this path from mPathList and redraws, which
     * closes the screen if it was the last picture; a running queue keeps its own copy.
     */
    private void showImg(String imgPath) {
        Dialog dialog = LayoutDialogUtil.createDialog(this, R.layout.dialog_photo_view);
        PhotoView imgView = dialog.findViewById(R.id.id_img);
        TextView tvCancel = dialog.findViewById(R.id.tv_cancel);
        TextView tvSure = dialog.findViewById(R.id.tv_sure);

        Glide.with(this).load(imgPath).into(imgView);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mPathList.remove(imgPath);
                showGridView();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Copies each picked picture with a non-empty path into the ADSDK.appFlag folder as a new
     * JPEG, then appends the saved paths to the list.
     */
    private void openPhoto(int num){
        YYChoseSDK.getInstance(ToolPressListActivity.this).chosePic(false, num, new YYChoseSDK.OnSelectListener() {
            @Override
            public void onResult(ArrayList<Photo> photoLists, boolean isOriginal) {
                List<String> stringList=new ArrayList<>();
                if(photoLists!=null && photoLists.size()>0){
                    for (int a=0;a<photoLists.size();a++){
                        Photo mPhoto = photoLists.get(a);
                        String oldPath=mPhoto.path;
                        if(!TextUtils.isEmpty(oldPath)){
                            // The loop index in the name keeps pictures from one pick distinct
                            // even if TimeUtils.createID() returns the same value for all of them.
                            File desFile = new File(Environment.getExternalStorageDirectory(), "/" + ADSDK.appFlag + "/" + TimeUtils.createID() + "_" + a + ".jpg");
                            if (!desFile.getParentFile().exists()) {
                                desFile.getParentFile().mkdirs();
                            }
                            String savePath = ImgUtil.saveBitmapToFile(BitmapFactory.decodeFile(oldPath), desFile);
                            stringList.add(savePath);
                        }

                    }
                }
                // If nothing was picked and the list is still empty, showGridView closes the
                // screen.
                mPathList.addAll(stringList);
                showGridView();
            }

            @Override
            public void onCancel() {
                // Cancelling the picker closes the screen, even when earlier pictures are already
                // listed.
                finish();
            }
        });

    }


}
