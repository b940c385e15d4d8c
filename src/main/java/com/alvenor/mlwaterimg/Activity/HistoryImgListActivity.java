/*
 * Shows the same history records as HistoryActivity in a full-screen pager, one HistoryFragment
 * per record, opening at the index in the "position" extra. mPosition is the shared cursor: the
 * page listener and delPosition write it, and the share, detail and delete buttons read it to pick
 * a record from mImglist. mImglist and mFragmentArrayList are parallel lists that must keep the
 * same length and order, because the pager shows fragments while the buttons act on the record at
 * the same index. A counter shows the page as "current/total", for example "3/10".
 */
package com.alvenor.mlwaterimg.Activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvenor.mlwaterimg.AD.MyApp;
import com.alvenor.mlwaterimg.Bean.HistoryBean;
import com.alvenor.mlwaterimg.Bean.HistoryBeanSqlUtil;
import com.alvenor.mlwaterimg.R;
import com.alvenor.mlwaterimg.Util.LayoutDialogUtil;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryImgListActivity extends BaseActivity implements View.OnClickListener {

    ViewPager mIdViewPager;
    ImageView mIdClose;
    TextView mTvStep;
    LinearLayout mBtShare;
    LinearLayout mBtDetail;
    LinearLayout mBtDel;

    /**
     * Indexed like mImglist; the pager adapter reads its pages from here.
     */
    private List<Fragment> mFragmentArrayList;
    private MyPagerAdapter mAdapter;
    /**
     * Zero-based index of the visible page; the counter shows it plus one.
     */
    private int mPosition;
    private List<HistoryBean> mImglist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_history_imglist);
        initView();
        // Also hides the navigation and status bars, so the image fills the screen.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Defaults to 0 when the extra is missing.
        mPosition = getIntent().getIntExtra("position", 0);
        // A long press deletes at once, skipping the confirmation dialog that a plain click shows.
        mBtDel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                delPosition();
                return true;
            }
        });
        setViewPager();
    }

    public void delPosition() {
        Log.d("HistoryImgListActivity","mPosition:"+mPosition);
        // The file is deleted first, then the database row by id.
        HistoryBean historyBean = mImglist.get(mPosition);
        File file = new File(historyBean.getImgPathSrc());
        if (file.exists()) {
            file.delete();
        }
        HistoryBeanSqlUtil.getInstance().delByID(historyBean.getHistoryID());

        // Deleting the first page closes the viewer instead of rebuilding the pager.
        if (mPosition == 0) {
            finish();
        } else {
            // Both lists drop the same index to stay aligned. Example: deleting page 4 of 10
            // (mPosition 3) leaves 9 pages, moves mPosition to 2 and shows "3/9".
            mFragmentArrayList.remove(mPosition);
            mImglist.remove(mPosition);
            // A new adapter is set so the pager rereads the shortened list; getItemId ties each
            // page to its fragment, so a removed fragment is not matched to a new page.
            mAdapter = new MyPagerAdapter(getSupportFragmentManager());
            mIdViewPager.setAdapter(mAdapter);
            mPosition--;
            mIdViewPager.setCurrentItem(mPosition, false);
            mTvStep.setText((mPosition + 1) + "/" + mFragmentArrayList.size());
        }

    }

    private void setViewPager() {
        // Reversed as in HistoryActivity, so the passed index selects the same record.
        mImglist= HistoryBeanSqlUtil.getInstance().searchAll();
        Collections.reverse(mImglist);
        mFragmentArrayList=new ArrayList<Fragment>();
        for (HistoryBean historyBean : mImglist) {
            // One fragment per record in record order, so page i shows mImglist entry i.
            mFragmentArrayList.add(new HistoryFragment(HistoryImgListActivity.this, historyBean,mPosition));
        }
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mIdViewPager.setAdapter(mAdapter);
        mIdViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Kept current so the buttons act on the visible image.
                mPosition = position;
                mTvStep.setText((mPosition+1)+"/"+mFragmentArrayList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Passing false jumps to the starting page without a scroll animation.
        mIdViewPager.setCurrentItem(mPosition, false);
        // The counter is set directly here for the starting page.
        mTvStep.setText((mPosition+1)+"/"+mFragmentArrayList.size());
    }

    private void initView() {
        mIdClose = (ImageView) findViewById(R.id.id_close);
        mTvStep = (TextView) findViewById(R.id.tv_step);
        mIdViewPager = (ViewPager) findViewById(R.id.id_view_pager);
        mBtShare = (LinearLayout) findViewById(R.id.bt_share);
        mBtDetail = (LinearLayout) findViewById(R.id.bt_detail);
        mBtDel = (LinearLayout) findViewById(R.id.bt_del);

        mIdClose.setOnClickListener(this);
        mBtShare.setOnClickListener(this);
        mBtDetail.setOnClickListener(this);
        mBtDel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_close:
                finish();
                break;
            case R.id.bt_share:
                // Shares the image file of the current page.
                share(mImglist.get(mPosition).getImgPathSrc());
                break;
            case R.id.bt_detail:
                // Builds the detail text from the current record's size (via formatFileSize), time
                // and path.
                LayoutDialogUtil.showSureDialog(HistoryImgListActivity.this, "详情",
                        new StringBuffer().append("大小：" + formatFileSize(new File(mImglist.get(mPosition).getImgPathSrc()).length()))
                        .append("\n").append("修改：" + mImglist.get(mPosition).getTime()).append("\n")
                        .append("路径：" + mImglist.get(mPosition).getImgPathSrc()).append("\n").toString(),true,false, "返回", "确定", new LayoutDialogUtil.OnResultClickListener() {
                            @Override
                            public void result(boolean yesOrNo) {
                            }
                        });
                break;
            case R.id.bt_del:
                // Confirming runs delPosition; the message tells the user that a long press skips
                // this dialog.
                LayoutDialogUtil.showSureDialog(HistoryImgListActivity.this, "温馨提示", "您是否要删除该图片？\n提示：长按删除按钮可直接删除，不再提示",true,true,"取消", "确定删除", new LayoutDialogUtil.OnResultClickListener() {
                    @Override
                    public void result(boolean yesOrNo) {
                        if (yesOrNo) {
                            delPosition();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Divides by 1024 per unit and keeps two decimals: 512 gives "512.00B", 1536 gives "1.50KB",
     * 3145728 gives "3.00MB". Sizes of 1 GB and more are still shown in MB.
     */
    public static String formatFileSize(long fileSize) {//b
        DecimalFormat df = new DecimalFormat("0.00");//换算单位
        String fileSizeString = "";
        if (fileSize < 1024) {//小于1kb
            fileSizeString = df.format((float) fileSize) + "B";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format((float) fileSize / 1024) + "KB";
        } else {
            fileSizeString = df.format((float) fileSize / 1024 / 1024) + "MB";
        }
        return fileSizeString;
    }

    /**
     * 分享
     */
    private void share(String pathSrc) {
        // A null or empty path shows an error toast and shares nothing.
        if (TextUtils.isEmpty(pathSrc)) {
            ToastUtil.err("分享失败！");
            return;
        }
        Uri uri;
        File file = new File(pathSrc);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, apps targeting that level may not hand file URIs to other apps,
            // so a content URI from FileProvider is used. The authority packageName +
            // ".fileprovider" must match the provider declared for the app.
            uri = FileProvider.getUriForFile(MyApp.getContext(), MyApp.getContext().getPackageName() + ".fileprovider", new File(pathSrc));
        } else {
            uri = Uri.fromFile(file);
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        // Both intents carry NEW_TASK because they are started from the application context rather
        // than from an Activity.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooser = Intent.createChooser(shareIntent, "分享到");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.getContext().startActivity(chooser);
    }

    /**
     * Works like share(String), but pins the send intent to the given package and activity.
     */
    private void share(String pathSrc, String packName, String activityName) {
        if (TextUtils.isEmpty(pathSrc)) {
            ToastUtil.err("分享失败！");
            return;
        }
        Uri uri;
        File file = new File(pathSrc);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(MyApp.getContext(), MyApp.getContext().getPackageName() + ".fileprovider", new File(pathSrc));
        } else {
            uri = Uri.fromFile(file);
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        ComponentName comp = new ComponentName(packName, activityName);
        shareIntent.setComponent(comp);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooser = Intent.createChooser(shareIntent, "分享到");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.getContext().startActivity(chooser);
    }

    class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are the prebuilt fragments, so getItem and getCount follow mFragmentArrayList
            // directly.
            return mFragmentArrayList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentArrayList.size();
        }

        // Pages are found again by this id: one per fragment, so a deleted page is never reused.
        @Override
        public long getItemId(int position) {
            return mFragmentArrayList.get(position).hashCode();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }
}
