/*
 * Eager singleton that sets up AppsFlyer and Facebook app-event reporting and sends each game
 * event to both networks. init must be called before any send. It stores the context, starts
 * AppsFlyer with a device-derived id, and creates the Facebook logger. sendEvent passes the same
 * key and value map through two per-network translations. Each translation either prefixes the key
 * with "af_" or "fb_" or swaps known keys for standard event names, and level changes also gain a
 * level field.
 */
package com.EvmeNex.BOG2.pangu.statistics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.EvmeNex.BOG2.pangu.core.BaseApplication;
import com.evvavik.util.DeviceId;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.evvavik.util.PGLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EventManager {

    private static final EventManager ourInstance = new EventManager();


    final String TAG = "---EventManager";
    /**
     * Passed to AppsFlyer as its debug-log switch.
     */
    final boolean isDEBUG = true;


    public static EventManager getInstance() {
        return ourInstance;
    }

    private EventManager() {
    }

    Context mainContext;
    AppEventsLogger logger;
    /**
     * Device id assigned in initAppsFlyer and reused when the enter_game event resets the
     * additional data.
     */
    String distinctId;

    /**
     * AppsFlyer is set up before Facebook. Sending before init fails because logger is still null.
     */
    public void init(Context mainContext) {
        this.mainContext = mainContext;
        PGLog.e(">>>>>>>>>>>>>init EventManager");
        initAppsFlyer();
        initFacebookEvent();
    }

    /**
     * 初始化appsFlyer
     */
    private void initAppsFlyer() {
        //反馈AppsFlyer的安装和后续心跳等信息
        AppsFlyerConversionListener appsFlyerConversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                Log.e(TAG, "onConversionDataSuccess");
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.e(TAG, "onConversionDataFail：" + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                Log.e(TAG, "onAppOpenAttribution");
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.e(TAG, "onAttributionFailure：" + errorMessage);
            }
        };

        AppsFlyerRequestListener listener = new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "AppsFlyer start Success");
            }

            @Override
            public void onError(int code, String description) {
                Log.e(TAG, "Launch failed to be sent:\n" +
                        "Error code: " + code + "\n"
                        + "Error description: " + description);
            }
        };


        AppsFlyerLib.getInstance().setDebugLog(isDEBUG);
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", appsFlyerConversionListener, mainContext);

        HashMap<String, Object> additionalData = new HashMap<>();
        // The device id is taken from the BaseApplication context rather than mainContext.
        distinctId = DeviceId.getDeviceId(BaseApplication.getContext());
        additionalData.put("ta_distinct_id", distinctId);
        // The same id is attached both as additional data and as the customer user id.
        AppsFlyerLib.getInstance().setAdditionalData(additionalData);
        AppsFlyerLib.getInstance().setCustomerUserId(distinctId);

        // Started only after the additional data and customer user id have been set.
        AppsFlyerLib.getInstance().start(mainContext, "YOUR_APPSFLYER_DEV_KEY", listener);
    }

    /**
     * 初始化facebook统计
     */
    public void initFacebookEvent() {
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        FacebookSdk.sdkInitialize(mainContext, new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                Log.e(TAG, ">>>>>>>>>>>>onInitialized");
            }
        });
        // The logger used by sendFacebookEvent; it stays null until this line runs.
        logger = AppEventsLogger.newLogger(mainContext);
    }

    /**
     * 发送统计事件
     */
    public void sendEvent(String key, Map<String, Object> values) {
        // Both networks get the same mutable map, Facebook first. For level_changed with
        // role_level 12, Facebook receives role_level and LEVEL. AppsFlyer then receives
        // role_level, LEVEL and af_level, all 12, under "af_level_achieved".
        sendFacebookEvent(key,values);
        sendAppsFlyerEvent(key,values);
    }

    public void sendAppsFlyerEvent(String key, Map<String, Object> values) {

        // When af stays true the key is prefixed; for example, "login" is sent as "af_login".
        boolean af = true;
        String eventKey = key;
        switch (key) {

            case "level_changed":
                // Copies role_level. If that key is absent, null is stored, which HashMap permits.
                values.put("af_level",values.get("role_level"));
                eventKey = "af_level_achieved";
                af = false;
                break;
            case "enter_game":
                HashMap<String, Object> userInfo = new HashMap<>();
                userInfo.put("ta_distinct_id", distinctId);
                userInfo.put("ta_account_id",values.get("role_id"));
                // Replaces the additional data with the distinct id plus the role id; the event
                // itself is still sent as "af_enter_game".
                AppsFlyerLib.getInstance().setAdditionalData(userInfo);
                break;

            default:
                break;
        }
        AppsFlyerLib.getInstance().logEvent(mainContext, (af ? "af_" : "") +eventKey, values);

    }


    public void sendFacebookEvent(String key, Map<String, Object> values) {
        // Same scheme as AppsFlyer; for example, an unmapped "shop" is sent as "fb_shop".
        boolean fb = true;
        String eventKey = key;

        switch (key) {
            case "level_changed":
                values.put("LEVEL",values.get("role_level"));
                fb = false;
                eventKey = "fb_mobile_level_achieved";
                break;
            case "new_player_guide_end":
                fb = false;
                eventKey = "fb_mobile_tutorial_completion";
                break;

            case "complete_registration":
                fb = false;
                eventKey = "fb_mobile_complete_registration";
                break;

            default:
                break;
        }

        Bundle bundle = new Bundle();
        Iterator<Map.Entry<String, Object>> iterator = values.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            // Every value is converted with toString, so a null value throws NullPointerException.
            // One example is level_changed without role_level, which stores a null LEVEL.
            bundle.putString(next.getKey(), next.getValue().toString());
        }
        // Throws if init has not created the logger.
        logger.logEvent((fb?"fb_":"")+eventKey, bundle);

    }
}
