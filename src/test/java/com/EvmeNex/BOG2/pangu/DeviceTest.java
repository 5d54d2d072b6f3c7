/*
 * Checks device facts reported to Unity through MyUnityToAndroid: a device id that survives
 * restarts and is shared with the crash reporter, the display's refresh rates, the hot-update
 * getters, and Unity's permission requests. Permission answers are given by calling the activity's
 * onRequestPermissionsResult directly with the last request it made, and the outcome is read back
 * from the messages Unity received.
 */
package com.EvmeNex.BOG2.pangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.Display;

import com.EvmeNex.BOG2.pangu.core.GameActivity;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplayManager;

public class DeviceTest extends GameTestBase {
    private final MyUnityToAndroid unity = MyUnityToAndroid.Instance;

    /** The device id stays the same across calls and a restart of the app. */
    @Test
    public void deviceIdIsStable() {
        startGame();
        String id = unity.getDeviceId();
        assertEquals(id, unity.getDeviceId());
        // The crash reporter is given the same id.
        assertEquals(id, CrashReport.deviceId);
        startGame();
        assertEquals(id, unity.getDeviceId());
    }

    /** The display's refresh rates reach Unity rounded, as ";60;90;120". */
    @Test
    public void refreshRatesListTheDisplayModes() {
        startGame();
        // 119.88 Hz rounds to 120, and each rate is written with a leading semicolon.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, mode(1, 60), mode(2, 90), mode(3, 119.88f));
        assertEquals(";60;90;120", unity.getSupportRefreshRates());
    }

    /** Unity's permission requests end in denied or granted by their id; unknown names are denied at once. */
    @Test
    public void permissionRequestsAnswerUnity() {
        GameActivity game = startGame();
        // RECORD_AUDIO is not granted at the start.
        assertFalse(unity.hasPermission("RECORD_AUDIO"));
        unity.requestPermission(7, "RECORD_AUDIO");
        // Unity's id 7 comes back as the message's argument.
        answerPermission(game, PackageManager.PERMISSION_DENIED);
        assertEquals("7", unityMessage("notifyUnityDeniedPermission"));
        assertFalse(unity.hasPermission("RECORD_AUDIO"));

        unity.requestPermission(7, "RECORD_AUDIO");
        // Granted on the app before the answer, so the later hasPermission sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        answerPermission(game, PackageManager.PERMISSION_GRANTED);
        assertEquals("7", unityMessage("notifyUnityGrantedPermission"));
        assertTrue(unity.hasPermission("RECORD_AUDIO"));

        // CAMERA is denied without an activity request, so no answerPermission call is needed.
        unity.requestPermission(9, "CAMERA");
        assertEquals("9", unityMessage("notifyUnityDeniedPermission"));
    }

    /** The hot-update calls reach the update service. */
    @Test
    public void hotUpdateCallsReachTheService() {
        GameActivity game = startGame();
        assertEquals(0, unity.getLebianTotalSize());
        assertEquals(0, unity.getLebianTCurrentDlSize());
        assertEquals(game.getFilesDir() + "/lebian_res", unity.getLebianResCachePath());
        assertTrue(unity.isLebianDownloadFinished());
    }

    private static Display.Mode mode(int id, float rate) {
        return ShadowDisplayManager.ModeBuilder.modeBuilder(id).setWidth(2400).setHeight(1080).setRefreshRate(rate).build();
    }

    /**
     * Replays the activity's last request with the given result; its request code must be Unity's
     * id 7.
     */
    private static void answerPermission(GameActivity game, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
    }
}
