/*
 * Central singleton of the SDK. The host game calls init with its activity, calls setGameInfo to
 * choose server URLs, and then calls startLogin, logout, openUserCenter and the
 * phone/verify-code/token requests. Login outcomes come back from LoginManager through an
 * anonymous LoginResult into onUserLoginSuccess or onUserLoginFail. These update UserManager and
 * currentStage, then report to the stored LoginResultCallback. All HTTP helpers go through
 * sendHttpRequest, which checks connectivity, shows a loading panel, posts on a worker thread and
 * answers on the UI thread. init must come first, since mainActivity, areas and screen sizes are
 * set there.
 */
package com.evvavik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.evvavik.config.PGCommonConst;
import com.evvavik.config.PGErrorCode;
import com.evvavik.config.PGGameInfo;
import com.evvavik.config.URLProvider;
import com.evvavik.login.LoginManager;
import com.evvavik.login.antiaddiction.AntiAddictionManager;
import com.evvavik.login.bean.Area;
import com.evvavik.login.bean.User;
import com.evvavik.login.model.UserManager;
import com.evvavik.login.ui.LoginActivity;
import com.evvavik.login.ui.PGLoginFragmentCenter;
import com.evvavik.login.ui.UserCenterActivity;
import com.evvavik.login.ui.fragment.ConfirmCancelDialog;
import com.evvavik.login.ui.fragment.ExitDialog;
import com.evvavik.login.ui.fragment.InputPhoneFragment;
import com.evvavik.login.ui.fragment.UserListFragment;
import com.evvavik.login.ui.other.LoadingDialog;
import com.evvavik.login.way.LoginResult;
import com.evvavik.login.way.ThirdUserInfo;
import com.evvavik.net.NetworkUtil;
import com.evvavik.util.DeviceId;
import com.evvavik.util.PGCommonUtil;
import com.evvavik.util.PGExecutor;
import com.evvavik.util.PGLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class PGCore {
    //---------------------单例---------------------
    private static final PGCore ourInstance = new PGCore();
    public static PGCore getInstance() {
        return ourInstance;
    }
    private PGCore() {
    }

    //---------------------定义常量-------------------
    public static final String TAG = "---PGCore";
    /**
     * Handed out through getExecutor, typed only as Executor.
     */
    PGExecutor pgExecutor = new PGExecutor();
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread; notifyLogin uses it
     * for the delayed success callback.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stage values kept in currentStage. Both startLogin overloads accept a new attempt only at
     * NOT_LOGGED_IN_STAGE. Success moves to LOGGED_IN_STAGE, failure and logout move back to
     * NOT_LOGGED_IN_STAGE, and an allowed anti-addiction check moves to REAL_NAME_OK_STAGE.
     */
    public static final int NOT_LOGGED_IN_STAGE = 100;//没有登陆
    public static final int LOGGING_IN_STAGE = 101;//正在登陆
    public static final int LOGGED_IN_STAGE = 102;    //登入完成
    public static final int VERIFY_REAL_NAME_STAGE = 103;//验证实名信息
    public static final int REAL_NAME_OK_STAGE = 104;//实名通过，可以玩游戏
    //---------------------定义变量---------------------
    int currentStage = NOT_LOGGED_IN_STAGE;
    /**
     * Filled by initViewSize. Width is always the longer screen side and height the shorter,
     * whatever the orientation.
     */
    int screenWidthInPx, screenHeightInPx, offsetWidthInPx;
    /**
     * Lets showLoadingPanel and hideLoadingPanel ignore a repeated show or hide; it is changed
     * inside the UI-thread runnables, not on the calling thread.
     */
    boolean isLoading = false;
    Activity mainActivity;
    ArrayList<Area> areas;
    PGGameInfo gameInfo;
    LoginActivity loginActivity;
    UserCenterActivity userCenterActivity;
    /**
     * Replaced on every startLogin call, even one that is then ignored, so the most recent
     * caller's callback receives login, failure and notifyLogout results.
     */
    LoginResultCallback loginResultCallback;
    LoadingDialog loadingDialog;
    /**
     * Set by notifyLogin and later sent to the anti-addiction check and the success callbacks.
     */
    String accountId;

    //---------------------SDK供外部游戏调用的方法------------------------
    public int getCurrentStage() {
        return currentStage;
    }

    public void setCurrentStage(int currentStage) {
        this.currentStage = currentStage;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public void setLoginActivity(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    public LoginActivity getLoginActivity() {
        return loginActivity;
    }

    public UserCenterActivity getUserCenterActivity() {
        return userCenterActivity;
    }

    public void setUserCenterActivity(UserCenterActivity userCenterActivity) {
        this.userCenterActivity = userCenterActivity;
    }

    public String getDeviceId() {
        // Needs init to have run, because mainActivity is null before that; sendHttpRequest calls
        // this from its worker thread.
        return DeviceId.getDeviceId(mainActivity.getApplicationContext());
    }

    public void setGameInfo(PGGameInfo gameInfo) {
        this.gameInfo = gameInfo;
        // URLProvider is initialised from the game's server area and environment, so the URLs
        // sendHttpRequest posts to depend on this call; it must happen before any request.
        URLProvider.init(gameInfo.getServerArea(), gameInfo.getENV());
    }

    public PGGameInfo getGameInfo() {
        return gameInfo;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Executor getExecutor() {
        return pgExecutor;
    }

    public ArrayList<Area> getAreas() {
        return areas;
    }

    public int getScreenWidthInPx() {
        return screenWidthInPx;
    }

    public int getScreenHeightInPx() {
        return screenHeightInPx;
    }

    public int getOffsetWidthInPx() {
        return offsetWidthInPx;
    }

    public void init(Activity activity) {
        // mainActivity is stored first because initResource and initViewSize both read it.
        // LoginManager then gets a LoginResult that only forwards to this class's private
        // handlers.
        this.mainActivity = activity;
        initResource();
        initViewSize();
        LoginManager.getInstance().init(mainActivity, new LoginResult() {
            @Override
            public void onLoginSuccess(int loginType, int loginWay, String accountId, ThirdUserInfo thirdUserInfo) {
                PGCore.this.onUserLoginSuccess(loginType, loginWay, accountId, thirdUserInfo);
            }

            @Override
            public void onLoginFail(int loginType, int loginWay, int errorcode, String msg) {
                PGCore.this.onUserLoginFail(loginType, loginWay, errorcode, msg);
            }
        });
        PGLog.init(true, "---pgsdk");
    }

    /**
     * Finds a saved user by open id and login type. A new user gets a login count of 1 and the
     * local timestamp. A known user has its count raised (3 becomes 4), its name refreshed and its
     * last-login time updated. Either way the avatar fields are refreshed and the user becomes
     * current before notifyLogin runs.
     */
    private void onUserLoginSuccess(int loginType,int loginWay,String accountId,ThirdUserInfo thirdUserInfo) {
        User user = UserManager.getInstance().getUserByOpenId(
                thirdUserInfo.getOpenId(), loginType);
        if (user == null) {
            user = new User(thirdUserInfo.getNickName(), loginType,
                    PGCommonUtil.getLocalTimestamp());
            user.setLoginNum(1);
            user.setOpenId(thirdUserInfo.getOpenId());
        } else {
            user.setLoginNum(user.getLoginNum() + 1);
            user.setName(thirdUserInfo.getNickName());
            user.setLastLoginTimestamp(PGCommonUtil.getLocalTimestamp());
        }
        user.setDrawable(thirdUserInfo.getDrawable());
        // The avatar is kept both as the drawable and as bytes converted from that same drawable.
        user.setIconBytes(PGCommonUtil.drawable2bytes(thirdUserInfo
                .getDrawable()));
        user.setHeadImgUrl(thirdUserInfo.getHeadImgUrl());
        // 设置当前用户
        UserManager.getInstance().SetCurrentUser(user);
        // 2 为自动登录，不需要关闭登陆界面
        if (loginWay != 2) {
            getInstance().finishLoginActivity();
        }
        // Reset on both outcomes, so the user startLogin read through getWaitCheckedUser is not
        // reused by a later auto-login attempt.
        UserManager.getInstance().resetWaitCheckedUser();
        getInstance().notifyLogin(user,accountId);
    }

    private void onUserLoginFail(int loginType,int loginWay,int errorcode,String msg) {
        PGLog.d(String.format("onLoginFail: loginType=%d loginWay=%d errorCode=%d msg=%s",loginType,loginWay,errorcode,msg));
        UserManager.getInstance().resetWaitCheckedUser();
        // Auto-login failures (way 2) show no SDK message. Every way ends at NOT_LOGGED_IN_STAGE,
        // so startLogin can be called again, and is reported to the callback.
        if(loginWay == 2){
        }else if(loginWay == 3){
            // Login way 3 shows the invalid-account toast and switches the login UI to the phone
            // input screen. Way 1 shows the generic failure text with the numeric code appended.
            // Any other way shows nothing.
            PGCommonUtil.showToast(mainActivity,mainActivity.getString(R.string.account_info_invalid_relogin));
            PGLoginFragmentCenter.getInstance().switchFragment(
                    InputPhoneFragment.newInstance());
        }else if(loginWay == 1){
            // For example, errorcode 7 gives the login_fail string followed by " 7".
            PGCommonUtil.showToast(mainActivity,mainActivity.getString(R.string.login_fail)+" "+errorcode);
        }
        setCurrentStage(NOT_LOGGED_IN_STAGE);
        if(loginResultCallback != null){
            loginResultCallback.onLoginFail(String.valueOf(errorcode),msg);
        }
    }
    /**
     * 初始化资源
     */
    private void initResource() {
        // The list is rebuilt on each init. Each entry of R.array.areaCode is split on commas and
        // its first two fields become an Area, so an entry without a comma throws
        // ArrayIndexOutOfBoundsException.
        areas = new ArrayList<Area>();
        String[] areaCodes = mainActivity.getResources().getStringArray(R.array.areaCode);
        for (String code : areaCodes) {
            String[] item = code.split(",");
            areas.add(new Area(item[0], item[1]));
        }
    }

    /**
     * 初始化界面大小
     */
    private void initViewSize() {
        WindowManager w = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics gives the full physical display. Taking max and min makes 1080x2340 and
        // 2340x1080 both give width 2340 and height 1080.
        d.getRealMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        screenWidthInPx = Math.max(width, height);
        screenHeightInPx = Math.min(width, height);
        metrics = new DisplayMetrics();
        // These second metrics come from getMetrics, the application's display area; they are used
        // only in the fallback branch below.
        w.getDefaultDisplay().getMetrics(metrics);
        int resId = mainActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            // When the framework defines status_bar_height, its pixel size becomes the offset
            // directly.
            offsetWidthInPx = mainActivity.getResources().getDimensionPixelSize(resId);
        } else {
            // Otherwise the offset is half the gap between the real long side and the app width,
            // e.g. (2340 - 2220) / 2 = 60 in landscape.
            offsetWidthInPx = (screenWidthInPx - metrics.widthPixels) / 2;
        }
        PGLog.d(TAG, "initViewSize: screenWidthInPx=" + screenWidthInPx);
        PGLog.d(TAG, "initViewSize: screenHeightInPx=" + screenHeightInPx);
        PGLog.d(TAG, "initViewSize: offsetWidthInPx=" + offsetWidthInPx);
    }
    void popupLoginActivity(Activity from,String fragmentClassName){
        Intent intent = new Intent(from, LoginActivity.class);
        // LoginActivity receives the fragment class name under the "fragment" extra, which selects
        // the screen it opens with.
        intent.putExtra("fragment",fragmentClassName);
        from.startActivity(intent);
    }

    /**
     * 开始登陆流程
     * @param loginResultCallback 登陆结果回调
     */
    public void startLogin(LoginResultCallback loginResultCallback) {
        // Auto-login entry point. It starts a login only when a waiting user exists whose login
        // type is not 1. That call uses way 2 with the saved open id and leaves the stage at
        // LOGGING_IN_STAGE until LoginManager reports back. In every other case the stage goes
        // back to NOT_LOGGED_IN_STAGE and no callback is invoked.
        getInstance().setLoginResultCallback(loginResultCallback);
        if (currentStage != NOT_LOGGED_IN_STAGE) {
            return;
        }
        setCurrentStage(LOGGING_IN_STAGE);
        User user = UserManager.getInstance().getWaitCheckedUser();
        if (user != null) {// 自动登录
            Log.e(TAG, "login: 自动登录");
            // 1 为手机号登录，不进行自动登录
            if (user.getLoginType() == 1) {
                setCurrentStage(NOT_LOGGED_IN_STAGE);
            } else {
                LoginManager.getInstance().startLogin(user.getLoginType(), 2, user.getOpenId());
            }
        } else {
            setCurrentStage(NOT_LOGGED_IN_STAGE);
        }
    }
    public void startLogin(int loginType,LoginResultCallback loginResultCallback){
        // Manual login with way 1 and no open id, behind the same stage guard as the auto-login
        // overload; an ignored call still replaces the stored callback.
        getInstance().setLoginResultCallback(loginResultCallback);
        PGLog.d("currentStage="+currentStage);
        if (currentStage != NOT_LOGGED_IN_STAGE) {
            return;
        }
        setCurrentStage(LOGGING_IN_STAGE);
        LoginManager.getInstance().startLogin(loginType, 1, null);
    }
    /**
     * 通知登陆成功
     */
    public void notifyLogin(User user,String accountId) {
        // Stage and accountId are set before the tip dialog appears, so calls made during the
        // 2-second delay already see the logged-in state. All users are saved at this point,
        // including the updated login count.
        setCurrentStage(LOGGED_IN_STAGE);
        this.accountId = accountId;
        //---通知登陆通道，显示登陆成功窗口---
        PGLoginFragmentCenter.getInstance().showLoginTipDialog(user.getDisplayName(), user.getLoginType());
        UserManager.getInstance().saveAllUser();
        // 登陆成功窗口显示2秒后再回调登陆结果
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PGLoginFragmentCenter.getInstance().dismissLoginTipDialog();
                // loginResultCallback is read when the delay ends, so whichever callback is set
                // then gets the result; with none set yet, nobody is told. Login type and phone
                // are passed empty here.
                if(loginResultCallback != null){
                    loginResultCallback.onLoginSuccess(accountId,"","");
                }
            }
        }, 2000);
    }

    /**
     * 开始防沉迷登陆检查
     */
    private void startAntiAddictionCheck() {
        //---向防沉迷申请登陆验证---
        AntiAddictionManager
                .getInstance()
                .requestAntiAddictionLoginCheck(
                        mainActivity,
                        accountId,
                        new AntiAddictionManager.RequestAntiAddictionLoginCallback() {
                            @Override
                            public void onAllowLogin() {
                                Log.e(TAG, "onAllowLogin: 防沉迷允许登录");
                                // Type 1 users are reported with "phone" and the number prefixed
                                // by "+86-" (phone 5550100 gives "+86-5550100"); other types get
                                // two empty strings.
                                getInstance().setCurrentStage(REAL_NAME_OK_STAGE);
                                if(loginResultCallback != null){
                                    if (1 == UserManager.getInstance().getCurrentUser().getLoginType()) {
                                        loginResultCallback.onLoginSuccess(accountId,"phone","+86-"+UserManager.getInstance().getCurrentUser().getPhone());
                                    }else{
                                        loginResultCallback.onLoginSuccess(accountId,"","");
                                    }
                                }
                            }

                            @Override
                            public void onNotAllowLogin(int code, String msg) {
                                Log.e(TAG, "onNotAllowLogin: 防沉迷不允许登录");
                                // A refusal opens a dialog whose retry button runs this check
                                // again and whose exit button kills the process. The user stays in
                                // that loop until access is allowed or they exit.
                                showAntiAddictionTipDialog(msg, mainActivity.getString(R.string.exit_game), mainActivity.getString(R.string.retry));
                            }
                        });
    }

    /**
     * 显示防沉迷提示窗口
     */
    private void showAntiAddictionTipDialog(String msg, String cancelText, String confirmText) {
        // Both buttons dismiss the dialog before acting. This matters on retry, because a refused
        // retry builds a new dialog.
        final ConfirmCancelDialog confirmCancelDialog = new ConfirmCancelDialog(mainActivity, cancelText, confirmText, msg);
        confirmCancelDialog.SetOnClickDialogBtnListener(new ConfirmCancelDialog.OnClickDialogBtnListener() {
            @Override
            public void onClickCancel() {
                confirmCancelDialog.dismiss();
                getInstance().exitGame();
            }

            @Override
            public void onClickConfirm() {
                confirmCancelDialog.dismiss();
                startAntiAddictionCheck();
            }
        });
        confirmCancelDialog.show();
    }

    /**
     * 通知登出
     */
    public void notifyLogout() {
        // Only the stage and the stored callback change here; UserManager's current user is left
        // as it is, unlike in logout.
        setCurrentStage(NOT_LOGGED_IN_STAGE);
        if(loginResultCallback != null){
            loginResultCallback.onLogoutSuccess();
        }
    }
    /**
     * Logs out of the current user's login channel, clears the current user (in the saved store
     * too) and reports to the given listener, not the stored callback.
     */
    public void logout(LoginResultCallback logoutListener) {
        // 通知相关通道退出登录
        if (UserManager.getInstance().getCurrentUser() != null) {
            // The channel is looked up from the current user's login type, so it must be logged
            // out before the current user is cleared below.
            LoginManager.getInstance().logout(
                    UserManager.getInstance().getCurrentUser().getLoginType());
        }
        // 清空当前用户数据
        UserManager.getInstance().SetCurrentUser(null);
        UserManager.getInstance().saveAllUser();
        setCurrentStage(NOT_LOGGED_IN_STAGE);
        if(logoutListener != null){
            logoutListener.onLogoutSuccess();
        }
    }

    /**
     * 打开用户中心
     */
    public void openUserCenter() {
        // A logged-in user goes straight to the user center. Otherwise LoginActivity opens on the
        // phone input screen when no historical users exist, and on the user list when some do.
        if (UserManager.getInstance().getCurrentUser() != null) {
            mainActivity.startActivity(
                    new Intent(mainActivity, UserCenterActivity.class));
        } else {
            if (UserManager.getInstance().getAllHistoricalUsers().size() == 0) {
                Log.e(TAG, "login: 手机号输入界面");
                getInstance().popupLoginActivity(mainActivity,
                        InputPhoneFragment.class.getName());
            } else {
                Log.e(TAG, "login: 用户列表界面");
                getInstance().popupLoginActivity(mainActivity,
                        UserListFragment.class.getName());
            }
        }
    }

    /**
     * 显示退出窗口
     */
    public void showExitDialog() {
        ExitDialog exitDialog = new ExitDialog(mainActivity);
        exitDialog.show();
    }

    /**
     * 显示loading面板
     */
    public void showLoadingPanel(Activity activity) {
        if (isLoading)
            return;
        // The dialog is built with the given activity and kept in loadingDialog so that
        // hideLoadingPanel can dismiss the same instance later.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog = new LoadingDialog(activity);
                loadingDialog.show();
                isLoading = true;
            }
        });
    }

    /**
     * 隐藏loading面板
     */
    public void hideLoadingPanel(Activity activity) {
        if (!isLoading)
            return;
        // sendHttpRequest calls this from its worker thread, so the dismiss is posted to the
        // activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                isLoading = false;
            }
        });
    }

    /**
     * 关闭登陆界面
     */
    public void finishLoginActivity() {
        // Does nothing when no login activity has been registered through setLoginActivity.
        if (loginActivity == null)
            return;
        loginActivity.finishActivity();
    }
    /**
     * 关闭用户中心
     */
    public void finishUserCenterActivity() {
        // Expects userCenterActivity to have been registered through setUserCenterActivity.
        userCenterActivity.finishActivity();
    }

    /**
     * Host lifecycle hooks; their bodies are empty, so these calls have no effect in this class.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState){

    }

    public void onStart(){

    }
    public void onPause(){

    }
    public void onResume(){

    }

    public void onStop(){

    }

    public void onDestroy(){

    }

    public void onActivityResult(int requestCode,int resultCode, Intent data){

    }
    public void setLoginResultCallback(LoginResultCallback callback){
        this.loginResultCallback = callback;
    }

    /**
     * Success receives the account id, a login type label and a phone number. notifyLogin passes
     * empty strings for the last two. onLoginFail gets the integer error code converted with
     * String.valueOf.
     */
    public interface LoginResultCallback{
        void onLoginSuccess(String accountId, String loginType, String phone);
        void onLoginFail(String code, String msg);

        void onLogoutSuccess();
    }

    public void exitGame(){
        // Kills the app's own process at once; activities are not finished and nothing further in
        // this class runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public interface RequestVerifyCodeCallback{
        void onRequestSuccess();
        void onRequestFail(int code,String msg);
    }
    /**
     * Success requires the server to echo back the same "phone" that was sent. If "123" is sent
     * and "124" comes back, the result is PHONE_CHANGE with the phone_exception text.
     */
    public void requestVerifyCode(final Activity activity,String areaCode, final String phone, final RequestVerifyCodeCallback requestVerifyCodeCallback){
        final Map<String,String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("area_code",areaCode);
        sendHttpRequest(activity, params, URLProvider.getURL(URLProvider.URLCode.REQUEST_VERIFY_CODE_URL),
                new SendHttpRequestCallback() {
                    @Override
                    public void onRequestSuccess(String result) {
                        try {
                            JSONObject dataJSON = new JSONObject(result);
                            String _phone = dataJSON.getString("phone");
                            if(phone.equals(_phone)){
                                requestVerifyCodeCallback.onRequestSuccess();
                            }else{
                                requestVerifyCodeCallback.onRequestFail(PGErrorCode.PHONE_CHANGE,activity.getString(R.string.phone_exception));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse failures use PARSE_ERROR, as in sendHttpRequest.
                            requestVerifyCodeCallback.onRequestFail(PGErrorCode.PARSE_ERROR,activity.getString(R.string.parse_exception));
                        }
                    }

                    @Override
                    public void onRequestFail(int code, String msg) {
                        requestVerifyCodeCallback.onRequestFail(code,msg);
                    }
                });
    }
    public interface CheckVerifyCodeCallback{
        void onCheckSuccess(String token,String accountId);
        void onCheckFail(int code,String msg);
    }
    /**
     * On success the response must hold both "account_id" and "token"; if either is missing the
     * result is PARSE_ERROR. The callback takes the token first and the account id second.
     */
    public void checkVerifyCode(final Activity activity,String areaCode,final String phone, final String verifyCode, final CheckVerifyCodeCallback checkVerifyCodeCallback){
        final Map<String,String> params = new HashMap<>();
        params.put("phone",phone);
        params.put("area_code",areaCode);
        params.put("verify_code",verifyCode);
        sendHttpRequest(activity, params, URLProvider.getURL(URLProvider.URLCode.CHECK_VERIFY_CODE_URL),
                new SendHttpRequestCallback() {
                    @Override
                    public void onRequestSuccess(String result) {
                        try {
                            JSONObject dataJSON = new JSONObject(result);
                            String accountId = dataJSON.getString("account_id");
                            String token = dataJSON.getString("token");
                            checkVerifyCodeCallback.onCheckSuccess(token,accountId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            checkVerifyCodeCallback.onCheckFail(PGErrorCode.PARSE_ERROR,activity.getString(R.string.parse_exception));
                        }
                    }

                    @Override
                    public void onRequestFail(int code, String msg) {
                        checkVerifyCodeCallback.onCheckFail(code,msg);
                    }
                });
    }

    public interface CheckTokenCallback{
        void onCheckSuccess(String token,String accountId);
        void onCheckFail(int code,String msg);
    }
    /**
     * Sends the user's stored phone, area code and token, and reads a response of the same shape
     * as checkVerifyCode.
     */
    public void checkToken(final Activity activity, final User user, final CheckTokenCallback checkTokenCallback){
        final Map<String,String> params = new HashMap<>();
        params.put("phone",user.getPhone());
        params.put("area_code",user.getAreaCode());
        params.put("token",user.getToken());
        sendHttpRequest(activity, params, URLProvider.getURL(URLProvider.URLCode.CHECK_USER_TOKEN_URL),
                new SendHttpRequestCallback() {
                    @Override
                    public void onRequestSuccess(String result) {
                        try {
                            JSONObject dataJSON = new JSONObject(result);
                            String accountId = dataJSON.getString("account_id");
                            String token = dataJSON.getString("token");
                            checkTokenCallback.onCheckSuccess(token,accountId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            checkTokenCallback.onCheckFail(PGErrorCode.PARSE_ERROR,activity.getString(R.string.parse_exception));
                        }
                    }

                    @Override
                    public void onRequestFail(int code, String msg) {
                        checkTokenCallback.onCheckFail(code,msg);
                    }
                });
    }
    public interface RequestModifyPhoneCallback{
        void onModifySuccess();
        void onModifyFail(int code,String msg);
    }
    /**
     * Sends old and new phone details. The response body is not parsed, so any response whose
     * result is ok counts as success.
     */
    public void requestModifyPhone(final Activity activity, final User user, String newAreaCode, String newPhone, String newVerifyCode, final RequestModifyPhoneCallback requestModifyPhoneCallback){
        final Map<String,String> params = new HashMap<>();
        params.put("old_area_code",user.getAreaCode());
        params.put("old_phone",user.getPhone());
        params.put("new_area_code",newAreaCode);
        params.put("new_phone",newPhone);
        params.put("new_verify_code",newVerifyCode);
        sendHttpRequest(activity, params, URLProvider.getURL(URLProvider.URLCode.MODIFY_PHONE_URL),
                new SendHttpRequestCallback() {
                    @Override
                    public void onRequestSuccess(String result) {
                        requestModifyPhoneCallback.onModifySuccess();
                    }

                    @Override
                    public void onRequestFail(int code, String msg) {
                        requestModifyPhoneCallback.onModifyFail(code,msg);
                    }
                });
    }

    /**
     * With no network, it fails at once with NETWORK_ERROR on the caller's thread, and no loading
     * panel or worker thread is started. Otherwise it shows the loading panel, then posts from a
     * new thread. Success or failure is delivered on the activity's UI thread.
     */
    private void sendHttpRequest(final Activity activity, final Map<String,String> params, final String url, final SendHttpRequestCallback sendHttpRequestCallback) {
        if(!PGCommonUtil.isNetworkConnected(activity)){
            sendHttpRequestCallback.onRequestFail(PGErrorCode.NETWORK_ERROR,activity.getString(R.string.network_exception));
            return;
        }
        getInstance().showLoadingPanel(activity);
        Thread workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The common fields are put into the caller's own map on the worker thread,
                // overwriting any entries with the same keys. gameInfo must already be set through
                // setGameInfo.
                params.put("game_name",gameInfo.getGameName());
                params.put("game_version",gameInfo.getUIVersionName());
                params.put("channel_name",gameInfo.getChannelName());
                params.put("pgsdk_version", PGCommonConst.PGSDK_VERSION);
                params.put("device_id",getDeviceId());
                params.put("plf",gameInfo.getPlatform());
                try {
                    String result = NetworkUtil.submitPostData(url, params);
                    JSONObject json = new JSONObject(result);
                    // The response must carry both "result" and "msg", even on success. Without
                    // them a JSONException turns the request into PARSE_ERROR.
                    String resultStatus = json.getString("result");
                    String msg = json.getString("msg");
                    // The status is compared after lowercasing, so "OK" and "Ok" also count as
                    // success; any other value becomes RESPONSE_FAIL with the server's msg.
                    if ("ok".equals(resultStatus.toLowerCase())) {
                        activity.runOnUiThread(()->{
                            sendHttpRequestCallback.onRequestSuccess(result);
                        });
                    } else {
                        PGLog.d("response:"+result);
                        activity.runOnUiThread(()-> {sendHttpRequestCallback.onRequestFail(PGErrorCode.RESPONSE_FAIL, msg);});
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(()->{sendHttpRequestCallback.onRequestFail(PGErrorCode.PARSE_ERROR,
                            activity.getString(R.string.parse_exception));});
                }
                // Runs after the callback has been posted, and hideLoadingPanel posts its own
                // runnable, so the dismiss is queued on the UI thread after the callback.
                getInstance().hideLoadingPanel(activity);
            }
        });
        workerThread.start();
    }
    public interface SendHttpRequestCallback{
        /**
         * Gets the full raw response body, which the request helpers parse again for their own
         * fields.
         */
        void onRequestSuccess(String result);
        void onRequestFail(int code, String msg);
    }

    public String getLocalizedMsg(int errorCode){
        // Maps known error codes to string resources. Any unlisted code gets the unknown_error
        // text followed by the code, e.g. 999 gives that text plus " 999".
        switch (errorCode) {
            case 50:
                return mainActivity.getString(R.string.purchase_cancel);
            case 51:
                return mainActivity.getString(R.string.device_limit);
            case 100:
                return mainActivity.getString(R.string.phone_exception);
            case 101:
                return mainActivity.getString(R.string.purchase_cancel);
            case 102:
                return mainActivity.getString(R.string.verify_code_error);
            case 103:
                return mainActivity.getString(R.string.purchase_cancel);
            case 104:
                return mainActivity.getString(R.string.purchase_cancel);
            case 105:
                return mainActivity.getString(R.string.purchase_cancel);
            case 106:
                return mainActivity.getString(R.string.purchase_cancel);
            case 107:
                return mainActivity.getString(R.string.purchase_cancel);
            case 200:
                return mainActivity.getString(R.string.purchase_cancel);
            case 201:
                return mainActivity.getString(R.string.purchase_cancel);
            case 202:
                return mainActivity.getString(R.string.purchase_cancel);
            case 203:
                return mainActivity.getString(R.string.purchase_cancel);
            default:
                return mainActivity.getString(R.string.unknown_error)+" "+errorCode;
        }
    }
}
