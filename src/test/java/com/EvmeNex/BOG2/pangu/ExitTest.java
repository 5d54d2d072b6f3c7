/*
 * Checks the two-step exit. A first BACK or exit call from Unity shows a tip, a second within 1.5
 * s opens ExitDialog, and confirming the dialog kills the process. MainSdk keeps the time of the
 * last press across tests, so it is set to 0 before each test.
 */
package com.EvmeNex.BOG2.pangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Process;
import android.view.KeyEvent;

import com.EvmeNex.BOG2.pangu.core.GameActivity;
import com.EvmeNex.BOG2.pangu.sdk.MainSdk;
import com.evvavik.login.ui.fragment.ExitDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class ExitTest extends GameTestBase {
    @Before
    public void forgetLastBackPress() throws Exception {
        // The SDK outlives a test and keeps the last press's time.
        Field lastBackTime = MainSdk.class.getDeclaredField("lastBackTime");
        // The field is private; reflection sets it to 0 so the test's first press counts as a
        // first press.
        lastBackTime.setAccessible(true);
        lastBackTime.setLong(MainSdk.getInstance(), 0);
    }

    /** BACK shows the tip, a second BACK opens the exit dialog; cancel closes it, confirm ends the game. */
    @Test
    public void backTwiceOpensExitDialog() {
        GameActivity game = startGame();
        pressBack(game);
        assertEquals(game.getString(R.string.pg_exit_game_tip), ShadowToast.getTextOfLatestToast());
        pressBack(game);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog && exit.isShowing());
        click(exit.findViewById(R.id.btn_dialog_exit_cancel));
        assertFalse(exit.isShowing());
        // Cancel only closes the dialog; the process lives on.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // Unity's exit call, soon after the presses, brings up the dialog again.
        MyUnityToAndroid.Instance.doSDKExit();
        exit = ShadowDialog.getLatestDialog();
        click(exit.findViewById(R.id.btn_dialog_exit_confirm));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Presses more than 1.5 s apart (real time) only repeat the tip. */
    @Test
    public void slowPressesOnlyRepeatTheTip() throws InterruptedException {
        startGame();
        MyUnityToAndroid.Instance.doSDKExit();
        // A real sleep, because the gap is measured on the wall clock, which idling the looper
        // does not advance.
        Thread.sleep(1600);
        MyUnityToAndroid.Instance.doSDKExit();
        // Runs the posted work so both toasts have been shown before they are counted.
        idleFor(0);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ExitDialog);
    }

    private static void pressBack(GameActivity game) {
        // Only the key-down event is sent; the looper then runs so the toast or dialog appears.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleFor(0);
    }
}
