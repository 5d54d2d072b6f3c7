package com.EvmeNex.BOG2.pangu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.EvmeNex.BOG2.pangu.core.BGMManager;
import com.EvmeNex.BOG2.pangu.core.GameActivity;
import com.EvmeNex.BOG2.pangu.core.SplashActivity;
import com.evvavik.PGCore;
import com.evvavik.login.model.UserManager;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Starts the app as Android does (Application, SplashActivity, policy dialog, GameActivity) with
 * the stand-in server up, and resets the process-wide state the app keeps between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected static final String GAME_INFO = "{\"gameName\":\"bog2\",\"UIVersionName\":\"1.1.9\","
            + "\"controlVersionName\":\"59\",\"channelName\":\"xinma2\",\"ENV\":\"prd\","
            + "\"serverArea\":\"1\",\"platform\":\"android\"}";

    @Before
    public void setUpApp() {
        StandInServer.start();
        UnityPlayer.messages.clear();
        com.EvmeNex.BOG2.pangu.util.LanguageUtil.defaultLocale = null;
        com.evvavik.util.LanguageUtil.defaultLocale = null;
        PGCore.getInstance().setCurrentStage(PGCore.NOT_LOGGED_IN_STAGE);
        PGCore.getInstance().setLoginResultCallback(null);
        if (PGCore.getInstance().getMainActivity() != null) {
            // The user store outlives a test; an earlier test has created it.
            UserManager.getInstance().SetCurrentUser(null);
            UserManager.getInstance().resetWaitCheckedUser();
            UserManager.getInstance().getAllHistoricalUsers().clear();
        }
        // Robolectric plays no sound: the login BGM is a minute long to its media player.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDownApp() {
        BGMManager.getInstance().StopLoginBGM();
    }

    /** Runs the main looper and waits for worker threads until the condition holds (10 s at most). */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity that {@code from} started last, as Android would. */
    protected static <T extends Activity> T runStarted(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the app and confirms the policy dialog when it shows; returns the game screen. */
    protected static GameActivity startGame() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            click(dialog.findViewById(R.id.btn_dialog_confirm));
        }
        return runStarted(splash, GameActivity.class);
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastUnityMessage() {
        return UnityPlayer.messages.isEmpty() ? null : UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }
}
