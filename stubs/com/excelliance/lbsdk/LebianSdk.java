// Stand-in for the Lebian hot-update service: this build has no update to download,
// so sizes are 0 and the resource cache is a folder under the app's files dir.
package com.excelliance.lbsdk;

import android.content.Context;
import android.util.Log;

public class LebianSdk {
    private static final String TAG = "LebianSdk";
    // How many update checks were asked for
    public static int queryCount;

    public static void queryUpdate(Context context, Object listener, Object params) {
        queryCount++;
        Log.i(TAG, "queryUpdate: no update to download");
    }

    public static void twiceLoad(Context context) {
    }

    public static long getTotalSize(Context context) {
        return 0;
    }

    public static long getCurrentDlSize(Context context) {
        return 0;
    }

    public static void openDownload(Context context) {
    }

    public static void closeDownload(Context context) {
    }

    public static String getResCachePath(Context context) {
        return context.getFilesDir() + "/lebian_res";
    }

    public static void downloadFullRes(Context context) {
    }
}
