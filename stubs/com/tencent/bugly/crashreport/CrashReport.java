// Stand-in for the Bugly crash reporter: keeps the app id, strategy and device id it is given.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";
    public static String appId;
    public static String deviceId;
    public static UserStrategy strategy;

    /**
     * Only stores the arguments and logs them; unlike Bugly, it catches and uploads no crashes,
     * and isDebug is ignored.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        CrashReport.appId = appId;
        CrashReport.strategy = strategy;
        Log.i(TAG, "init: " + appId + " channel=" + strategy.appChannel + " version=" + strategy.appVersion
                + " package=" + strategy.appPackageName);
    }

    public static void setDeviceId(Context context, String deviceId) {
        CrashReport.deviceId = deviceId;
        Log.i(TAG, "setDeviceId: " + deviceId);
    }

    public static class UserStrategy {
        public String appChannel, appVersion, appPackageName;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }
    }
}
