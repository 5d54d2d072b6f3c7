package com.EvmeNex.BOG2.pangu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Starts the app as Android does (Application, SplashActivity, policy dialog, GameActivity) with
 * the stand-in server up, and resets the process-wide state the app keeps between tests. Views
 * are measured and drawn with Android's own graphics, so text takes its real size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTestBase {
    protected static final String GAME_INFO = "{\"gameName\":\"bog2\",\"UIVersionName\":\"1.1.9\","
            + "\"controlVersionName\":\"59\",\"channelName\":\"xinma2\",\"ENV\":\"prd\","
            + "\"serverArea\":\"1\",\"platform\":\"android\"}";

    @Before
    public void setUpApp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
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

    /** Runs the main looper, its clock and the worker threads until the condition holds (10 s at most). */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            idleFor(50);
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

    /** Runs the activity that {@code from} started for a result and hands its answer back to {@code from}. */
    protected static void runForResult(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Activity answering = Robolectric.buildActivity(startedClass(started.intent), started.intent).setup().get();
        ShadowActivity answer = shadowOf(answering);
        shadowOf(from).receiveResult(started.intent, answer.getResultCode(), answer.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> startedClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Loads the saved users again, as the next start of the app does. */
    protected static void reloadSavedUsers() throws Exception {
        Method init = UserManager.class.getDeclaredMethod("init");
        init.setAccessible(true);
        init.invoke(UserManager.getInstance());
    }

    /** The last message Unity received through the given method, or null. */
    protected static String unityMessage(String method) {
        String found = null;
        for (String message : UnityPlayer.messages) {
            if (message.startsWith("ProxyUser." + method + "(")) {
                found = message.substring(method.length() + 11, message.length() - 1);
            }
        }
        return found;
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

    /** Whether the view is drawn whole inside its window, not cut by a parent or the window's edge. */
    protected static boolean insideWindow(View view) {
        Rect shown = new Rect();
        return view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight();
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

}
