/*
 * Drives the app's home screen: a grid of image tools and a side drawer that shows account and
 * membership state. Each grid tile passes its ToolTypeEnum to domethod. For most tools, domethod
 * asks for a permission, gets one image from storage or the camera, and hands it to a processing
 * SDK. On success it saves the returned bitmap, passes the path to ImgUtil.noticSystem, adds a
 * HistoryBean row and opens HistoryActivity. The drawer panel is redrawn by freshView from
 * YYPaySDK's stored login and VIP values, either directly or after findUserBean asks the server.
 * In non-debug builds, onCreate exits the app when the YYSDK signature check fails.
 */
package com.alvenor.mlwaterimg.Activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.example.yyimgclearnerlibrary.YYImgClearnerSDK;
import com.alvenor.mlwaterimg.AD.ADSDK;
import com.alvenor.mlwaterimg.AD.MyApp;
import com.alvenor.mlwaterimg.AD.OnBasicListener;
import com.alvenor.mlwaterimg.Bean.HistoryBean;
import com.alvenor.mlwaterimg.Bean.HistoryBeanSqlUtil;
import com.alvenor.mlwaterimg.R;
import com.alvenor.mlwaterimg.Util.ActivityUtil;
import com.alvenor.mlwaterimg.Util.DataUtil;
import com.alvenor.mlwaterimg.Util.DebugUtil;
import com.alvenor.mlwaterimg.Util.ImgUtil;
import com.alvenor.mlwaterimg.Util.LayoutDialogUtil;
import com.alvenor.mlwaterimg.Util.TimeUtils;
import com.alvenor.mlwaterimg.wxapi.AboutUsActivity;
import com.alvenor.mlwaterimg.wxapi.DelUserActivity;
import com.alvenor.mlwaterimg.wxapi.HttpUtilXYPro;
import com.alvenor.mlwaterimg.wxapi.LoginActivity;
import com.alvenor.mlwaterimg.wxapi.PayVIPActivity;
import com.alvenor.mlwaterimg.wxapi.PhoneUtil;
import com.alvenor.mlwaterimg.wxapi.YYPaySDK;
import com.brabevel.waveviewlibrary.Core.YYWaveView;
import com.brabevel.yychangecolorsdk.YYChangeColorSDK;
import com.brabevel.yychosesdk.SDK.YYChoseSDK;
import com.brabevel.yychosesdk.models.album.entity.Photo;
import com.brabevel.yycorrectphotosdk.YYCorrectPhotoSDK;
import com.brabevel.yypermissionlibrary.SDK.OnPerListener;
import com.brabevel.yypermissionlibrary.SDK.YYPerUtils;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.SignEnum;
import com.brabevel.yyviewsdklibrary.View.MyNameDetailView;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;
import com.brabevel.yyviewsdklibrary.View.roundedimageview.RoundedImageView;
import com.brabevel.yyviewsdklibrary.YYSDK;
import com.brabevel.yywaterimgviewlibrary.SDK.YYWaterViewSDK;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private GridView mIdGridview;
    /**
     * Refilled from ToolTypeEnum.values() on every onResume and read by MyAdapter by position, so
     * grid order equals the enum's declaration order.
     */
    private ToolTypeEnum[] mPhotoEnums;
    private YYWaveView mMultiWaveHeader;
    private TitleBarView mIdTitleBar;
    private RoundedImageView mImgUserLogo;
    private MyNameDetailView mIdBtUpdate;
    private MyNameDetailView mIdServer;
    private View mIdServerLine;
    private MyNameDetailView mIdPrivate;
    private TextView mIdBtExit;
    private LinearLayout mIdLeft;
    private DrawerLayout mIdDrawlayout;
    private MyNameDetailView mBtShareList;
    private MyNameDetailView mBtShareSdk;
    private LinearLayout mIdGdtLayout;
    private TextView mIdUserName;
    private TextView mIdUserId;
    private ImageView mIdUserIdCopy;
    private LinearLayout mIdUserIdLayout;
    private TextView mIdOfftime;
    private ImageView mIdVipYes;
    private LinearLayout mIdLoginLayout;
    private RelativeLayout mIdVipLayout;
    private MyNameDetailView mIdBtQuetion;
    private MyNameDetailView mIdBtShare;
    private MyNameDetailView mIdAboutUs;
    private MyNameDetailView mIdDelUser;
    private MyNameDetailView mIdLoginOut;
    private ScrollView mIdScrollvewi;
    /**
     * Shared by the two agreement-page listeners; each click overwrites it with a new Intent
     * before starting it.
     */
    private Intent mIntent;

    /**
     * Time in milliseconds of the last back press that showed the exit hint. Starting at 0 makes
     * the first press always take the hint branch, since 0 + 2000 is far below the wall-clock
     * time.
     */
    private long lastBackPressed = 0;//回退时间计时器


    /**
     * Order matters: initView must run before initSetting and init, because both dereference the
     * view fields it fills; the other way round they would still be null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initSetting();//设置监听设置
        init();

        initFirstData();

        //是否需要签名，和自己的包名签名匹配
        if (!DebugUtil.isDebugVersion(MyApp.getContext())) { //非调试版本才关闭程序
            // Runs only when DebugUtil reports a non-debug build; a failed isRightSign check
            // closes the whole app through MyApp.exit before the user can use the screen.
            if (!YYSDK.getInstance().isRightSign(SignEnum.alvenor)) { //签名错误
                MyApp.getInstance().exit();   //关闭程序
            }
        }

        // Debug builds only: a long press on the avatar opens mlwaterYYUserActivity001; returning
        // true consumes the press.
        if (DebugUtil.isDebugVersion(MyApp.getContext())) {
            //测试代码
            mImgUserLogo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ActivityUtil.skipActivity(MainActivity.this, mlwaterYYUserActivity001.class);
                    return true;
                }
            });
        }
    }


    /**
     * 回退键
     */
    @Override
    public void onBackPressed() {
        // An open drawer takes priority: the first back press only closes it and never counts
        // toward the exit timer.
        if (mIdDrawlayout != null && mIdDrawlayout.isDrawerOpen(Gravity.START)) {
            mIdDrawlayout.closeDrawer(Gravity.START);
        } else {
            // 获取当前时间的毫秒数
            long currentTime = System.currentTimeMillis();
            // 检查当前时间与上一次按下后退键的时间的差值是否小于2秒
            if (lastBackPressed + 2000 > currentTime) {
                // 如果是，则退出应用程序
                super.onBackPressed();
            } else {
                // 如果不是，则提示用户再次按下后退键退出应用程序
                ToastUtil.info("再按一次退出程序");
                // Arms a two-second window. Example: a press at t=10000 stores 10000; a press at
                // 11500 gives 12000 > 11500, so super.onBackPressed runs. A press at 12500 fails
                // the test, shows the hint again and re-arms at 12500.
                lastBackPressed = currentTime;
            }
        }
    }

    /**
     * Wires the title bar: the left button opens the drawer and the right menu button opens
     * HistoryActivity; the title tap does nothing.
     */
    private void init() {
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View view) {
                //点击左上角按钮，打开侧边栏
                mIdDrawlayout.openDrawer(Gravity.START);
            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onMenuClick(View view) {
                ActivityUtil.skipActivity(MainActivity.this, HistoryActivity.class);
            }
        });
    }

    /**
     * Clears the first-run flag on the first launch; after that the stored value is read and left
     * unchanged.
     */
    private void initFirstData() {
        boolean firstData = DataUtil.getFirstData(MyApp.getContext());
        if (firstData == true) {
            DataUtil.setFirstData(MyApp.getContext(), false);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    /**
     * 信息反馈
     */
    private void sendMail() {
        // ACTION_SENDTO with a mailto URI limits the chooser to mail apps. When no app can take
        // it, startActivity throws, the catch shows the pnsp warning toast, and nothing else
        // happens.
        Intent data = new Intent(Intent.ACTION_SENDTO);
        try {
            // The body lists device brand, model, system version and the PhoneUtil.getIMEI value,
            // so feedback can be matched to the user ID shown in the drawer.
            String content = getString(R.string.pbb) + PhoneUtil.getBrand() + "\n"
                    + getString(R.string.pdn) + PhoneUtil.getModel() + "\n"
                    + "【手机版本】: " + "Android" + PhoneUtil.getSystemVersion() + "\n"
                    + "【用户信息】:" + PhoneUtil.getIMEI(MyApp.getContext()) + "\n"
                    + getString(R.string.qsn);
            data.setData(Uri.parse("mailto:feedback@mail.example"));
            // Subject is the bmd string followed by the version name; if the version lookup fails,
            // getVersion gives an empty string and only the prefix is sent.
            data.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.bmd) + getVersion());
            data.putExtra(Intent.EXTRA_TEXT, content);
            startActivity(data);
        } catch (Exception e) {
            YYSDK.toast(YYSDK.YToastEnum.warn, getString(R.string.pnsp));
            e.printStackTrace();
        }
    }

    /**
     * Reads versionName of this package from PackageManager; any lookup exception is logged, and
     * "" is returned instead.
     */
    private String getVersion() {
        try {
            String pkName = this.getPackageName();
            return this.getPackageManager().getPackageInfo(
                    pkName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 展示页面
     */
    private void showMyAction() {
        // values() returns a new array each call; the field must be set before the adapter is
        // attached, because getCount reads its length at once.
        mPhotoEnums = ToolTypeEnum.values();
        mIdGridview.setAdapter(new MyAdapter());
    }

    /**
     * Only the two share buttons use this activity as their click listener; the other drawer rows
     * get their own listeners in initSetting.
     */
    private void initView() {
        mIdGridview = (GridView) findViewById(R.id.id_gridview);
        mMultiWaveHeader = (YYWaveView) findViewById(R.id.multiWaveHeader);

        mIdTitleBar = (TitleBarView) findViewById(R.id.id_title_bar);
        mImgUserLogo = (RoundedImageView) findViewById(R.id.img_user_logo);
        mIdBtUpdate = (MyNameDetailView) findViewById(R.id.id_bt_update);
        mIdServer = (MyNameDetailView) findViewById(R.id.id_server);
        mIdServerLine = findViewById(R.id.id_server_line);
        mIdPrivate = (MyNameDetailView) findViewById(R.id.id_private);
        mIdBtExit = (TextView) findViewById(R.id.id_bt_exit);
        mIdLeft = (LinearLayout) findViewById(R.id.id_left);
        mIdDrawlayout = (DrawerLayout) findViewById(R.id.id_drawlayout);
        mBtShareList = (MyNameDetailView) findViewById(R.id.bt_share_list);
        mBtShareSdk = (MyNameDetailView) findViewById(R.id.bt_share_sdk);
        mBtShareList.setOnClickListener(this);
        mBtShareSdk.setOnClickListener(this);
        mIdGdtLayout = (LinearLayout) findViewById(R.id.id_gdt_layout);
        mIdUserName = (TextView) findViewById(R.id.id_user_name);
        mIdUserId = (TextView) findViewById(R.id.id_user_id);
        mIdUserIdCopy = (ImageView) findViewById(R.id.id_user_id_copy);
        mIdUserIdLayout = (LinearLayout) findViewById(R.id.id_user_id_layout);
        mIdOfftime = (TextView) findViewById(R.id.id_offtime);
        mIdVipYes = (ImageView) findViewById(R.id.id_vip_yes);
        mIdLoginLayout = (LinearLayout) findViewById(R.id.id_login_layout);
        mIdVipLayout = (RelativeLayout) findViewById(R.id.id_vip_layout);
        mIdBtQuetion = (MyNameDetailView) findViewById(R.id.id_bt_quetion);
        mIdBtShare = (MyNameDetailView) findViewById(R.id.id_bt_share);
        mIdAboutUs = (MyNameDetailView) findViewById(R.id.id_about_us);
        mIdDelUser = (MyNameDetailView) findViewById(R.id.id_del_user);
        mIdLoginOut = (MyNameDetailView) findViewById(R.id.id_login_out);
        mIdScrollvewi = (ScrollView) findViewById(R.id.id_scrollvewi);
    }

    /**
     * Handles only bt_share_list and bt_share_sdk; any other id falls through the switch and is
     * ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_share_list:
                YYSDK.getInstance().jumpShareList(this);
                break;
            case R.id.bt_share_sdk:
                YYSDK.getInstance().jumpShareSDK(this);
                break;
        }
    }


    /**
     * Routes a tapped tile to its flow. The named cases run an SDK inside the activity and save
     * its result; the default case opens the enum's own activity class.
     */
    private void domethod(ToolTypeEnum photoEnum) {
        switch (photoEnum) {
            // VIP-gated: for a non-member, checkVIP is shown and the method returns before any
            // permission request or image pick.
            case RemoveWater://修复破损图片
                //判断是否VIP
                boolean vip = YYPaySDK.getVip(MyApp.getContext());
                if (vip == false) {
                    YYPaySDK.checkVIP(this, "此功能需要会员才可以支持哦！");
                    return;
                }

                // The permission callback acts only on success; on denial, ermsg is ignored and
                // nothing else runs.
                YYPerUtils.sdMIThree(this, "本地存储权限申请目的：\n读取本地图片文件、编辑图片、保存图片、分享图片等", new OnPerListener() {
                    @Override
                    public void result(boolean success, String ermsg) {
                        if (success) {
                            // chosePic(false, 1, …) asks for exactly one picture, so only the
                            // first entry of the result list is used.
                            YYChoseSDK.getInstance(MainActivity.this).chosePic(false, 1, new YYChoseSDK.OnSelectListener() {
                                @Override
                                public void onResult(ArrayList<Photo> photos, boolean original) {
                                    String imgPath = photos.get(0).path;
                                    YYImgClearnerSDK.getInstance().startClearByImgPath(MainActivity.this, imgPath, new YYImgClearnerSDK.OnClearListener() {
                                        @Override
                                        public void onSuccess(Bitmap clearedBitmap) {
                                            ToastUtil.success("修复成功");
                                            // The file name comes from TimeUtils.createID, and the
                                            // returned path is reused for the gallery notice, the
                                            // history row and its key.
                                            String savePath = ImgUtil.saveBitmapToAPPFile(clearedBitmap, TimeUtils.createID());
                                            //记录相册
                                            ImgUtil.noticSystem(savePath);
                                            // History row key is savePath followed by the enum
                                            // name and type is the enum name, so each saved file
                                            // yields one distinct key per tool.
                                            ToastUtil.success("已保存到相册");

                                            //保存到历史
                                            HistoryBeanSqlUtil.getInstance().add(new HistoryBean(null, savePath + ToolTypeEnum.RemoveWater.toString(), ToolTypeEnum.RemoveWater.toString(), savePath, "", "", TimeUtils.getCurrentTime()));
                                            // Opening HistoryActivity right after saving lets the
                                            // user see the new entry; a failed clean only shows
                                            // the error toast and stays here.
                                            Intent intent = new Intent(MainActivity.this, HistoryActivity.class);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onError(String errorMsg) {
                                            ToastUtil.err("修复失败: " + errorMsg);
                                        }

                                        @Override
                                        public void onProgress(int state, String msg) {

                                        }

                                    });
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }
                });

                break;

            // Not VIP-gated. The picked file is decoded into a Bitmap here, and the watermark SDK
            // receives that Bitmap, not the path.
            case Water://图片加水印
                YYPerUtils.sdMIThree(this, "本地存储权限申请目的：\n读取本地图片文件、编辑图片、保存图片、分享图片等", new OnPerListener() {
                    @Override
                    public void result(boolean success, String ermsg) {
                        if (success) {
                            YYChoseSDK.getInstance(MainActivity.this).chosePic(false, 1, new YYChoseSDK.OnSelectListener() {
                                @Override
                                public void onResult(ArrayList<Photo> photos, boolean original) {
                                    String imgPath = photos.get(0).path;

                                    YYWaterViewSDK.getInstance().startMarkByBitmap(MainActivity.this, BitmapFactory.decodeFile(imgPath), new YYWaterViewSDK.OnMarkListener() {
                                        @Override
                                        public void result(boolean isMark, Bitmap bitmap) {
                                            // isMark false means no result to keep: nothing is
                                            // saved, recorded or opened.
                                            if (isMark) {
                                                String savePath = ImgUtil.saveBitmapToAPPFile(bitmap, TimeUtils.createID());
                                                //记录相册
                                                ImgUtil.noticSystem(savePath);
                                                ToastUtil.success("已保存到相册");
                                                //保存到历史
                                                HistoryBeanSqlUtil.getInstance().add(new HistoryBean(null, savePath + ToolTypeEnum.Water.toString(), ToolTypeEnum.Water.toString(), savePath, "", "", TimeUtils.getCurrentTime()));
                                                Intent intent = new Intent(MainActivity.this, HistoryActivity.class);
                                                startActivity(intent);
                                            }

                                        }
                                    });
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                        }
                    }
                });

                break;

            // Asks for camera permission and captures a new photo instead of picking from storage;
            // the photo then goes through the same correction SDK as DocRight.
            case Scan://扫描文档
                YYPerUtils.cameraThree(this, "相机权限申请目的：\n用于拍照获取图片、提取图片文字、打开闪光灯等", new OnPerListener() {
                    @Override
                    public void result(boolean success, String ermsg) {
                        if (success) {
                            YYChoseSDK.getInstance(MainActivity.this).camera(new YYChoseSDK.OnSelectListener() {
                                @Override
                                public void onResult(ArrayList<Photo> photos, boolean original) {
                                    String photoPath = photos.get(0).path;
                                    YYCorrectPhotoSDK.getInstance().start(MainActivity.this, photoPath, new YYCorrectPhotoSDK.OnFrameListener() {
                                        @Override
                                        public void result(boolean isFrame, String path) {
                                            // The SDK returns a file path; it is decoded and saved
                                            // again through ImgUtil so the stored copy follows the
                                            // same naming and gallery steps as the other tools.
                                            if (isFrame) {
                                                Bitmap bitmap = BitmapFactory.decodeFile(path);
                                                String savePath = ImgUtil.saveBitmapToAPPFile(bitmap, TimeUtils.createID());
                                                //记录相册
                                                ImgUtil.noticSystem(savePath);

                                                //保存到历史
                                                HistoryBeanSqlUtil.getInstance().add(new HistoryBean(null, savePath + photoEnum.toString(), photoEnum.toString(), savePath, "", "", TimeUtils.getCurrentTime()));
                                                ToastUtil.success("已保存到相册");
                                                Intent intent = new Intent(MainActivity.this, HistoryActivity.class);
                                                startActivity(intent);

                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }
                });

                break;
            // Same as Scan except for the VIP gate and the image source, which is a picked file
            // rather than a camera shot.
            case DocRight://纠正文档照片
                //判断是否VIP
                boolean isVip = YYPaySDK.getVip(MyApp.getContext());
                if (isVip == false) {
                    YYPaySDK.checkVIP(this, "此功能需要会员才可以支持哦！");
                    return;
                }

                YYPerUtils.sdMIThree(this, "本地存储权限申请目的：\n读取本地图片文件、编辑图片、保存图片、分享图片等", new OnPerListener() {
                    @Override
                    public void result(boolean success, String ermsg) {
                        if (success) {
                            YYChoseSDK.getInstance(MainActivity.this).chosePic(false, 1, new YYChoseSDK.OnSelectListener() {
                                @Override
                                public void onResult(ArrayList<Photo> photos, boolean original) {
                                    String photoPath = photos.get(0).path;
                                    YYCorrectPhotoSDK.getInstance().start(MainActivity.this, photoPath, new YYCorrectPhotoSDK.OnFrameListener() {
                                        @Override
                                        public void result(boolean isFrame, String path) {
                                            if (isFrame) {
                                                Bitmap bitmap = BitmapFactory.decodeFile(path);
                                                String savePath = ImgUtil.saveBitmapToAPPFile(bitmap, TimeUtils.createID());
                                                //记录相册
                                                ImgUtil.noticSystem(savePath);

                                                //保存到历史
                                                HistoryBeanSqlUtil.getInstance().add(new HistoryBean(null, savePath + photoEnum.toString(), photoEnum.toString(), savePath, "", "", TimeUtils.getCurrentTime()));
                                                ToastUtil.success("已保存到相册");
                                                Intent intent = new Intent(MainActivity.this, HistoryActivity.class);
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }
                });

                break;

            // Color adjustment; only an isChanged result is saved and recorded, so leaving the
            // editor unchanged saves nothing.
            case Filter://图片调色
                YYPerUtils.sdMIThree(this, "本地存储权限申请目的：\n读取本地图片文件、编辑图片、保存图片、分享图片等", new OnPerListener() {
                    @Override
                    public void result(boolean success, String ermsg) {
                        if (success) {
                            YYChoseSDK.getInstance(MainActivity.this).chosePic(false, 1, new YYChoseSDK.OnSelectListener() {
                                @Override
                                public void onResult(ArrayList<Photo> photos, boolean original) {
                                    String path = photos.get(0).path;
                                    YYChangeColorSDK.getInstance().start(MainActivity.this, path, new YYChangeColorSDK.OnColorChangedListener() {
                                        @Override
                                        public void onColorChanged(boolean isChanged, Bitmap bitmap) {
                                            if (isChanged) {
                                                String savePath = ImgUtil.saveBitmapToAPPFile(bitmap, TimeUtils.createID());
                                                //记录相册
                                                ImgUtil.noticSystem(savePath);
                                                //保存到历史
                                                HistoryBeanSqlUtil.getInstance().add(new HistoryBean(null, savePath + photoEnum.toString(), photoEnum.toString(), savePath, "", "", TimeUtils.getCurrentTime()));
                                                ToastUtil.success("已保存到相册");
                                                Intent intent = new Intent(MainActivity.this, HistoryActivity.class);
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                        }
                    }
                });

                break;
            default:
                // isNeeChosePng on the enum decides whether storage permission and a picture are
                // needed before the tool's activity is opened.
                if (photoEnum.isNeeChosePng()) {//需要选择图片的功能
                    YYPerUtils.sdMIThree(this, "本地存储权限申请目的：\n读取本地图片文件、编辑图片、保存图片、分享图片等", new OnPerListener() {
                        @Override
                        public void result(boolean success, String ermsg) {
                            if (success) {
                                YYChoseSDK.getInstance(MainActivity.this).chosePic(false, 1, new YYChoseSDK.OnSelectListener() {
                                    @Override
                                    public void onResult(ArrayList<Photo> photos, boolean original) {
                                        String imgPath = photos.get(0).path;
                                        Intent intent = new Intent(MainActivity.this, photoEnum.getCls());
                                        // The target activity from getCls must read the path under
                                        // the "imgPath" extra key; the two sides are coupled only
                                        // by this string.
                                        intent.putExtra("imgPath", imgPath);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });

                            }
                        }
                    });

                } else {//不需要提前选择图片的功能
                    // Tools that need no picture open their activity at once, with no permission
                    // request.
                    ActivityUtil.skipActivity(MainActivity.this, photoEnum.getCls());
                }
                break;
        }
    }

    /**
     * Rebuilds the grid and redraws the drawer on every resume, so changes made on other screens,
     * such as login or payment, show up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        showMyAction();


        //判断渠道包，根据不同的渠道包来显示不同的包
        if (ADSDK.mIsGDT == true) {
            mIdGdtLayout.setVisibility(View.VISIBLE);
            mIdLoginLayout.setVisibility(View.GONE);
            mIdLoginOut.setVisibility(View.GONE);
            mIdDelUser.setVisibility(View.GONE);
        } else {
            mIdGdtLayout.setVisibility(View.GONE);
            mIdLoginLayout.setVisibility(View.VISIBLE);
            mIdLoginOut.setVisibility(View.VISIBLE);
            mIdDelUser.setVisibility(View.VISIBLE);

            // In the normal layout the three rows are shown first; getUserData then reaches
            // freshView, which hides logout and delete again when no session is stored.
            getUserData();
        }
    }

    /**
     * Sets the static version text and attaches the listeners for the drawer rows; this runs once
     * from onCreate.
     */
    private void initSetting() {

        mIdVipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean b = YYPaySDK.getInstance().checkLogin(MainActivity.this);
                // The pay screen opens only when checkLogin returns false; on true, the click ends
                // here.
                if (b == true) return;

                ActivityUtil.skipActivity(MainActivity.this, PayVIPActivity.class);
            }
        });

        mIdLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean result is ignored; the tap only hands over to checkLogin.
                YYPaySDK.getInstance().checkLogin(MainActivity.this);
            }
        });

        // Shows the version text once at setup, taken from PhoneUtil.getVersion rather than from
        // getVersion in this class.
        mIdBtUpdate.setDetail("当前版本" + PhoneUtil.getVersion());
        mIdBtExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.getInstance().exit();
            }
        });


        mIdUserIdCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the same PhoneUtil.getIMEI value that freshView shows as the user ID.
                setCopyText(MyApp.getContext(), PhoneUtil.getIMEI(MyApp.getContext()));
                ToastUtil.success("ID复制成功！");
            }
        });

        mIdDelUser.setOnItemClickListener(new MyNameDetailView.onItemClickListener() {
            @Override
            public void onItemClick(View view) {
                //注销
                ActivityUtil.skipActivity(MainActivity.this, DelUserActivity.class);
            }

            @Override
            public void onChecked(boolean isChecked) {

            }
        });

        mIdAboutUs.setOnItemClickListener(new MyNameDetailView.onItemClickListener() {
            @Override
            public void onItemClick(View view) {
                //关于我们
                ActivityUtil.skipActivity(MainActivity.this, AboutUsActivity.class);
            }

            @Override
            public void onChecked(boolean isChecked) {

            }
        });

        mIdLoginOut.setOnItemClickListener(new MyNameDetailView.onItemClickListener() {
            @Override
            public void onItemClick(View view) {
                //退出登录
                LayoutDialogUtil.showSureDialog(MainActivity.this, "温馨提示", "您是否要退出登录么？", true, true, "取消", "确定", new LayoutDialogUtil.OnResultClickListener() {
                    @Override
                    public void result(boolean isSure) {
                        if (isSure) {
                            YYPaySDK.getInstance().loginOut();
                            freshView();
                        }
                    }
                });
            }

            @Override
            public void onChecked(boolean isChecked) {

            }
        });

        mIdServer.setOnItemClickListener(new MyNameDetailView.onItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // The page address is ADSDK.HOST plus a fixed path; WebViewActivity takes the
                // heading from "title" and the page from "url".
                mIntent = new Intent(MainActivity.this, WebViewActivity.class);
                mIntent.putExtra("title", "《服务协议》");
                mIntent.putExtra("url", ADSDK.HOST + "/server.html");
                startActivity(mIntent);

            }

            @Override
            public void onChecked(boolean isChecked) {

            }
        });

        mIdPrivate.setOnItemClickListener(new MyNameDetailView.onItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // Same flow as the service agreement row, with the privacy page path and its own
                // title.
                mIntent = new Intent(MainActivity.this, WebViewActivity.class);
                mIntent.putExtra("title", "《隐私政策》");
                mIntent.putExtra("url", ADSDK.HOST + "/private.html");
                startActivity(mIntent);

            }

            @Override
            public void onChecked(boolean isChecked) {

            }
        });

        mIdBtUpdate.setOnItemClickListener(new MyNameDetailView.onItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // No check is made; tapping always shows the up-to-date toast.
                ToastUtil.info("已经是最新版本！");
            }

            @Override
            public void onChecked(boolean isChecked) {

            }
        });

        mIdBtQuetion.setOnItemClickListener(new MyNameDetailView.onItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // Opens the mail composer built in sendMail; failures stay inside that method.
                sendMail();
            }

            @Override
            public void onChecked(boolean isChecked) {

            }
        });

        mIdBtShare.setOnItemClickListener(new MyNameDetailView.onItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // Shares a text link rather than the APK file itself.
                ShareApk();

            }

            @Override
            public void onChecked(boolean isChecked) {

            }
        });

    }


    /**
     * 获取用户信息
     */
    private void getUserData() {
        // Three outcomes: with a network and a non-empty session ID, the server is asked through
        // findUserBean; with no session or no network, freshView draws from stored values only.
        if (isNetworkConnected(MyApp.getContext())) {//有网络
            String sessionID = YYPaySDK.getSessionID(MyApp.getContext());
            if (!TextUtils.isEmpty(sessionID)) {
                //未过期，在线
                findUserBean();

            } else {
                //未登录，不检查
                freshView();
            }


        } else {
            //没有网络
            freshView();
        }
    }


    /**
     * Returns false for a null context or when there is no active network; otherwise it returns
     * NetworkInfo.isAvailable.
     */
    public boolean isNetworkConnected(Context mContext) {
        if (mContext != null) {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                return ni.isAvailable();
            }
        }
        return false;
    }


    /**
     * freshView runs first so the panel shows stored state at once, then runs again when the
     * server reply arrives, whether or not it succeeded.
     */
    void findUserBean() {
        freshView();

        HttpUtilXYPro.getInstance().findUserBean(new OnBasicListener() {
            @Override
            public void result(boolean isSuccess, String result) {//用户信息更新后刷新UI显示
                freshView();
            }
        }, new HttpUtilXYPro.OnOffLine() {//用户离线了，session过期了
            @Override
            public void result(boolean isOffLine) {
                // Offline means the server rejected the session; the panel is redrawn first, and
                // the user must then choose between logging in again and quitting.
                if (isOffLine) {//用户已经离线
                    freshView();


                    YYPaySDK.getInstance().showSureDialog(MainActivity.this, true, "温馨提示", "您的登录信息已过期，请重新登录！", true, true, "退出系统", "重新登录", new YYPaySDK.OnResultClickListener() {
                        @Override
                        public void result(boolean isLogin) {
                            if (isLogin) {
                                //重新登录
                                Intent intent = new Intent(MyApp.getContext(), LoginActivity.class);
                                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                                // from the application context, not from an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MyApp.getContext().startActivity(intent);
                            } else {
                                //退出系统
                                MyApp.getInstance().exit();
                            }
                        }
                    });

                }
            }
        });
    }


    /**
     * 刷新UI
     */
    private void freshView() {
        // Everything shown is derived from stored YYPaySDK values. The branches are logged in or
        // not, then the login style, then VIP or not; each branch sets every view it uses.
        try {
            String sessionID = YYPaySDK.getSessionID(MyApp.getContext());
            if (!TextUtils.isEmpty(sessionID)) {
                //未过期，已登录
                mIdUserIdLayout.setVisibility(View.VISIBLE);
                mIdUserId.setText(PhoneUtil.getIMEI(MyApp.getContext()));


                // The two login styles differ only in name and avatar: one uses the stored
                // nickname and image URL loaded by Glide, the other uses brand plus model and the
                // app icon.
                boolean loginByWx = YYPaySDK.getLoginByWx(MyApp.getContext());
                if (loginByWx == true) {//微信登录
                    mIdLoginOut.setVisibility(View.VISIBLE);
                    mIdDelUser.setVisibility(View.VISIBLE);
                    mIdUserName.setText(YYPaySDK.getWxNickName(MyApp.getContext()));
                    Glide.with(this).load(YYPaySDK.getWxImg(MyApp.getContext())).into(mImgUserLogo);
                } else {//其他登录方式
                    mIdLoginOut.setVisibility(View.VISIBLE);
                    mIdDelUser.setVisibility(View.VISIBLE);
                    // Brand and model are joined with a carriage return, not a space or newline.
                    mIdUserName.setText(PhoneUtil.getBrand() + "\r" + PhoneUtil.getModel());
                    Glide.with(this).load(R.drawable.icon).into(mImgUserLogo);
                }


                boolean isVip = YYPaySDK.getVip(MyApp.getContext());
                if (isVip == true) {
                    mIdOfftime.setVisibility(View.VISIBLE);
                    // For a member, the expiry line stays hidden when mIsGDT is true; otherwise it
                    // is shown.
                    if (ADSDK.mIsGDT == true) {//渠道包
                        mIdOfftime.setVisibility(View.GONE);
                    } else {//正常版本
                        mIdOfftime.setVisibility(View.VISIBLE);
                    }

                    String offTime = YYPaySDK.getOffTime(MyApp.getContext());
                    // An expiry string beginning with "21" is shown as a permanent membership; any
                    // other value is printed as stored.
                    if (offTime.startsWith("21")) {//2100年
                        mIdOfftime.setText("到期时间：永久会员");
                    } else {//有过期时间
                        mIdOfftime.setText("到期时间：" + offTime);
                    }

                    mIdVipYes.setVisibility(View.VISIBLE);
                    mIdVipLayout.setVisibility(View.GONE);
                } else {
                    mIdOfftime.setVisibility(View.VISIBLE);
                    mIdOfftime.setText("普通用户");
                    mIdVipYes.setVisibility(View.GONE);
                    mIdVipLayout.setVisibility(View.VISIBLE);
                }
            } else {
                //未登录
                mIdUserIdLayout.setVisibility(View.GONE);
                mIdOfftime.setVisibility(View.VISIBLE);
                mIdUserName.setText("登录账号");
                Glide.with(this).load(R.drawable.http_login_bg).into(mImgUserLogo);

                mIdOfftime.setText("登录账号，畅享专属权益");
                mIdVipYes.setVisibility(View.GONE);
                mIdVipLayout.setVisibility(View.GONE);

                mIdLoginOut.setVisibility(View.GONE);
                mIdDelUser.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Opens the store page for pkName through a market-scheme URI; NEW_TASK lets a non-Activity
     * context start it, and failures are only logged.
     */
    public void openByMarket(Context context, String pkName) {
        try {
            //启动app商店
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    // 应用分享
    private void ShareApk() {
        // Sends a plain-text store link built from this package name; createChooser makes the
        // system list every app that can receive text.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(
                Intent.EXTRA_TEXT,
                "https://sj.qq.com/myapp/detail.htm?apkName=" + getPackageName());
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "分享到"));
    }

    public void setCopyText(Context context, String content) {
        try {
            // Failures are only logged, so the success toast after this call appears either way.
            ClipboardManager sm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip is plain text, and its "Label" tag is only a description that the system
            // may show.
            ClipData clipData = ClipData.newPlainText("Label", content);
            sm.setPrimaryClip(clipData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 适配器
     */
    private class MyAdapter extends BaseAdapter {
        /**
         * Reads mPhotoEnums directly, so showMyAction must set it before this adapter is attached.
         */
        @Override
        public int getCount() {
            return mPhotoEnums.length;
        }

        /**
         * Items are not exposed here; getView reads the enum array by position itself.
         */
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
            // Builds a new item view on each call, not reusing convertView, and sets its name,
            // image and click handler from the enum at this position.
            View view = View.inflate(MainActivity.this, R.layout.item_menu, null);
            RoundedImageView mItemImg = (RoundedImageView) view.findViewById(R.id.id_img);
            TextView mItemName = (TextView) view.findViewById(R.id.id_name);

            // Declared final so the click listener below can capture the tile's enum.
            final ToolTypeEnum photoEnum = mPhotoEnums[position];
            mItemName.setText(photoEnum.getName());
            Glide.with(MainActivity.this).load(photoEnum.getImg()).into(mItemImg);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tool checks the network before domethod; with no network it shows a
                    // warning toast and does nothing else.
                    if (!ADSDK.getInstance().isNetworkConnected(MyApp.getContext())) {
                        ToastUtil.warning("请先打开网络");
                        return;
                    }
                    domethod(photoEnum);
                }
            });

            return view;
        }
    }
}
