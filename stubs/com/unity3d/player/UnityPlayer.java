// Stand-in for the Unity engine's player view: an empty view the activity shows, taking the
// lifecycle and input the activity forwards; messages sent to the game are kept and printed.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    // Every message sent to the game, as "object.method(message)"
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public UnityPlayer(Activity activity, IUnityPlayerLifecycleEvents events) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String object, String method, String message) {
        String entry = object + "." + method + "(" + message + ")";
        messages.add(entry);
        System.out.println("UnitySendMessage: " + entry);
    }

    public void newIntent(Intent intent) {
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    // The engine takes every input event it is given
    public boolean injectEvent(InputEvent event) {
        return true;
    }
}
