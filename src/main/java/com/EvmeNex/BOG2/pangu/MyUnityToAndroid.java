/*
 * Bridge object that Unity-side code calls into, with one method per feature. Most methods forward
 * to a singleton: MainSdk for login, logout, exit, purchase, age and language, GameCore for policy
 * pages, and BGMManager for login music. Download methods go to LebianSdk with the application
 * context, and permission and message calls go to a GameActivity. setSDKParams turns a JSON string
 * into one GameInfo and gives that same object to both GameCore and MainSdk. Refresh rates and
 * language codes are worked out here, and a few methods return fixed values.
 */
package com.EvmeNex.BOG2.pangu;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.EvmeNex.BOG2.pangu.bean.GameInfo;
import com.EvmeNex.BOG2.pangu.core.BGMManager;
import com.EvmeNex.BOG2.pangu.core.BaseApplication;
import com.EvmeNex.BOG2.pangu.core.GameActivity;
import com.EvmeNex.BOG2.pangu.core.GameCore;
import com.EvmeNex.BOG2.pangu.sdk.MainSdk;
import com.evvavik.util.DeviceId;
import com.EvmeNex.BOG2.pangu.util.LanguageUtil;
import com.excelliance.lbsdk.LebianSdk;
import com.google.gson.Gson;
import com.evvavik.util.PGLog;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class MyUnityToAndroid {

    /**
     * Created eagerly, and the private constructor below makes this the only instance.
     */
    public static MyUnityToAndroid Instance = new MyUnityToAndroid();

    private MyUnityToAndroid(){

    }

    // 设置sdk参数
    public void setSDKParams(String params) {
        PGLog.d("setSDKParams:" + params);
        Gson gson = new Gson();
        // Gson fills GameInfo fields from matching JSON keys, and a null params string gives a
        // null GameInfo.
        GameInfo info = gson.fromJson(params, GameInfo.class);
        // GameCore and MainSdk get the same GameInfo instance, not two copies.
        GameCore.getInstance().setGameInfo(info);
        MainSdk.getInstance().setGameInfo(info);
    }

    // 是否支持sdk登录
    public boolean isSDKLogin() {
        return MainSdk.getInstance().isSDKLogin();
    }

    // 进行sdk登录
    public void doSDKLogin(String params) {
        MainSdk.getInstance().doSDKLogin(params);
    }


    // 是否支持sdk自动登录
    public boolean isSDKAutoLogin(){
        return MainSdk.getInstance().isSDKAutoLogin();
    }

    // 进行sdk自动登录
    public void doSDKAutoLogin(){
        MainSdk.getInstance().doSDKAutoLogin();
    }


    // 是否显示sdk用户中心按钮
    public boolean showUserCenterBtn() {
        return MainSdk.getInstance().showUserCenterBtn();
    }

    // 是否支持sdk用户中心
    public boolean isSDKUserCenter() {
        return MainSdk.getInstance().isSDKUserCenter();
    }

    // 打开sdk用户中心
    public void openSDKUserCenter() {
        MainSdk.getInstance().openSDKUserCenter();
    }

    // 是否显示sdk账号登出按钮
    public boolean showLogoutBtn() {
        return MainSdk.getInstance().showLogoutBtn();
    }

    // 是否支持sdk账号登出
    public boolean isSDKLogout() {
        return MainSdk.getInstance().isSDKLogout();
    }

    // 登出
    public void doSDKLogout() {
        MainSdk.getInstance().doSDKLogout();
    }

    //  是否支持sdk退出游戏
    public boolean isSDKExit() {
        return MainSdk.getInstance().isSDKExit();
    }

    // 退出游戏
    public void doSDKExit() {
        MainSdk.getInstance().doSDKExit();
    }

    public int PlayLoginBGMInUnity(){
        return BGMManager.getInstance().PlayLoginBGMInUnity();
    }

    public void RestartLoginBGM(){
        BGMManager.getInstance().RestartLoginBGM();
    }

    public void PauseLoginBGM(){
        BGMManager.getInstance().PauseLoginBGM();
    }

    public void StopLoginBGM(){
        BGMManager.getInstance().StopLoginBGM();
    }

    public void purchaseProduct(String orderInfo){
        MainSdk.getInstance().purchaseProduct(orderInfo);
    }

    //是否显示用戶协议按钮
    public boolean showUserPolicyBtn(){
        return GameCore.getInstance().showUserPolicyBtn();
    }

    //是否显示隐私协议按钮
    public boolean showPrivacyPolicy(){
        return GameCore.getInstance().showPrivacyPolicy();
    }

    //打开用戶协议
    public void openUserPolicy(){
        GameCore.getInstance().OpenUserPolicy();
    }

    //打开隐私协议
    public void openPrivacyPolicy(){
        GameCore.getInstance().openPrivacyPolicy();
    }

    //是否显示右下方年龄圈
    public boolean showRightAgeBtn(){
        // Always false, so this bridge never asks Unity to show the age badge.
        return false;
    }

    public int getAgeLimit(){
        return MainSdk.getInstance().getAgeLimit();
    }

    public String startGameBtnStyle(){
        return MainSdk.getInstance().startGameBtnStyle();
    }

    // 获取支持的屏幕刷新率 ;10;30;40;50;60
    public String getSupportRefreshRates(){
        // Reads the default display through the application context's WindowManager.
        Display display = ((WindowManager)BaseApplication.getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        float[] refreshRate;
        // From API 23 each Display.Mode gives one rate, and older devices use
        // getSupportedRefreshRates instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Display.Mode[] modes = display.getSupportedModes();
            refreshRate = new float[modes.length];
            for (int i = 0; i < modes.length; i++) {
                refreshRate[i] = modes[i].getRefreshRate();
            }
        }else{
            refreshRate = display.getSupportedRefreshRates();
        }
        // No rates gives an empty string, not a lone separator.
        if(refreshRate == null || refreshRate.length == 0){
            return "";
        }else{
            // Starts with ';' and adds each rounded rate plus ';', then drops the last ';'. Rates
            // 60.0 and 90.0 give ";60;90". Modes that share a rate at different resolutions repeat
            // it, as in ";60;60".
            StringBuilder builder = new StringBuilder(";");
            for(float rate : refreshRate){
                // Math.round turns the float into an int, so 59.94 becomes 60.
                builder.append(Math.round(rate)).append(";");
            }
            builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }
    }

    /**
     * Logs every event at error level, even "purchase" events, which then stop here. Other events
     * pass only extra to the main activity, and the event name is dropped.
     */
    public void sendGameEvent(String event,String extra) {
        PGLog.e(event + "=>" + extra);
        if ("purchase".equals(event)) {
            return;
        }
        ((GameActivity) GameCore.getInstance().getMainActivity()).sendMessage(extra);
    }

    /**
     * Empty body, so the given id is ignored.
     */
    public void sendUnityDeviceId(String deviceId) {
    }

    // 获取安卓设备ID
    public String getDeviceId() {
        return DeviceId.getDeviceId(BaseApplication.getContext());
    }

    // 获取默认语言
    public String getDefaultLanguage(){
        Locale locale = LanguageUtil.getDefaultLanguage(BaseApplication.getContext());
        // Only a "zh" language maps to "zh_CN", whatever the region, and all other languages give
        // "en".
        return "zh".equals(locale.getLanguage()) ? "zh_CN" : "en";
    }

    // 切换语言
    public void changeLanguage(String unityLanguage){
        String language = unityLanguage;
        // Cuts the region suffix, so "zh_CN" becomes "zh" and "en_US" becomes "en". Anything but
        // "zh" picks English, and the parameter must not be null.
        int index = language.indexOf("_");
        if(index != -1){
            language = language.substring(0, index);
        }
        Locale locale = "zh".equals(language) ? Locale.CHINESE : Locale.ENGLISH;
        // The game locale is changed first, then the SDK gets the same Locale.
        LanguageUtil.changeGameLanguage(BaseApplication.getContext(),locale);
        MainSdk.getInstance().changeLanguage(locale);
    }

    public long getLebianTotalSize(){
        return LebianSdk.getTotalSize(BaseApplication.getContext());
    }

    public long getLebianTCurrentDlSize(){
        return LebianSdk.getCurrentDlSize(BaseApplication.getContext());
    }

    /**
     * Fixed value that does not consult LebianSdk.
     */
    public boolean isLebianDownloadFinished(){
        return true;
    }

    /**
     * Fixed value, so this bridge never reports a small package.
     */
    public boolean isLebianSmallPkg() {
        return false;
    }

    public void openLebianDownload() {
        LebianSdk.openDownload(BaseApplication.getContext());
    }

    public void closeLebianDownload() {
        LebianSdk.closeDownload(BaseApplication.getContext());
    }

    public String getLebianResCachePath() {
        return LebianSdk.getResCachePath(BaseApplication.getContext());
    }

    public void StartFastDownload() {
        LebianSdk.downloadFullRes(BaseApplication.getContext());
    }
    
    public boolean hasPermission(String permission){
        // UnityPlayer.currentActivity must be a GameActivity, or the cast throws
        // ClassCastException.
        return ((GameActivity)(UnityPlayer.currentActivity)).hasPermission(permission);
    }

    public void requestPermission(int id,String permission){
        ((GameActivity)(UnityPlayer.currentActivity)).requestPermissions(id,permission);
    }
}
