/*
 * Bound service that takes analytics events over a Messenger. Each message carries an SDKEvent as
 * JSON under "eventJson". It is parsed with Gson and passed to EventManager with the event name
 * and base map.
 */
package com.EvmeNex.BOG2.pangu.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.EvmeNex.BOG2.pangu.bean.SDKEvent;
import com.EvmeNex.BOG2.pangu.statistics.EventManager;
import com.google.gson.Gson;
import com.evvavik.util.PGLog;

public class FacebookEventService extends Service {
    public static final String TAG = "---FacebookEventService";

    private Messenger mMessenger;


    @Override
    public void onCreate() {
        super.onCreate();

        PGLog.d("FacebookEventService:onCreate");

        // A Handler built without a looper uses the looper of the current thread, here the main
        // thread, so messages are handled one at a time in the order they arrive.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String eventJson = msg.getData().getString("eventJson");
                PGLog.d(TAG, "来自客户端的消息：" + eventJson);
                SDKEvent sdkEvent = new Gson().fromJson(eventJson, SDKEvent.class);
                EventManager.getInstance().sendEvent(sdkEvent.eventName, sdkEvent.getBaseMap());
            }
        };
        mMessenger = new Messenger(handler);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client that binds gets the binder of the one Messenger created in onCreate.
        return mMessenger.getBinder();
    }
}
