package com.EvmeNex.BOG2.pangu;

import com.EvmeNex.BOG2.pangu.core.GameActivity;
import com.evvavik.login.way.ProxyLoginActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app (Application, splash, policy dialog, game screen) and does Unity's part, printing
 * what Unity receives. Run: mvn -q -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartExample extends GameTestBase {
    @Test
    public void start() {
        ShadowLog.stream = null;
        GameActivity game = startGame();
        System.out.println("GameActivity started: " + game);

        MyUnityToAndroid.Instance.setSDKParams(GAME_INFO);
        MyUnityToAndroid.Instance.doSDKAutoLogin();
        MyUnityToAndroid.Instance.doSDKLogin("google");
        runForResult(runStarted(game, ProxyLoginActivity.class));
        idleUntil(() -> unityMessage("notifyUnityLoginSuccess") != null);

        System.out.println("Unity received:");
        for (String message : UnityPlayer.messages) {
            System.out.println("  " + message);
        }
    }
}
