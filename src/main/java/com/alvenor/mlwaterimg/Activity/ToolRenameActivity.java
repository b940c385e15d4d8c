/*
 * Lets the user pick pictures, copies each into a folder named by ADSDK.appFlag, and renames the
 * copies by replacing every occurrence of one piece of text in the file name with another,
 * recording each new path in the history store. The two edit fields feed mSrcValue and mDesValue,
 * and each change rebuilds the grid so rows preview the new name with the inserted text in red.
 * Pressing start rereads both fields and refuses empty values. It then snapshots mPathList into
 * mTaskList, and taskMethod renames one file per call on the calling thread, recursing until the
 * queue is empty. After the last file a toast reports the outcome and HistoryActivity opens.
 */
package com.alvenor.mlwaterimg.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.View.MyEditView;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;
import com.brabevel.yyviewsdklibrary.View.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ToolRenameActivity extends BaseActivity implements View.OnClickListener {
    TitleBarView mIdTitleBar;
    TextView mIdEmpty;
    GridView mIdGridview;

    MyEditView mIdEditSrc;
    MyEditView mIdEditDes;
    TextView mBtStart;
    private static final String TAG = "ImgActivity";
    /**
     * Paths of the copies shown in the grid. A rename writes the new path back into the same slot,
     * and an empty list makes showGridView close the screen.
     */
    private List<String> mPathList;
    private boolean mStartTask = false;
    /**
     * Set when any file in a run throws. It is reset at start and read at the end to pick the
     * toast.
     */
    private boolean mTaskFailed = false;
    /**
     * A copy of mPathList taken at start, so rewriting mPathList entries during the run leaves the
     * queue's original paths intact.
     */
    private List<String> mTaskList;
    /**
     * Text to find in file names. It is updated on each edit and reread from the field when start
     * is pressed.
     */
    private String mSrcValue;
    /**
     * Replacement text, kept the same way as mSrcValue.
     */
    private String mDesValue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_rename);
        initView();
        setTitle();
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

        // Each change rebuilds the grid so the name preview follows the typed text.
        mIdEditSrc.setOnTextChangeListener(new MyEditView.OnTextChangeListener() {
            @Override
            public void change(String value) {
                mSrcValue=value;
                showGridView();
            }

            @Override
            public void onclick(String key) {
            }
        });
        mIdEditDes.setOnTextChangeListener(new MyEditView.OnTextChangeListener() {
            @Override
            public void change(String value) {
                mDesValue=value;
                showGridView();
            }

            @Override
            public void onclick(String key) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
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
                openPhoto(10);
            }

            @Override
            public void onTitleClick(View view) {
            }

        });
    }

    private void startTask() {
        // The snapshot holds the old paths, which taskMethod looks up in mPathList to swap in each
        // new path.
        mTaskList=new ArrayList<>();
        for (String path:mPathList){
            mTaskList.add(path);
        }
        mStartTask=true;
        mTaskFailed=false;
        showGridView();
        taskMethod();
    }

    /**
     * Renames the head of the queue synchronously, then removes it and recurses, so the call depth
     * grows by one per file.
     */
    private void taskMethod() {
        if(mTaskList.size()>0){
            String s = mTaskList.get(0);
            try {
                // String.replace changes every occurrence, extension included, because getFileName
                // keeps it. For example, "123_0.jpg" with "_0" replaced by "_a" becomes
                // "123_a.jpg".
                String newName = getFileName(new File(s)).replace(mSrcValue, mDesValue);
                // Makes sure the app folder exists; the renamed file itself goes beside the old
                // one.
                File dir = new File(Environment.getExternalStorageDirectory() + "/" + ADSDK.appFlag);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File oldFile=new File(s);
                //封装目录文件全路径
                File file = new File(oldFile.getParent(), newName);
                // When no file has the new name yet, an empty one is created there first. renameTo
                // then moves the source onto that path.
                if (!file.exists()) {
                    new File(file.getParent()).mkdirs();
                    file.createNewFile();
                }
                // renameTo reports failure only by returning false, which is treated as a failure.
                if (!new File(s).renameTo(file)) {//重命名
                    throw new IOException("rename failed: " + s);
                }
                String newNamePath = file.getAbsolutePath();
                // The list follows the file, so the grid and a later start see the new name.
                mPathList.set(mPathList.indexOf(s), newNamePath);
                // The record's id is the new path followed by the tool name.
                HistoryBeanSqlUtil.getInstance().add(new HistoryBean(null,newNamePath+ToolTypeEnum.Water.toString(),ToolTypeEnum.Water.toString(),newNamePath,"","", TimeUtils.getCurrentTime()));
            } catch (Exception e) {
                e.printStackTrace();
                // A file that fails is left out, and the last toast says so.
                mTaskFailed=true;
            }
            // The redraw shows the renamed entry before the next file is handled.
            showGridView();
            mTaskList.remove(s);
            taskMethod();
        }else{
            ClickUtils.longVibrate(this);
            if (mTaskFailed) {
                ToastUtil.err("部分图片重命名失败！");
            } else {
                ToastUtil.success("操作成功！");
            }
            // Cleared before the last redraw, which ends the run's state.
            mStartTask=false;
            showGridView();
            Intent intent = new Intent(ToolRenameActivity.this, HistoryActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Returns the whole name with its extension, so the replacement can also match inside the
     * extension.
     */
    public String getFileName(File f) {
        return f.getName();
    }

    /**
     * Closes the screen when the list is null or empty. Otherwise it sets a fresh adapter so every
     * row is redrawn with the current values.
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
            View inflate = View.inflate(ToolRenameActivity.this, R.layout.item_tool_rename, null);
            RoundedImageView img = inflate.findViewById(R.id.img);
            TextView id_result = inflate.findViewById(R.id.id_result);
            String imgPath = mPathList.get(position);
            Glide.with(ToolRenameActivity.this).load(imgPath).into(img);


            String name = getFileName(new File(imgPath));
            // Without both values the plain name is shown. Otherwise each match is swapped for the
            // replacement wrapped in a red font tag and rendered through Html.fromHtml. For
            // example, "123_0.jpg" with "_0" and "_a" shows "123", then a red "_a", then ".jpg".
            if(TextUtils.isEmpty(mSrcValue)||TextUtils.isEmpty(mDesValue)){
                id_result.setText(name);
            }else{
                String replace = name.replace(mSrcValue, "<font color='" + "#FF0000" + "'>" + mDesValue + "</font>");
                id_result.setText(Html.fromHtml(replace));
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
        mIdEditSrc= findViewById(R.id.id_edit_src);
        mIdEditDes= findViewById(R.id.id_edit_des);
        mBtStart= findViewById(R.id.bt_start);
        mBtStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_start:
                // The fields are reread here so a start uses exactly what is shown, even if no
                // change event fired.
                mSrcValue = mIdEditSrc.getText();
                mDesValue = mIdEditDes.getText();
                if(TextUtils.isEmpty(mSrcValue)||TextUtils.isEmpty(mDesValue)){
                    ToastUtil.warning("内容不能为空！");
                }else{
                    startTask();
                }
                break;
        }
    }

    /**
     * Decodes the picture straight into the preview. Confirming removes the path from the list and
     * redraws, which closes the screen when it was the last one.
     */
    private void showImg(String imgPath) {
        Dialog dialog = LayoutDialogUtil.createDialog(this, R.layout.dialog_photo_view);
        PhotoView imgView = dialog.findViewById(R.id.id_img);
        TextView tvCancel = dialog.findViewById(R.id.tv_cancel);
        TextView tvSure = dialog.findViewById(R.id.tv_sure);
        imgView.setImageBitmap(BitmapFactory.decodeFile(imgPath));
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
        YYChoseSDK.getInstance(ToolRenameActivity.this).chosePic(false, num, new YYChoseSDK.OnSelectListener() {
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
