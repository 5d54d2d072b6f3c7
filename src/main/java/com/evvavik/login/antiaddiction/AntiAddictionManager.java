/*
 * Decides before login whether an account may enter the game, using the age derived from the
 * real-name identity the server holds for it, and registers a name and identity when none is
 * stored. Both public entry methods record the stage in PGCore, fail at once on the UI thread when
 * offline, store their callback in a singleton field, then run a synchronous POST on a new thread.
 * The worker parses the JSON reply and posts the outcome back through activity.runOnUiThread.
 * Registration sends the account id saved by the last login check, so
 * requestAntiAddictionLoginCheck must run first.
 */
package com.evvavik.login.antiaddiction;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evvavik.PGCore;
import com.evvavik.R;
import com.evvavik.config.PGErrorCode;
import com.evvavik.config.PGGameInfo;
import com.evvavik.config.URLProvider;
import com.evvavik.login.ui.AntiAddictionRegisterActivity;
import com.evvavik.net.NetworkUtil;
import com.evvavik.util.PGCommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AntiAddictionManager {
    protected static final String TAG = "---AntiAddictionManager";
    /**
     * Eager singleton: the callback and account fields are shared by every caller, so a second
     * check started before the first finishes replaces what the first worker reports to.
     */
    private static final AntiAddictionManager ourInstance = new AntiAddictionManager();
    private static final String OPCTYPE2 = "2";
    private static final String OPCTYPE1 = "1";
    private static final String OPCTYPE4 = "4";
    private static final String OPCTYPE3 = "3";
    /**
     * Sent as the SDKVersion field of both requests.
     */
    private final String AntiAddictionSDKVersion ="2";

    /**
     * Set only after the connectivity check passes; read by the worker lambdas and by AllowLogin.
     */
    private RequestAntiAddictionLoginCallback requestAntiAddictionLoginCallback;
    private RequestRegisterAntiAddictionInfoCallback requestRegisterAntiAddictionInfoCallback;
    /**
     * Account from the latest login check; registration sends whatever it holds, null if no check
     * has run.
     */
    private String mAccountId;

    public static AntiAddictionManager getInstance() {
        return ourInstance;
    }

    private AntiAddictionManager() {
    }

    /**
     * The stage is set even when offline; the offline path reports NETWORK_ERROR and starts no
     * thread, so the callback fields keep their previous values.
     */
    public void requestAntiAddictionLoginCheck(final Activity activity, String accountId, final RequestAntiAddictionLoginCallback callback) {
        PGCore.getInstance().setCurrentStage(PGCore.VERIFY_REAL_NAME_STAGE);
        if (!PGCommonUtil.isNetworkConnected(activity)) {
            // The callback field is not set yet, so the parameter is used.
            activity.runOnUiThread(() -> callback.onNotAllowLogin(PGErrorCode.NETWORK_ERROR, activity.getString(R.string.network_error_get_real_name)));
            return;
        }
        requestAntiAddictionLoginCallback = callback;
        mAccountId = accountId;
        // submitPostData returns the reply directly, so the request runs here rather than on the
        // UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestUserRealNameInfo(activity);
            }
        }).start();
    }


    /**
     * Outcomes: code "1" with an empty identity opens registration and calls no callback; an
     * identity giving age 17 is refused with REAL_NAME_CHECK_FAIL_JUVENILES, age 18 is allowed
     * because the test is strictly below 18; any other code reports 1; any exception, including a
     * missing key, reports REAL_NAME_CHECK_FAIL.
     */
    public void requestUserRealNameInfo(final Activity activity) {
        try {
            Map<String, String> paramsMap = new HashMap<String, String>();
            PGGameInfo gameInfo = PGCore.getInstance().getGameInfo();

            paramsMap.put("opc", OPCTYPE2);
            paramsMap.put("account", mAccountId);
            // userid goes out empty; the account field identifies the user.
            paramsMap.put("userid", "");
            paramsMap.put("game", gameInfo.getGameName());
            paramsMap.put("partnername", gameInfo.getChannelName());
            paramsMap.put("version", gameInfo.getUIVersionName());
            paramsMap.put("SDKVersion", AntiAddictionSDKVersion);
            paramsMap.put("device_id", PGCore.getInstance().getDeviceId());

            String s = NetworkUtil.submitPostData(URLProvider.getURL(URLProvider.URLCode.ANTI_ADDICTION_URL), paramsMap);
            JSONObject jsonObject = new JSONObject(s);
            String code = jsonObject.getString("code");
            // The value is discarded, but getString throws when "msg" is absent, sending such a
            // reply to the catch branch.
            jsonObject.getString("msg");
            if (code.equals("1")) {
                // The result value is parsed again as its own JSON object; a missing identity key
                // throws into the catch branch.
                JSONObject result = new JSONObject(jsonObject.getString("result"));
                String identity = result.getString("identity");
                if (TextUtils.isEmpty(identity)) {
                    // The login callback stays pending; AllowLogin can complete it later.
                    showRegisterIdentityActivity(activity);
                } else {
                    int age = PGCommonUtil.getAgeFromIdentity(identity);
                    if (age < 18) {
                        activity.runOnUiThread(() -> requestAntiAddictionLoginCallback.onNotAllowLogin(PGErrorCode.REAL_NAME_CHECK_FAIL_JUVENILES, activity.getString(R.string.minors_cannot_enter_game)));
                    } else {
                        activity.runOnUiThread(() -> requestAntiAddictionLoginCallback.onAllowLogin());
                    }
                }
            } else {
                // Any server code other than "1" is reported with the literal error code 1.
                activity.runOnUiThread(() -> requestAntiAddictionLoginCallback.onNotAllowLogin(1,activity.getString(R.string.get_real_name_info_fail_1)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(() -> requestAntiAddictionLoginCallback.onNotAllowLogin(PGErrorCode.REAL_NAME_CHECK_FAIL,activity.getString(R.string.get_real_name_info_fail_2)));
        }
    }

    public void showRegisterIdentityActivity(Activity activity) {
        // Starting an activity is posted to the UI thread because this is reached from the worker
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, AntiAddictionRegisterActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Completes the pending login check on the caller's thread; it needs a callback stored by an
     * earlier requestAntiAddictionLoginCheck.
     */
    public void AllowLogin() {
        requestAntiAddictionLoginCallback.onAllowLogin();
    }

    public interface RequestAntiAddictionLoginCallback {
        void onNotAllowLogin(int wrongCode,String message);

        void onAllowLogin();
    }

    public interface RequestRegisterAntiAddictionInfoCallback {
        void onRegisterFail(int wrongCode , String wrongMessage);

        void onRegisterSuccess();
    }

    /**
     * Same shape as the login check, but the account comes from mAccountId rather than a
     * parameter.
     */
    public void requestRegisterAntiAddictionInfo(final Activity activity, final String name, final String identity, final RequestRegisterAntiAddictionInfoCallback callback) {
        PGCore.getInstance().setCurrentStage(PGCore.VERIFY_REAL_NAME_STAGE);

        if (!PGCommonUtil.isNetworkConnected(activity)) {
            activity.runOnUiThread(() -> callback.onRegisterFail(PGErrorCode.NETWORK_ERROR,activity.getString(R.string.network_exception)));
            return;
        }
        requestRegisterAntiAddictionInfoCallback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateIdentity(activity, mAccountId, name, identity);
            }
        }).start();
    }


    /**
     * Outcomes: code "1" with result "1" lets the age of the submitted identity decide; result "2"
     * refuses as a minor without computing an age; any other result reports
     * REAL_NAME_REGISTER_FAIL; any other code reports 1; a parse failure reports
     * REAL_NAME_REGISTER_PARSE_ERROR.
     */
    public void updateIdentity(final Activity activity, final String account, final String name, final String identity) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        final PGGameInfo gameInfo = PGCore.getInstance().getGameInfo();

        paramsMap.put("opc", OPCTYPE1);
        paramsMap.put("game", gameInfo.getGameName());
        paramsMap.put("partnername", gameInfo.getChannelName());
        paramsMap.put("account", account);
        paramsMap.put("userid", "");
        paramsMap.put("identity", identity);
        paramsMap.put("name", name);
        paramsMap.put("phone", "");
        paramsMap.put("version", gameInfo.getUIVersionName());
        paramsMap.put("SDKVersion", AntiAddictionSDKVersion);

        String s = NetworkUtil.submitPostData(URLProvider.getURL(URLProvider.URLCode.ANTI_ADDICTION_URL), paramsMap);
        try {
            JSONObject jsonObject = new JSONObject(s);
            String code = jsonObject.getString("code");
            jsonObject.getString("msg");
            if (code.equals("1")) {
                String result = jsonObject.getString("result");
                if (result.equals("1")) {
                    // Age is computed locally from the identity just sent, so an accepted
                    // registration for a 17-year-old still fails.
                    int age = PGCommonUtil.getAgeFromIdentity(identity);
                    if (age < 18) {
                        activity.runOnUiThread(() -> requestRegisterAntiAddictionInfoCallback.onRegisterFail(PGErrorCode.REAL_NAME_CHECK_FAIL_JUVENILES,activity.getString(R.string.minors_cannot_enter_game)));
                    } else {
                        activity.runOnUiThread(() -> requestRegisterAntiAddictionInfoCallback.onRegisterSuccess());
                    }
                }else if("2".equals(result)){
                    activity.runOnUiThread(() -> requestRegisterAntiAddictionInfoCallback.onRegisterFail(PGErrorCode.REAL_NAME_CHECK_FAIL_JUVENILES,activity.getString(R.string.minors_cannot_enter_game)));
                } else {
                    activity.runOnUiThread(() -> requestRegisterAntiAddictionInfoCallback.onRegisterFail(PGErrorCode.REAL_NAME_REGISTER_FAIL,activity.getString(R.string.register_fail_info_error)));
                }
            } else {
                activity.runOnUiThread(() -> requestRegisterAntiAddictionInfoCallback.onRegisterFail(1,activity.getString(R.string.register_fail)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(() -> requestRegisterAntiAddictionInfoCallback.onRegisterFail(PGErrorCode.REAL_NAME_REGISTER_PARSE_ERROR,activity.getString(R.string.register_fail)));
        }
    }


}
