/*
 * Checks the login music that BGMManager plays from launch and that Unity controls: pause,
 * restart, hand-over and stop. The player is read from BGMManager's private static field. Its
 * position advances with the looper clock, over the one-minute length that the base class gives
 * the media.
 */
package com.EvmeNex.BOG2.pangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.EvmeNex.BOG2.pangu.core.BGMManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.lang.reflect.Field;

public class LoginBgmTest extends GameTestBase {
    /** The login BGM plays from the start; Unity pauses, restarts, takes over and stops it. */
    @Test
    public void unityControlsTheLoginBgm() throws Exception {
        MyUnityToAndroid unity = MyUnityToAndroid.Instance;
        startGame();
        MediaPlayer player = player();
        assertEquals(State.STARTED, shadowOf(player).getState());
        unity.PauseLoginBGM();
        assertEquals(State.PAUSED, shadowOf(player).getState());
        int paused = player.getCurrentPosition();
        idleFor(2000);
        // Two seconds of clock leave a paused player where it was.
        assertEquals(paused, player.getCurrentPosition());
        unity.RestartLoginBGM();
        assertEquals(State.STARTED, shadowOf(player).getState());
        idleFor(2000);
        int position = player.getCurrentPosition();
        assertTrue(position > paused);
        // The hand-over returns the current position, releases the player and clears the field.
        assertEquals(position, unity.PlayLoginBGMInUnity());
        assertEquals(State.END, shadowOf(player).getState());
        assertNull(player());

        // With no player these calls do nothing, and the hand-over returns 0.
        unity.PauseLoginBGM();
        unity.RestartLoginBGM();
        unity.StopLoginBGM();
        assertEquals(0, unity.PlayLoginBGMInUnity());

        // A new launch starts a new player.
        startGame();
        player = player();
        assertEquals(State.STARTED, shadowOf(player).getState());
        unity.StopLoginBGM();
        assertEquals(State.END, shadowOf(player).getState());
        assertNull(player());
    }

    private static MediaPlayer player() throws Exception {
        Field field = BGMManager.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        // Null when no player exists.
        return (MediaPlayer) field.get(null);
    }
}
