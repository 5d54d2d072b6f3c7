/*
 * Drives the app's start under Robolectric. It covers the crash-report setup done before any
 * activity, the splash screen, and the policy dialog that appears after 3000 ms idle, with its
 * three links. It then goes through to the game screen with Unity's player, one update check, the
 * keep-alive service and the device id. The second test checks that cancel finishes the splash and
 * kills the process, and that a policy confirmed once is not asked again. Both tests lean on
 * GameTestBase helpers and on counters kept by the stubs, such as LebianSdk.queryCount.
 */
package com.EvmeNex.BOG2.pangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.EvmeNex.BOG2.pangu.core.GameActivity;
import com.EvmeNex.BOG2.pangu.core.KeepAliveService;
import com.EvmeNex.BOG2.pangu.core.SplashActivity;
import com.EvmeNex.BOG2.pangu.ui.PolicyActivity;
import com.evvavik.PGCore;
import com.evvavik.util.DeviceId;
import com.excelliance.lbsdk.LebianSdk;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;

public class StartTest extends GameTestBase {
    /**
     * Page names in the order the notice's links appear; link i must load htdoc/PAGES[i].html.
     */
    private static final String[] PAGES = {"user-policy", "privacy-policy", "confidentiality-agreement"};

    /** Application, splash with its BGM, the policy dialog and its links, then the game screen. */
    @Test
    public void startGoesFromSplashThroughPolicyToGame() {
        // These values are set before any activity is built, so the crash-report strategy is
        // filled when the Application starts.
        assertEquals("xinma2", CrashReport.strategy.appChannel);
        assertEquals("1.1.9", CrashReport.strategy.appVersion);
        assertEquals("com.EvmeNex.BOG2.xinma", CrashReport.strategy.appPackageName);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ArrayList<View> shown = new ArrayList<>();
        // findViewsWithText searches the whole content tree, so the splash only has to show the
        // app name somewhere.
        splash.findViewById(android.R.id.content).findViewsWithText(shown, splash.getString(R.string.app_name), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(shown.isEmpty());
        // No dialog at 2900 ms but one at 3000 ms, so the dialog's delay lies above 2900 and at
        // most 3000 ms.
        idleFor(2900);
        assertNull(ShadowDialog.getLatestDialog());
        idleFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        TextView notice = dialog.findViewById(R.id.tv_description_content);
        Spanned text = (Spanned) notice.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly three clickable spans, matched one to one with PAGES.
        assertEquals(3, links.length);
        for (int i = 0; i < links.length; i++) {
            // The span's own text is the title the opened policy page must show.
            String title = text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString();
            links[i].onClick(notice);
            // Each link must start the app's PolicyActivity from the splash, with a studio-host
            // URL that has no area or environment in it.
            PolicyActivity page = runStarted(splash, PolicyActivity.class);
            assertEquals(title, ((TextView) page.findViewById(R.id.tv_policy_title1)).getText().toString());
            assertEquals("https://accountapi.studio.example/htdoc/" + PAGES[i] + ".html",
                    shadowOf((WebView) page.findViewById(R.id.wv_policy_content)).getLastLoadedUrl());
        }

        // Counted before confirming, so the +1 below means exactly one update check runs between
        // confirm and game screen.
        int updateChecks = LebianSdk.queryCount;
        click(dialog.findViewById(R.id.btn_dialog_confirm));
        GameActivity game = runStarted(splash, GameActivity.class);
        assertTrue(shadowOf(game).getContentView() instanceof UnityPlayer);
        assertEquals(updateChecks + 1, LebianSdk.queryCount);
        // Identity, not equals: the SDK must hold this very GameActivity as its main activity.
        assertTrue(PGCore.getInstance().getMainActivity() == game);
        assertEquals(DeviceId.getDeviceId(game), CrashReport.deviceId);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records the started intent, so the service is built from it below to
        // run onStartCommand and check its foreground notification.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), started.getComponent().getClassName());
        KeepAliveService keepAlive = Robolectric.buildService(KeepAliveService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(keepAlive).getLastForegroundNotification());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // The login BGM has played since the splash.
        assertTrue(MyUnityToAndroid.Instance.PlayLoginBGMInUnity() >= 3000);
    }

    /** Cancel ends the game and asks again next time; after a confirm the next launch goes straight through. */
    @Test
    public void policyIsAskedUntilConfirmed() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 3000 ms is enough for the dialog, as the first test shows.
        idleFor(3000);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel));
        assertTrue(splash.isFinishing());
        // Cancel kills the process as well as finishing, and starts no further activity.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The dialog count is kept so each later launch can be checked by how many dialogs it
        // adds.
        int dialogs = ShadowDialog.getShownDialogs().size();
        startGame();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(3000);
        runStarted(splash, GameActivity.class);
        // No new dialog this time, so the confirm made during startGame outlives the
        // SplashActivity that showed it.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }
}
