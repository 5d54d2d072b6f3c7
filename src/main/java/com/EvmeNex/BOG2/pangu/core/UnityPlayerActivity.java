/*
 * Hosts a Unity player as the entire content of a title-less activity and forwards the activity's
 * lifecycle, memory, configuration, focus, key and motion events to it. onCreate lets subclasses
 * rewrite the "unity" intent extra, then builds the player. Every later callback dereferences the
 * player, so they all depend on onCreate having run first. When the player reports that it has
 * unloaded, the task is sent to the background; when it reports that it has quit, the process is
 * killed.
 */
package com.EvmeNex.BOG2.pangu.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.evvavik.util.PGLog;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
    public static final String TAG = "---UnityPlayerActivity";
    /**
     * Assigned in onCreate and used without null checks by every other override.
     */
    protected UnityPlayer mUnityPlayer;

    /**
     * Hook for subclasses. The default returns the "unity" extra unchanged, which is null when the
     * launching intent carries none.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PGLog.d(TAG, "---onCreate");
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        // The rewritten arguments are put back into the intent before the UnityPlayer is
        // constructed from this activity.
        getIntent().putExtra("unity", cmdLine);
        // The activity is passed twice: once as the context and once as the lifecycle listener
        // that receives the unload and quit callbacks below.
        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        // Gives the player view input focus so that key events are delivered to it.
        mUnityPlayer.requestFocus();
    }

    // IUnityPlayerLifecycleEvents
    @Override
    public void onUnityPlayerUnloaded() {
        // With true, the task is moved back even when this activity is not the root of its task.
        moveTaskToBack(true);
    }

    // IUnityPlayerLifecycleEvents
    @Override
    public void onUnityPlayerQuitted() {
        // Ends the whole process instead of only finishing this activity.
        Process.killProcess(Process.myPid());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Keep the latest intent and hand it to the Unity player
        this.setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }

    @Override
    protected void onDestroy() {
        PGLog.d(TAG, "---onDestroy");
        // The player is destroyed before the activity's own teardown runs.
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        PGLog.d(TAG, "---onStop");
        super.onStop();
        // Pausing happens in onStop rather than onPause, so the player keeps running while the
        // activity is only partly covered.
        mUnityPlayer.pause();
    }

    @Override
    protected void onStart() {
        PGLog.d(TAG, "---onStart");
        super.onStart();
        mUnityPlayer.resume();
        // Calls the player directly, bypassing the logging onWindowFocusChanged override.
        mUnityPlayer.windowFocusChanged(true);
    }

    @Override
    protected void onPause() {
        PGLog.d(TAG, "---onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        PGLog.d(TAG, "---onResume");
        super.onResume();
        mUnityPlayer.resume();
        // The player is resumed again here after onStart, and focus goes through this class's own
        // override, so it is logged and super is also informed.
        onWindowFocusChanged(true);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the running-critical trim level triggers lowMemory; all other levels are ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        PGLog.d(TAG, "---onWindowFocusChanged:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events go straight to the player. Other actions take the normal dispatch
        // path, which reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The Activity's default key handling is skipped; the player's return value is reported as
        // whether the event was consumed.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }
}
