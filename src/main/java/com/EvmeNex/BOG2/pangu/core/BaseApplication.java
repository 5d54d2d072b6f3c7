/*
 * Sets up process-wide state once at startup. It stores the application context, wraps the base
 * context with the saved language, and, in the main process only, starts Bugly crash reporting,
 * registers an AppStateListener for activity lifecycle callbacks and records the screen size. The
 * static getters expose these values. In other processes the screen sizes stay 0 and the listener
 * stays null.
 */
package com.EvmeNex.BOG2.pangu.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.EvmeNex.BOG2.pangu.BuildConfig;
import com.EvmeNex.BOG2.pangu.util.AppStateListener;
import com.EvmeNex.BOG2.pangu.util.LanguageUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

/**
 * 管理整个游戏APP声明周期过程中的公共方法
 */
public class BaseApplication extends Application {
    private static final String TAG = "---MyApplication";
    private static Context mContext;
    private static int screenWidthInPx;
    private static int screenHeightInPx;
    private static AppStateListener lifecycleCallbacks;

    public static Context getContext() {
        return mContext;
    }

    public static int getScreenWidthInPx() {
        return screenWidthInPx;
    }

    public static int getScreenHeightInPx() {
        return screenHeightInPx;
    }

    public static AppStateListener getAppStateListener() {
        return lifecycleCallbacks;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // This is set before the process filter, so getContext works in every process of the app.
        mContext = getApplicationContext();

        String processName = getProcessName(this);
        Log.e(TAG, "processName=" + processName);
        // 过滤非主进程
        if (processName != null) {
            String pkName = getPackageName();
            Log.e(TAG, "pkName=" + pkName);
            // A process whose name differs from the package, such as one named package plus
            // ":suffix", stops here without Bugly, the listener or the screen size.
            if (!processName.equals(pkName)) {
                return;
            }
        }

        // 调用初始化Bugly
        initBuglySdk();

        // 注册程序生命周期变化的监听器
        registerAppStateListener();

        // 获取到游戏窗口视图的大小
        initViewSize();
    }

    /**
     * 初始化 Bugly SDK
     */
    private void initBuglySdk() {
        Context context = getApplicationContext();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Reports are tagged with the channel, version and package of this build from BuildConfig.
        strategy.setAppChannel(BuildConfig.CHANNEL_NAME);  //设置自定义渠道标识
        strategy.setAppVersion(BuildConfig.VERSION_NAME);   //App的版本
        strategy.setAppPackageName(BuildConfig.APPLICATION_ID);  // App的包名
        // The false argument is Bugly's debug flag, so debug mode is off.
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    /**
     * 注册程序生命周期变化的监听器
     */
    private void registerAppStateListener() {
        lifecycleCallbacks = new AppStateListener();
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }


    /**
     * 获取到游戏窗口视图的大小
     */
    private void initViewSize() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics reports the full physical display, without subtracting system bars.
        wm.getDefaultDisplay().getRealMetrics(outMetrics);
        int widthPx = outMetrics.widthPixels;
        int heightPx = outMetrics.heightPixels;
        // The longer side is always stored as the width and the shorter as the height, whatever
        // the orientation at startup. For example, a portrait 1080x2340 reading gives width 2340
        // and height 1080.
        screenWidthInPx = Math.max(widthPx, heightPx);
        screenHeightInPx = Math.min(widthPx, heightPx);
        Log.e(TAG, "initViewSize: screenWidthInPx=" + screenWidthInPx);
        Log.e(TAG, "initViewSize: screenHeightInPx=" + screenHeightInPx);
    }

    /**
     * 获取当前进程名
     *
     * @param context input
     * @return 进程名
     */
    private String getProcessName(Context context) {
        // Finds the entry whose pid matches this process. It returns null when there is no list or
        // no named match.
        List<ActivityManager.RunningAppProcessInfo> runningApps = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();

        if (runningApps == null) return null;

        for (ActivityManager.RunningAppProcessInfo processInfo : runningApps) {
            if (processInfo.pid == android.os.Process.myPid()) {
                if (processInfo.processName != null) {
                    return processInfo.processName;
                }
            }
        }

        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // This runs before onCreate, so the saved language is applied before any resources are
        // loaded.
        super.attachBaseContext(LanguageUtil.attachBaseContext(base, LanguageUtil.getDefaultLanguage(base)));
    }
}
