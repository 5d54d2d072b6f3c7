package com.EvmeNex.BOG2.pangu.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.EvmeNex.BOG2.pangu.bean.GameInfo;
import com.EvmeNex.BOG2.pangu.bean.SDKEvent;

import java.util.Locale;

public interface ISDK {
    /**
     * 初始化SDK
     *
     * @param activity
     * @param savedInstanceState
     */
    void onCreate(Activity activity, Bundle savedInstanceState);

    /**
     * 生命周期 onStart()
     */
    void onStart();

    /**
     * 生命周期 onResume()
     */
    void onResume();

    /**
     * 生命周期 onPause()
     */
    void onPause();

    /**
     * 生命周期 onStop()
     */
    void onStop();

    /**
     * 生命周期 onDestroy()
     */
    void onDestroy();

    /**
     * onActivityResult()
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 是否支持自动登录
     *
     * @return
     */
    boolean isSDKAutoLogin();

    /**
     * 执行自动登录
     */
    void doSDKAutoLogin();

    /**
     * 是否支持登录
     *
     * @return
     */
    boolean isSDKLogin();

    /**
     * 执行登录
     *
     * @param loginParam
     */
    void doSDKLogin(String loginParam);

    /**
     * 是否支持注销
     *
     * @return
     */
    boolean isSDKLogout();

    /**
     * 执行注销
     */
    void doSDKLogout();

    /**
     * 是否支持退出游戏
     *
     * @return
     */
    boolean isSDKExit();

    /**
     * 执行退出游戏
     */
    void doSDKExit();

    /**
     * 是否支持打开用户中心
     *
     * @return
     */
    boolean isSDKUserCenter();

    /**
     * 打开用户中心
     */
    void openSDKUserCenter();

    /**
     * 购买产品
     *
     * @param payParam
     */
    void purchaseProduct(String payParam);

    /**
     * 是否显示注销按钮
     *
     * @return
     */
    boolean showLogoutBtn();

    /**
     * 是否显示用户中心按钮
     *
     * @return
     */
    boolean showUserCenterBtn();

    /**
     * 是否显示欢迎界面第二段
     */
    default boolean showSecondSplash() {
        // The default methods below are optional. Implementations that do not override them get
        // these values or do nothing.
        return false;
    }

    /*
     * 更改语言
     */
    default void changeLanguage(Locale locale) {
    }

    default void setGameInfo(GameInfo gameInfo) {
    }

    default void sendGameEvent(String eventName, SDKEvent sdkEvent) {
    }

    /**
     * The age limit is 18 unless overridden.
     */
    default int getAgeLimit() {
        return 18;
    }

    /**
     * Style key for the start button, returned as a plain string unless overridden.
     */
    default String startGameBtnStyle() {
        return "xinma2";
    }
}
