/*
 * Starts the login music and EventManager, waits 3000 ms, then goes through the policy dialog and
 * the permission check before opening GameActivity. Acceptance of the policy is saved in this
 * activity's preferences. Permissions use request code 10000, and GameActivity opens whether they
 * are granted or denied.
 */
package com.EvmeNex.BOG2.pangu.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.EvmeNex.BOG2.pangu.R;
import com.EvmeNex.BOG2.pangu.sdk.MainSdk;
import com.EvmeNex.BOG2.pangu.statistics.EventManager;
import com.EvmeNex.BOG2.pangu.ui.GamePolicyDialog;
import com.EvmeNex.BOG2.pangu.util.MyEasyPermissions;
import com.evvavik.base.BaseActivity;

import java.util.List;

/**
 * First screen. It shows the splash layout for 3 seconds, then the policy dialog (first launch
 * only) and the permission request, and then opens GameActivity.
 */
public class SplashActivity extends BaseActivity implements MyEasyPermissions.PermissionCallbacks {
    private static final String TAG = "---SplashActivity";
    private static final String hasShownGamePolicyKey = "SplashActivity.hasShownGamePolicyKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash1);
        // The music keeps playing after this activity, because BGMManager holds its player
        // statically.
        BGMManager.getInstance().PlayBGM(this);
        // Runs on the main looper after 3000 ms. The second layout is set just before the policy
        // step, so it is only visible until GameActivity starts.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MainSdk.getInstance().showSecondSplash()) {
                    setContentView(R.layout.activity_splash2);
                }
                showGamePolicy();
            }
        }, 3000);

        // 初始化埋点
        EventManager.getInstance().init(getApplicationContext());
    }

    private void showGamePolicy() {
        // getPreferences uses a file private to this activity class, so the flag belongs to
        // SplashActivity alone.
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        boolean hasShownGamePolicy = sharedPref.getBoolean(hasShownGamePolicyKey, false);
        if (hasShownGamePolicy) {
            requestPermissions();
            return;
        }

        GamePolicyDialog dialog = new GamePolicyDialog(this);
        dialog.init(this, new GamePolicyDialog.OnClickDialogBtnListener() {
            @Override
            public void onClickCancel() {
                dialog.dismiss();
                SplashActivity.this.finish();
                // Declining ends the whole process; the game can't be reached without accepting.
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void onClickConfirm() {
                // 设置已点击确定
                SharedPreferences.Editor editor = sharedPref.edit();
                // The flag is written only on confirm, so the dialog appears again at the next
                // launch until the user accepts.
                editor.putBoolean(hasShownGamePolicyKey, true);
                editor.apply();

                dialog.dismiss();

                requestPermissions();
            }
        });
        dialog.show();
    }

    private void startNextActivity() {
        Log.e(TAG, "startNextActivity");

        Intent intent = new Intent(this, GameActivity.class);
        startActivity(intent);
        overridePendingTransition(getResourceId("alpha_in", "anim"), getResourceId("alpha_out", "anim"));
    }

    private void requestPermissions() {
        // On the main thread this runs immediately; otherwise it is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] perms = MainSdk.getInstance().perms;
                if (perms.length == 0) {
                    // An empty permission list from MainSdk skips the check entirely.
                    startNextActivity();
                } else {
                    // 获取还没有的权限
                    String[] needPermissions = MyEasyPermissions.hasPermissions(SplashActivity.this, perms);

                    // If every permission is already granted, the list is empty and GameActivity
                    // opens without a prompt.
                    if (needPermissions.length == 0) {
                        Log.e(TAG, "-------have Permissions");
                        startNextActivity();
                    } else {
                        // 申请所有权限
                        MyEasyPermissions.requestPermissions(SplashActivity.this, 10000, needPermissions);
                    }
                }
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.e(TAG, "-------onPermissionsGranted:" + requestCode);
        // Only code 10000, the one used by requestPermissions here, moves on to GameActivity.
        if (10000 == requestCode) {
            startNextActivity();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.e(TAG, "-------onPermissionsDenied:" + requestCode);
        // The failure toast is shown for any code. Denial still opens GameActivity for code 10000.
        Toast.makeText(this, getString(R.string.attain_permission_fail_tip), Toast.LENGTH_LONG).show();
        if (10000 == requestCode) {
            startNextActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 调用EasyPermission的处理方法
        MyEasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // 禁用HOME和BACK键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Apps normally don't receive the HOME key, so in practice this blocks only BACK.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private int getResourceId(String resName, String defType) {
        // Returns 0 if the resource doesn't exist; passing 0 to overridePendingTransition means no
        // animation.
        return this.getResources().getIdentifier(resName, defType, this.getPackageName());
    }
}
