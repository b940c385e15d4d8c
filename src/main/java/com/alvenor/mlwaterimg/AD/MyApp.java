/*
 * Holds process-wide state: a static instance and application context set in onCreate, the screen
 * size read once at start, and a list of live activities that BaseActivity adds to and removes
 * from. The image-cleaning model starts loading in onCreate. The other SDKs wait for startInit,
 * which FirstActivity calls after the agreement is accepted or already on record. exit finishes
 * every listed activity and then ends the process.
 */
package com.alvenor.mlwaterimg.AD;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.view.Display;
import android.view.WindowManager;

import com.example.yyimgclearnerlibrary.YYImgClearnerSDK;
import com.alvenor.mlwaterimg.Bean.HistoryBeanSqlUtil;
import com.alvenor.mlwaterimg.wxapi.PhoneUtil;
import com.alvenor.mlwaterimg.wxapi.YYPaySDK;
import com.brabevel.yyhttplibrary.Core.YYHttpSDK;
import com.brabevel.yypermissionlibrary.SDK.YYPerUtils;
import com.brabevel.yyviewsdklibrary.YYSDK;

import java.util.LinkedList;
import java.util.List;

public class MyApp extends Application {

    private static final String TAG = "MyApp";

    /**
     * 保持所有的Activity，退出应用时依次关闭
     */
    private List<Activity> activityList = new LinkedList<>();

    //全局Context
    private static Context mContext;

    private static MyApp instance;

    /**
     * Written by the model-loading callback; it stays false until onSuccess runs.
     */
    private boolean mIsSDKLoaded;
    /**
     * Written only in setWidthAndHeight, so these fields keep the size read at startup.
     */
    public static int mWidth = 0;// 屏幕的宽
    public static int mHeight= 0;// 屏幕的高

    private boolean mHasSet;

    /**
     * Returns null until Application.onCreate has run.
     */
    public static MyApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mContext = getApplicationContext();

        setWidthAndHeight();
        initImgClearSDK();
    }

    private void initImgClearSDK() {
        YYImgClearnerSDK.getInstance().initModel(getContext(), new YYImgClearnerSDK.OnModelInitListener() {
            @Override
            public void onSuccess() {
                mIsSDKLoaded = true;
            }

            @Override
            public void onError(String msg) {
                mIsSDKLoaded = false;
            }

            @Override
            public void onProgress(int progress, String msg) {
            }
        });
    }

    public void startInit() {
        // Any exception is printed and ends the block, so one failing step skips the initialisers
        // after it.
        try {
            // The guard keeps YYSDK and YYPerUtils from being initialised twice; the steps below
            // it run on every call.
            if (!mHasSet) {
                mHasSet=true;
                YYSDK.getInstance().init(this);
                YYPerUtils.initContext(this);
            }
            resolveProvideFile();
            HistoryBeanSqlUtil.getInstance().initDbHelp(MyApp.this);
            // The HTTP SDK receives the app context, ADSDK.nowCheckVersion and the device IMEI
            // from PhoneUtil.
            YYHttpSDK.getInstance().init(MyApp.getContext(), ADSDK.nowCheckVersion, PhoneUtil.getIMEI(MyApp.getContext()));

            YYPaySDK.getInstance().init(MyApp.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化广告SDK
     */
    public void initAD() {
        try {
            ADSDK.getInstance().init(MyApp.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resolveProvideFile() {
        StrictMode.VmPolicy.Builder builder =
                new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }
    }

    /**
     * 记录屏幕的宽高
     */
    private void setWidthAndHeight() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        mHeight = display.getHeight();
        mWidth = display.getWidth();
    }

    /**
     * 添加Activity到容器中
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 遍历所有Activity并finish
     */
    public void exit() {
        try {
            for (Activity activity : activityList) {
                activity.finish();
            }
            // Ends the process after the finish requests, so no code after this point runs.
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
