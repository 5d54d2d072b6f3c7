/*
 * Gives the game one facade over the SDK. initSdk sets up PGCore, initPay hands the PayResult to
 * PGPayManager, and every other call passes straight through to those singletons or to
 * LanguageUtil. The game's activity must forward its lifecycle callbacks and onActivityResult here
 * so that PGCore receives them. Apart from the eager singleton, the class holds no state of its
 * own.
 */
package com.evvavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvavik.config.PGGameInfo;
import com.evvavik.pay.PGPayManager;
import com.evvavik.pay.way.PayResult;
import com.evvavik.util.LanguageUtil;

import java.util.Locale;

/**
 * Entry point for the game. Forwards to PGCore, PGPayManager and LanguageUtil.
 */
public class PGGame {
    /**
     * Created when the class loads, so getInstance needs no locking and returns the same object on
     * every call.
     */
    private static final PGGame ourInstance = new PGGame();

    public static PGGame getInstance() {
        return ourInstance;
    }

    private PGGame() {
    }

    /**
     * 初始化SDK，须在其他调用之前
     */
    public static void initSdk(Activity activity) {
        // Static, unlike the other entry points, so it can run before getInstance is used.
        PGCore.getInstance().init(activity);
    }

    public void initPay(Activity activity, PayResult payResult) {
        PGPayManager.getInstance().init(activity, payResult);
    }

    public void setGameInfo(PGGameInfo gameInfo) {
        PGCore.getInstance().setGameInfo(gameInfo);
    }

    public void login(int loginType, PGCore.LoginResultCallback loginResultCallback) {
        PGCore.getInstance().startLogin(loginType, loginResultCallback);
    }

    // 自动登录
    public void login(PGCore.LoginResultCallback loginResultCallback) {
        PGCore.getInstance().startLogin(loginResultCallback);
    }

    public void openUserCenter() {
        PGCore.getInstance().openUserCenter();
    }

    public void logout(PGCore.LoginResultCallback logoutListener) {
        PGCore.getInstance().logout(logoutListener);
    }

    public void showExitDialog() {
        PGCore.getInstance().showExitDialog();
    }

    /**
     * @param orderInfo 订单信息JSON字符串
     */
    public void pay(String orderInfo) {
        PGPayManager.getInstance().startPurchase(orderInfo);
    }

    public void changeCurrentLanguage(Locale locale) {
        // PGCore's main activity is the Context used to save the choice; LanguageUtil ignores the
        // call when the language part already matches.
        LanguageUtil.changeLanguage(PGCore.getInstance().getMainActivity(), locale);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        PGCore.getInstance().onCreate(activity, savedInstanceState);
    }

    public void onStart() {
        PGCore.getInstance().onStart();
    }

    public void onResume() {
        PGCore.getInstance().onResume();
    }

    public void onPause() {
        PGCore.getInstance().onPause();
    }

    public void onStop() {
        PGCore.getInstance().onStop();
    }

    public void onDestroy() {
        PGCore.getInstance().onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PGCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
