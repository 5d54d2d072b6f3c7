/*
 * Adapts the game's ISDK calls to the PGGame platform SDK and reports outcomes back to Unity
 * through UnitySendMessage to the "ProxyUser" object. onCreate must run first. It stores the
 * activity, initialises PGGame, builds the shared login callback and registers the payment
 * callbacks, and the login, logout, exit and purchase methods all rely on that setup. Lifecycle
 * calls are passed straight through to PGGame. Capability queries return fixed constants.
 */
package com.EvmeNex.BOG2.pangu.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.EvmeNex.BOG2.pangu.R;
import com.EvmeNex.BOG2.pangu.bean.GameInfo;
import com.EvmeNex.BOG2.pangu.bean.SDKEvent;
import com.EvmeNex.BOG2.pangu.core.ISDK;
import com.evvavik.util.PGCommonUtil;
import com.evvavik.util.PGLog;
import com.evvavik.PGCore;
import com.evvavik.PGGame;
import com.evvavik.config.PGGameInfo;
import com.evvavik.pay.way.PayResult;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class MainSdk implements ISDK {

    private static final String TAG = "---MainSdk";
    /**
     * Set in initSDK; it stays null until onCreate, yet it is needed by the exit and failure
     * toasts.
     */
    private Activity mActivity;
    private GameInfo gameInfo;
    /**
     * Time in milliseconds of the previous doSDKExit call. It starts at 0, so the first call
     * always shows the tip rather than the dialog.
     */
    long lastBackTime;

    private MainSdk() {

    }

    public static MainSdk getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class loading makes
     * that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final MainSdk INSTANCE = new MainSdk();
    }

    private void initSDK(Activity activity) {
        mActivity = activity;
        PGGame.initSdk(mActivity);
        // A single callback object is shared by every login and logout call; it is replaced each
        // time initSDK runs.
        loginResultCallback = new PGCore.LoginResultCallback() {
            @Override
            public void onLoginSuccess(String accountId, String account, String token) {
                // Unity receives the three values joined by semicolons; for example, accountId 42,
                // account bob and token t1 give "42;bob;t1".
                UnityPlayer.UnitySendMessage("ProxyUser", "notifyUnityLoginSuccess", accountId + ";" + account + ";" + token);
            }

            @Override
            public void onLoginFail(String code, String msg) {
                PGCommonUtil.showToast(mActivity, mActivity.getString(R.string.login_fail));
                // The toast is shown first, then Unity is sent an empty payload.
                UnityPlayer.UnitySendMessage("ProxyUser", "notifyUnityLoginFail", "");
            }

            @Override
            public void onLogoutSuccess() {
                UnityPlayer.UnitySendMessage("ProxyUser", "notifyUnityLogout", "");
            }
        };

        // Each payment outcome from PGGame is relayed to Unity through the private notify methods
        // below.
        PGGame.getInstance().initPay(mActivity, new PayResult() {
            @Override
            public void onPayFinish() {
                notifyUnityPurchaseFinish();
            }

            @Override
            public void onPayFail(int errorCode, String errorMsg, boolean bShowPop) {
                notifyUnityPurchaseFail(errorCode, errorMsg, bShowPop);
            }

            @Override
            public void onPayCancel(boolean bShowPop) {
                // A cancel sends no text and shows no toast, whatever bShowPop says.
                notifyUnityPurchaseCancel();
            }
        });
    }

    /**
     * Null until initSDK assigns it, so login or logout calls made before onCreate pass null to
     * PGGame.
     */
    PGCore.LoginResultCallback loginResultCallback;


    @Override
    public void setGameInfo(GameInfo gameInfo) {
        // The original object is kept, and only the fields copied below reach PGGame.
        this.gameInfo = gameInfo;
        PGGameInfo pgGameInfo = new PGGameInfo();

        pgGameInfo.setGameName(gameInfo.getGameName());

        pgGameInfo.setUIVersionName(gameInfo.getUIVersionName());
        pgGameInfo.setControlVersionName(gameInfo.getControlVersionName());
        pgGameInfo.setChannelName(gameInfo.getChannelName());
        pgGameInfo.setENV(gameInfo.getENV());
        pgGameInfo.setServerArea(gameInfo.getServerArea());


        pgGameInfo.setPlatform(gameInfo.getPlatform());

        PGGame.getInstance().setGameInfo(pgGameInfo);
    }

    @Override
    public void doSDKLogin(String type) {
        PGLog.d(TAG, "doSDKLogin:" + type);

        // 6 = Google, 5 = Facebook login type
        if ("google".equals(type.toLowerCase())) {
            PGGame.getInstance().login(6, loginResultCallback);
        } else if ("facebook".equals(type.toLowerCase())) {
            PGGame.getInstance().login(5, loginResultCallback);
        }
    }

    @Override
    public void doSDKAutoLogin() {
        PGLog.d(TAG, "doSDKAutoLogin");
        // The overload without a type is used for auto-login.
        PGGame.getInstance().login(loginResultCallback);
    }


    @Override
    public void openSDKUserCenter() {
        PGGame.getInstance().openUserCenter();
    }

    @Override
    public void doSDKLogout() {
        PGGame.getInstance().logout(loginResultCallback);
    }

    @Override
    public void doSDKExit() {
        // A second call within 1500 ms opens the exit dialog. For example, calls at 10000 and
        // 11000 differ by 1000, so the dialog opens; calls at 12000 and 14000 differ by 2000, so
        // the tip is shown again. The timestamp is updated on every call.
        long curTime = System.currentTimeMillis();
        if (curTime - lastBackTime < 1500) {
            PGCommonUtil.cancelToast(mActivity);
            PGGame.getInstance().showExitDialog();
        } else {
            PGCommonUtil.showToast(mActivity, mActivity.getString(R.string.pg_exit_game_tip));
        }
        lastBackTime = curTime;
    }


    @Override
    public boolean isSDKLogin() {
        return true;
    }

    @Override
    public boolean isSDKAutoLogin() {
        return true;
    }

    @Override
    public boolean isSDKLogout() {
        return true;
    }

    @Override
    public boolean isSDKExit() {
        return true;
    }

    @Override
    public boolean showUserCenterBtn() {
        return false;
    }

    @Override
    public boolean showLogoutBtn() {
        return true;
    }

    @Override
    public boolean isSDKUserCenter() {
        return false;
    }

    @Override
    public void purchaseProduct(String orderInfo) {
        // orderInfo is passed through unchanged; the result arrives later through the PayResult
        // registered in initSDK.
        PGGame.getInstance().pay(orderInfo);
    }

    private void notifyUnityPurchaseFail(int code, String msg, boolean showTips) {
        if (showTips) {
            // The message is toasted only when the SDK asks for a popup.
            PGCommonUtil.showToast(mActivity, msg);
        }
        // The payload is "code:msg"; for example, code 3 with msg "timeout" gives "3:timeout".
        UnityPlayer.UnitySendMessage("ProxyUser", "NotifyUnityPurchaseFail", code + ":" + msg);
    }

    private void notifyUnityPurchaseCancel() {
        UnityPlayer.UnitySendMessage("ProxyUser", "NotifyUnityPurchaseCancel", "");
    }

    private void notifyUnityPurchaseFinish() {
        UnityPlayer.UnitySendMessage("ProxyUser", "NotifyUnityPurchaseFinish", "");
    }

    @Override
    public void sendGameEvent(String event, SDKEvent sdkEvent) {
        // "pvp5times" is renamed to "pvp05times" both locally and on sdkEvent. The event is then
        // only logged; nothing is forwarded to an SDK here.
        if ("pvp5times".equals(event)) {
            event = "pvp05times";
            sdkEvent.eventName = "pvp05times";
        }
        PGLog.e("sendGameEvent：eventName = " + event + " ;" + sdkEvent.toString());
    }

    @Override
    public void changeLanguage(Locale currentLanguage) {
        PGGame.getInstance().changeCurrentLanguage(currentLanguage);
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        Log.e(TAG, "onCreate: ");
        // initSDK runs before PGGame.onCreate, so the SDK, login callback and pay callbacks are in
        // place first.
        initSDK(activity);
        PGGame.getInstance().onCreate(activity, bundle);
    }

    @Override
    public void onStart() {
        PGGame.getInstance().onStart();
    }

    @Override
    public void onResume() {
        PGGame.getInstance().onResume();
    }

    @Override
    public void onStop() {
        PGGame.getInstance().onStop();
    }

    @Override
    public void onPause() {
        PGGame.getInstance().onPause();
    }

    @Override
    public void onDestroy() {
        PGGame.getInstance().onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PGGame.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public String[] perms = {};
}
