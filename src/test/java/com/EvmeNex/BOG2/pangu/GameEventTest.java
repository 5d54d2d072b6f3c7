/*
 * Follows Unity's game events through FacebookEventService to the Facebook and AppsFlyer loggers,
 * whose recorded events are read back. The service is built by hand and registered for
 * bindService. The app is launched through the splash and policy dialog, and the game screen is
 * only created, so the first event is sent before the binding is delivered. Idling the looper
 * after each send lets the connection and queued work run.
 */
package com.EvmeNex.BOG2.pangu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import com.EvmeNex.BOG2.pangu.core.FacebookEventService;
import com.EvmeNex.BOG2.pangu.core.GameActivity;
import com.EvmeNex.BOG2.pangu.core.SplashActivity;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class GameEventTest extends GameTestBase {
    /** Unity's events, the first before the service connects, reach Facebook and AppsFlyer through the event service; purchases do not. */
    @Test
    public void gameEventsReachFacebookAndAppsFlyer() {
        FacebookEventService service = Robolectric.buildService(FacebookEventService.class).create().get();
        // bindService for this component hands back the built service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FacebookEventService.class), service.onBind(null));
        // The loggers' recorded events are static and outlive earlier tests.
        AppEventsLogger.events.clear();
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        af.events.clear();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(3000);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm));
        // Unity's first event comes while the game screen is being created, before the service connects.
        Robolectric.buildActivity(GameActivity.class, shadowOf(splash).getNextStartedActivity()).create();
        // The level reaches Facebook as fb_mobile_level_achieved with LEVEL, and AppsFlyer as
        // af_level_achieved with af_level.
        send("level_changed", "{\"eventName\":\"level_changed\",\"roleId\":\"r7\",\"roleLevel\":\"12\"}");
        Map.Entry<String, Bundle> fb = AppEventsLogger.events.get(0);
        assertEquals("fb_mobile_level_achieved", fb.getKey());
        assertEquals("12", fb.getValue().getString("LEVEL"));
        assertEquals("af_level_achieved", af.events.get(0).getKey());
        assertEquals("12", af.events.get(0).getValue().get("af_level"));

        send("enter_game", "{\"eventName\":\"enter_game\",\"roleId\":\"r7\"}");
        assertEquals("fb_enter_game", AppEventsLogger.events.get(1).getKey());
        assertEquals("af_enter_game", af.events.get(1).getKey());
        // The role id also becomes AppsFlyer's ta_account_id.
        assertEquals("r7", af.additionalData.get("ta_account_id"));

        send("purchase", "{\"eventName\":\"purchase\",\"roleId\":\"r7\"}");
        // A purchase adds nothing to either logger.
        assertEquals(2, AppEventsLogger.events.size());
        assertEquals(2, af.events.size());
    }

    private static void send(String event, String json) {
        MyUnityToAndroid.Instance.sendGameEvent(event, json);
        // Runs the main looper after each send, so the service's work is done before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
