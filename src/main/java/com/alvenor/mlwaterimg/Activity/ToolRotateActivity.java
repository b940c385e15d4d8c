/*
 * Lets the user pick up to ten images, re-saves each as a JPEG under a folder on external storage,
 * and shows them in a grid previewed at the seekbar angle. Pressing start rotates every listed
 * file by that angle, one at a time, and stores a history record for each. Picker results feed
 * mPathList, which the grid adapter reads. startTask copies the list into the mTaskList queue, and
 * taskMethod drains that queue by alternating background work with UI-thread follow-ups.
 * mProgressNum, mStartTask and mTaskFailed are shared by the seekbar, the adapter and the queue.
 * When the queue is empty a toast reports the result, HistoryActivity opens and this screen
 * finishes.
 */
package com.alvenor.mlwaterimg.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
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

public class ToolRotateActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ImgActivity";
    TitleBarView mIdTitleBar;
    TextView mIdEmpty;
    GridView mIdGridview;
    SeekBar mIdSeekbar;
    TextView mIdSeekbaValue;
    TextView mBtStart;
    /**
     * Paths of the local copies shown in the grid. Picks are appended and the preview dialog
     * removes entries. Whenever showGridView runs on a null or empty list, the activity finishes.
     */
    private List<String> mPathList;
    /**
     * Queue of paths still to rotate. It is a separate copy, so removing finished entries does not
     * shrink the grid.
     */
    private List<String> mTaskList;
    /**
     * Rotation in degrees taken from the seekbar. The adapter uses it for the preview and the
     * background job uses it for the saved file. It is read again for each file, so moving the
     * seekbar mid-run changes the angle for files not yet started.
     */
    private int mProgressNum;
    /**
     * True while the queue runs. It blocks a second start and switches grid cells into their
     * progress display.
     */
    private boolean mStartTask = false;
    /**
     * Once any file throws, this stays set for the rest of the run and picks the failure toast at
     * the end.
     */
    private boolean mTaskFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_rotate);
        initView();
        setTitle();

        mProgressNum = 0;
        // The callback's boolean says whether the storage permission was granted. If it was, the
        // picker opens for up to 10 images. If not, the activity closes.
        YYPerUtils.sdMIThree(this, "本地存储权限申请目的：\n读取本地图片文件、编辑图片、保存图片、分享图片等", new OnPerListener() {
            @Override
            public void result(boolean per, String permissions) {
                if (per) {
                    openPhoto(10);
                } else {
                    finish();
                }
            }
        });
        // The list is created here, before onResume reads its size.
        if (mPathList == null) {
            mPathList = new ArrayList<>();
        }
        mIdSeekbar.setProgress(mProgressNum);
        mIdSeekbaValue.setText(mProgressNum + "°");
        mIdSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mProgressNum = progress;
                mIdSeekbaValue.setText(mProgressNum + "°");
                // The grid is rebuilt so every thumbnail shows the new angle; the files themselves
                // stay unchanged until start. With no images listed yet, showGridView finishes the
                // activity instead.
                showGridView();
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
        // The empty label is shown only while no image has been added.
        if (mPathList.size() == 0) {
            mIdEmpty.setVisibility(View.VISIBLE);
        } else {
            mIdEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Back closes the screen. The menu button opens the picker again, and its picks are appended
     * to the images already listed.
     */
    private void setTitle() {
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onMenuClick(View view) {
                openPhoto(10);
            }
        });
    }

    private void startTask() {
        // The files are worked on off the UI thread, so a second tap must not start them again.
        if (mStartTask) {
            return;
        }
        // Copying the list keeps the queue independent of later edits to mPathList.
        mTaskList = new ArrayList<>();
        for (String s : mPathList) {
            mTaskList.add(s);
        }
        mStartTask = true;
        // The grid is redrawn in running mode, so each cell without a history record shows a
        // progress bar.
        showGridView();
        taskMethod();
    }

    private void taskMethod() {
        // Handles the head of the queue off the UI thread, then calls itself on the UI thread for
        // the rest. A file that fails is left out and the last toast says so.
        if (mTaskList.size() > 0) {
            // The head is read here but removed only on the UI thread after its work ends. For
            // queue [A, B, C], A is rotated and removed, then the call repeats for B and C, and
            // the fourth call reaches the empty branch.
            final String imgPath = mTaskList.get(0);
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                        // The image is rotated by the current mProgressNum, and the returned path
                        // of the saved result is what gets recorded.
                        String saveImg = ImgUtil.rotate(bitmap, mProgressNum, imgPath);
                        // The record's key is the saved path followed by the enum constant's name.
                        // The grid adapter searches by the same form of key to mark a cell as
                        // done.
                        HistoryBean bean = new HistoryBean(
                                null,
                                saveImg + ToolTypeEnum.Rotate.toString(),
                                ToolTypeEnum.Rotate.toString(),
                                saveImg,
                                "",
                                "",
                                TimeUtils.getCurrentTime()
                        );
                        HistoryBeanSqlUtil.getInstance().add(bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mTaskFailed = true;
                    }
                    // Removal and the next step run on the UI thread. This way only one file is in
                    // progress at a time, and mTaskList and the views are touched from one thread
                    // only.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showGridView();
                            mTaskList.remove(imgPath);
                            taskMethod();
                        }
                    });
                }
            });
        } else {
            // An empty queue, also at the very start, ends the task.
            ClickUtils.longVibrate(this);
            if (mTaskFailed) {
                ToastUtil.err("部分图片旋转失败！");
            } else {
                ToastUtil.success("操作成功！");
            }
            // The flag is cleared before the last redraw, so cells leave their progress state.
            mStartTask = false;
            showGridView();
            Intent intent = new Intent(this, HistoryActivity.class);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Returns the name up to its last dot, so "a.b.jpg" gives "a.b". A name with no dot makes
     * lastIndexOf return -1, and substring then throws.
     */
    public String getFileName(File file) {
        return file.getName().substring(0, file.getName().lastIndexOf("."));
    }

    /**
     * Each call sets a new adapter, so every cell re-reads the angle, the running flag and its
     * history record.
     */
    private void showGridView() {
        if (mPathList == null) {
            finish();
            return;
        }
        if (mPathList.size() > 0) {
            mIdEmpty.setVisibility(View.GONE);
            mIdGridview.setAdapter(new MyGridviewAdapter());
        } else {
            finish();
        }
    }


    private void initView() {
        mIdTitleBar = (TitleBarView) findViewById(R.id.id_title_bar);
        mIdEmpty = (TextView) findViewById(R.id.id_empty);
        mIdGridview = (GridView) findViewById(R.id.id_gridview);
        mIdSeekbar = (SeekBar) findViewById(R.id.id_seekbar);
        mIdSeekbaValue = (TextView) findViewById(R.id.id_seekba_value);
        mBtStart = (TextView) findViewById(R.id.bt_start);
        mBtStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_start:
                startTask();
                break;
        }
    }

    /**
     * Preview dialog for one image. Cancel only dismisses it. Confirm removes the path from the
     * list and redraws, and removing the last image finishes the activity.
     */
    private void showImg(String imgPath) {
        Dialog dialog = LayoutDialogUtil.createDialog(this, R.layout.dialog_photo_view);
        PhotoView mIdImg = (PhotoView) dialog.findViewById(R.id.id_img);
        TextView mTvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView mTvSure = (TextView) dialog.findViewById(R.id.tv_sure);
        Glide.with(this).load(imgPath).into(mIdImg);
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mTvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    private void openPhoto(int num) {
        // The picker allows at most num images. Cancelling it finishes the activity, even when it
        // was reopened from the menu with images already listed.
        YYChoseSDK.getInstance(this).chosePic(false, num, new YYChoseSDK.OnSelectListener() {
            @Override
            public void onResult(ArrayList<Photo> photos, boolean isCompressed) {
                List<String> imgList = new ArrayList<>();
                if (photos != null && photos.size() > 0) {
                    for (int i = 0; i < photos.size(); i++) {
                        Photo photo = photos.get(i);
                        String photoPath = photo.path;
                        if (!TextUtils.isEmpty(photoPath)) {
                            // The file is named from a fresh ID plus the loop index, so images
                            // picked together get distinct names even if the IDs match.
                            File file = new File(
                                    Environment.getExternalStorageDirectory(), "/" + ADSDK.appFlag + "/" + TimeUtils.createID() + "_" + i + ".jpg");
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            // Each pick is decoded and written to the new file. The list stores
                            // the path returned by saveBitmapToFile, not the picker's path.
                            Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                            photoPath = ImgUtil.saveBitmapToFile(bitmap, file);
                            imgList.add(photoPath);
                        }
                    }
                }
                // Appending means repeated picks add up instead of replacing earlier ones.
                mPathList.addAll(imgList);
                showGridView();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    /**
     * The adapter reads mPathList directly. getItem and getItemId return fixed placeholders, and
     * getView inflates a fresh row on every call.
     */
    private class MyGridviewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPathList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(ToolRotateActivity.this, R.layout.item_tool_rotate, null);
            RoundedImageView mImg = (RoundedImageView) view.findViewById(R.id.img);
            ProgressBar mProgress = (ProgressBar) view.findViewById(R.id.id_progress);
            TextView mResult = (TextView) view.findViewById(R.id.id_result);
            final String imgPath = mPathList.get(position);
            Glide.with(ToolRotateActivity.this).load(imgPath).into(mImg);
            // A cell counts as done when the history table holds a record whose key is this path
            // plus the enum name.
            HistoryBean bean = HistoryBeanSqlUtil.getInstance().searchByID(imgPath + ToolTypeEnum.Rotate.toString());
            // The preview only rotates the view by mProgressNum degrees; the image file itself is
            // unchanged.
            mImg.setRotation(mProgressNum);
            // While running, a done cell is fully opaque with its result label shown, and a
            // pending cell shows a progress bar at 20% opacity. When idle, the progress bar is
            // hidden, and the label shows only for paths that already have a record.
            if (mStartTask) {
                mProgress.setVisibility(View.VISIBLE);
                if (bean != null) {
                    mProgress.setVisibility(View.GONE);
                    mImg.setAlpha(1.0f);
                    mResult.setVisibility(View.VISIBLE);
                } else {
                    mProgress.setVisibility(View.VISIBLE);
                    mImg.setAlpha(0.2f);
                    mResult.setVisibility(View.INVISIBLE);
                }
            } else {
                mProgress.setVisibility(View.GONE);
                mImg.setAlpha(1.0f);
                if (bean != null) {
                    mResult.setVisibility(View.VISIBLE);
                } else {
                    mResult.setVisibility(View.INVISIBLE);
                }
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImg(imgPath);
                }
            });
            return view;
        }
    }
}
