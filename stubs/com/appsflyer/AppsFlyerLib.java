// Stand-in for AppsFlyer's attribution library: keeps and logs every event with its values,
// the additional data and the customer user id.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    // Every event logged: name -> a copy of its values
    public final List<Map.Entry<String, Map<String, Object>>> events = new CopyOnWriteArrayList<>();
    public Map<String, Object> additionalData;
    public String customerUserId;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setDebugLog(boolean debug) {
    }

    /**
     * The dev key and conversion listener are dropped, so unlike AppsFlyer no conversion callback
     * ever arrives. start below answers success synchronously without any request.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        return this;
    }

    public void setAdditionalData(Map<String, Object> data) {
        additionalData = data;
        Log.i(TAG, "setAdditionalData: " + data);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        Log.i(TAG, "setCustomerUserId: " + id);
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        listener.onSuccess();
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        events.add(new AbstractMap.SimpleEntry<>(name, new HashMap<>(values)));
        Log.i(TAG, "logEvent: " + name + " " + values);
    }
}
