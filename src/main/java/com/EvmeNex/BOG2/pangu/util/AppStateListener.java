/*
 * Counts the activities that are started across the app, and logs a foreground message when the
 * count leaves zero and a background message when it returns to zero.
 */
package com.EvmeNex.BOG2.pangu.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evvavik.util.PGLog;

/**
 * Follows the activities of the app to log when it goes to the foreground or the background.
 */
public class AppStateListener implements Application.ActivityLifecycleCallbacks {
    private int startedCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // E.g. A starts (0 to 1, logged), B starts (2), A stops (1), B stops (0, logged); the
        // count matches only if the listener is registered before the first activity starts.
        if (startedCount++ == 0) {
            PGLog.d("app to foreground");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedCount == 0) {
            PGLog.d("app to background");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
