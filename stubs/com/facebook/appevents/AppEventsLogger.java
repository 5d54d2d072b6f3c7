// Stand-in for Facebook App Events: keeps and logs every event with its parameters.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    // Every event logged: name -> its parameters
    public static final List<Map.Entry<String, Bundle>> events = new CopyOnWriteArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String name, Bundle parameters) {
        events.add(new AbstractMap.SimpleEntry<>(name, parameters));
        Log.i("AppEventsLogger", "logEvent: " + name + " " + parameters);
    }
}
