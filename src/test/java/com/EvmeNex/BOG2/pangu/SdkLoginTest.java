package com.EvmeNex.BOG2.pangu;

import static org.junit.Assert.assertEquals;

import com.EvmeNex.BOG2.pangu.core.GameActivity;
import com.evvavik.login.way.ProxyLoginActivity;

import org.junit.Test;

public class SdkLoginTest extends GameTestBase {
    @Test
    public void googleLoginReachesUnity() {
        GameActivity game = startGame();
        MyUnityToAndroid.Instance.setSDKParams(GAME_INFO);
        MyUnityToAndroid.Instance.doSDKLogin("google");
        ProxyLoginActivity proxy = runStarted(game, ProxyLoginActivity.class);
        runForResult(proxy);
        idleUntil(() -> unityMessage("notifyUnityLoginSuccess") != null);
        assertEquals("10000001;;", unityMessage("notifyUnityLoginSuccess"));
    }
}
