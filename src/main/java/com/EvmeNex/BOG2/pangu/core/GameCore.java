/*
 * Keeps the game activity and the GameInfo for other code, and opens PolicyActivity with the user
 * or privacy policy. init must run before either open method, because both build their intent from
 * the stored activity.
 */
package com.EvmeNex.BOG2.pangu.core;

import android.app.Activity;
import android.content.Intent;

import com.EvmeNex.BOG2.pangu.R;
import com.EvmeNex.BOG2.pangu.bean.GameInfo;
import com.EvmeNex.BOG2.pangu.ui.PolicyActivity;

/**
 * 保存游戏 Activity 对象
 * Singleton that keeps the game activity and the localized policy titles.
 */
public class GameCore {
    public static final String TAG = "---PGCore";

    private static final GameCore ourInstance = new GameCore();

    public static GameCore getInstance() {
        return ourInstance;
    }

    private GameCore() {
    }

    /**
     * A strong reference, replaced each time init runs.
     */
    private Activity mActivity;
    private String userPolicyName;
    private String privacyPolicyName;

    private GameInfo gameInfo;

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public Activity getMainActivity() {
        return mActivity;
    }

    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    /**
     * 初始化游戏相关对象
     *
     * @param activity
     */
    public void init(Activity activity) {
        this.mActivity = activity;
        // The titles are read once, in the activity's language at that moment. A later language
        // change doesn't update them until init runs again.
        userPolicyName = this.mActivity.getString(R.string.evmenex_user_policy_title);
        privacyPolicyName = this.mActivity.getString(R.string.evmenex_privacy_policy_title);
    }

    /**
     * 调用该方法打开游戏的用户协议界面
     */
    public void OpenUserPolicy() {
        Intent intent = new Intent(this.mActivity, PolicyActivity.class);
        // Both title extras get the same string.
        intent.putExtra(PolicyActivity.POLICY_TITLE1, userPolicyName);
        intent.putExtra(PolicyActivity.POLICY_TITLE2, userPolicyName);
        intent.putExtra(PolicyActivity.POLICY_CONTENT_URL, "https://accountapi.example/htdoc/user-policy.html");
        mActivity.startActivity(intent);
    }

    /**
     * 调用该方法打开游戏的隐私协议界面
     */
    public void openPrivacyPolicy() {
        Intent intent = new Intent(this.mActivity, PolicyActivity.class);
        intent.putExtra(PolicyActivity.POLICY_TITLE1, privacyPolicyName);
        intent.putExtra(PolicyActivity.POLICY_TITLE2, privacyPolicyName);
        intent.putExtra(PolicyActivity.POLICY_CONTENT_URL, "https://accountapi.example/htdoc/privacy-policy.html");
        mActivity.startActivity(intent);
    }

    /**
     * 是否使用 SDK 提供的协议按钮
     *
     */
    public boolean showUserPolicyBtn() {
        // Always false.
        return false;
    }

    /**
     * 是否使用 SDK 提供的隐私按钮
     *
     */
    public boolean showPrivacyPolicy() {
        // Always false.
        return false;
    }
}
