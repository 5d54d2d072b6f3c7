package com.EvmeNex.BOG2.pangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.EvmeNex.BOG2.pangu.core.GameActivity;
import com.galtenor.assetsonly.LebianSdk;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

public class StartTest extends GameTestBase {
    @Test
    public void startGoesFromSplashThroughPolicyToGame() {
        GameActivity game = startGame();
        assertEquals("xinma2", CrashReport.strategy.appChannel);
        assertTrue(UnityPlayer.currentActivity == game);
        assertNotNull(CrashReport.deviceId);
        assertTrue(LebianSdk.queryCount > 0);
    }
}
