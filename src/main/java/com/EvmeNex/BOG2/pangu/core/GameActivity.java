/*
 * Main Unity activity. On create it checks for hot updates, applies the stored language and
 * watches for changes to it, starts MainSdk and GameCore, sets Bugly's device id, starts
 * KeepAliveService and binds to FacebookEventService. Lifecycle calls and activity results are
 * forwarded to MainSdk. Unity permission requests use names looked up in permMap and go through
 * MyEasyPermissions. Each result is sent back to the Unity object "ProxyUser" as its request code.
 */
package com.EvmeNex.BOG2.pangu.core;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.EvmeNex.BOG2.pangu.sdk.MainSdk;
import com.evvavik.util.DeviceId;
import com.EvmeNex.BOG2.pangu.util.LanguageUtil;
import com.evvavik.util.PGLog;
import com.EvmeNex.BOG2.pangu.util.MyEasyPermissions;
import com.excelliance.lbsdk.LebianSdk;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class GameActivity extends UnityPlayerActivity implements MyEasyPermissions.PermissionCallbacks {
    /**
     * Null until onServiceConnected runs. Binding is asynchronous, so this is still null right
     * after onCreate returns; events sent until then wait in pendingEvents.
     */
    Messenger mService;
    private final List<String> pendingEvents = new ArrayList<>();
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // mService is set before the loop, so each sendMessage call below sends rather than
            // queuing again. The lock is the same one sendMessage holds, so no other thread can
            // add to pendingEvents while it is iterated.
            synchronized (GameActivity.this) {
                mService = new Messenger(iBinder);
                for (String eventJson : pendingEvents) {
                    sendMessage(eventJson);
                }
                pendingEvents.clear();
            }
            PGLog.e("onServiceConnected 获取服务端关联的Messenger对象");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            PGLog.e("onServiceDisconnected");
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //检测热更新
        checkHotUpdate();

        // 修改默认语言
        LanguageUtil.updateConfiguration(this, LanguageUtil.getDefaultLanguage(this));
        // Paired with the unregister call in onDestroy; the listener must not outlive the
        // activity.
        registerLanguageChangeListener(this);

        // 初始化SDK
        MainSdk.getInstance().onCreate(this, savedInstanceState);

        // 初始化游戏相关对象
        GameCore.getInstance().init(this);

        // 设置 Bugly 的设备ID
        CrashReport.setDeviceId(this, DeviceId.getDeviceId(this));

        // 启动保活的前台服务
        startKeepAlive();

        // BIND_AUTO_CREATE creates the service if needed. The connection arrives later through
        // conn, and events sent meanwhile are queued.
        bindService(new Intent(GameActivity.this, FacebookEventService.class),
                conn,
                Context.BIND_AUTO_CREATE);
    }

    private void checkHotUpdate() {
        //检测热更新
        LebianSdk.queryUpdate(this, null, null);
        LebianSdk.twiceLoad(this);
    }

    /**
     * 启动保活的前台服务
     */
    private void startKeepAlive() {
        try {
            Intent intent = new Intent(this, KeepAliveService.class);
            // From Android O (API 26) a foreground service must be started this way, and the
            // service must then call startForeground within the platform's time limit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } catch (Exception ex) {
            // A failure to start is only logged, and onCreate continues to bind the event service.
            ex.printStackTrace();
        }

    }

    /**
     * Sends one event JSON to FacebookEventService under the "eventJson" key that its handler
     * reads. Until the service connects, the event waits and is sent when it does.
     */
    public synchronized void sendMessage(String eventJson) {
        if (mService == null) {
            pendingEvents.add(eventJson);
            return;
        }
        // Message.obtain takes a message from the system pool instead of allocating one.
        Message message = Message.obtain();

        Bundle data = new Bundle();

        data.putString("eventJson", eventJson);

        message.setData(data);

        try {
            mService.send(message);
        } catch (RemoteException e) {
            // If sending fails, for example because the service's process has died, the event is
            // dropped and not queued again.
            e.printStackTrace();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        MainSdk.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainSdk.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainSdk.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MainSdk.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainSdk.getInstance().onDestroy();

        unregisterLanguageChangeListener(this);
        // Unbinding here pairs with bindService in onCreate.
        unbindService(conn);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageUtil.attachBaseContext(base, LanguageUtil.getDefaultLanguage(base)));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only when MainSdk handles exit; otherwise the default key handling
            // runs.
            if (MainSdk.getInstance().isSDKExit()) {
                MainSdk.getInstance().doSDKExit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private final SharedPreferences.OnSharedPreferenceChangeListener langChangedListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the language key triggers a configuration update. Other preference
            // changes are ignored.
            if (LanguageUtil.langKey.equals(key)) {
                LanguageUtil.updateConfiguration(GameActivity.this, LanguageUtil.getDefaultLanguage(GameActivity.this));
            }
        }
    };

    public void registerLanguageChangeListener(Context context) {
        LanguageUtil.getLanguageSP(context).registerOnSharedPreferenceChangeListener(langChangedListener);
    }

    public void unregisterLanguageChangeListener(Context context) {
        LanguageUtil.getLanguageSP(context).unregisterOnSharedPreferenceChangeListener(langChangedListener);
    }

    /**
     * Maps the permission names Unity uses to Android permissions. The only entry is RECORD_AUDIO.
     */
    HashMap<String, String> permMap = new HashMap<String, String>(){{
        put("RECORD_AUDIO", Manifest.permission.RECORD_AUDIO);
    }};

    /**
     * Holds the request codes started through requestPermissions. Results for any other code are
     * not reported to Unity.
     */
    HashSet<Integer> codes = new HashSet<>();

    public void requestPermissions(int requestCode, String perm) {
        String permStr = permMap.get(perm);
        if (permStr == null) {
            // An unknown name is reported to Unity as denied at once, without asking the user.
            UnityPlayer.UnitySendMessage("ProxyUser", "notifyUnityDeniedPermission", String.valueOf(requestCode));
        } else {
            codes.add(requestCode);
            MyEasyPermissions.requestPermissions(this, requestCode, permStr);
        }
    }

    public boolean hasPermission(String perm) {
        String permStr = permMap.get(perm);
        if (permStr == null) {
            // Unknown names count as not granted.
            return false;
        }
        return MyEasyPermissions.hasPermission(this, permStr);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Each pending code is reported once and then removed. The set keeps a code only once, so
        // two requests with the same code in flight give a single notification.
        if (codes.contains(requestCode)) {
            UnityPlayer.UnitySendMessage("ProxyUser", "notifyUnityGrantedPermission", String.valueOf(requestCode));
            codes.remove(requestCode);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (codes.contains(requestCode)) {
            UnityPlayer.UnitySendMessage("ProxyUser", "notifyUnityDeniedPermission", String.valueOf(requestCode));
            codes.remove(requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to MyEasyPermissions, with this activity as its PermissionCallbacks.
        MyEasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
