/*
 * Checks that setSDKParams, fed the shared GAME_INFO string through the Unity bridge, fills both
 * the game's GameInfo and the SDK's PGGameInfo. It also checks that URLProvider builds login,
 * policy and pay URLs from an area code and an environment. When only an id is passed, the area
 * and environment come from the last setSDKParams call.
 */
package com.EvmeNex.BOG2.pangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.EvmeNex.BOG2.pangu.core.GameCore;
import com.evvavik.PGCore;
import com.evvavik.config.PGGameInfo;
import com.evvavik.config.URLProvider;

import org.junit.Test;

public class SdkParamsTest extends GameTestBase {
    /** Unity's GameInfo reaches the game and the SDK, and picks the server area and environment. */
    @Test
    public void sdkParamsReachGameAndSdk() {
        startGame();
        MyUnityToAndroid.Instance.setSDKParams(GAME_INFO);
        assertEquals("bog2", GameCore.getInstance().getGameInfo().getGameName());
        PGGameInfo sdkInfo = PGCore.getInstance().getGameInfo();
        // Comparing classes exactly makes sure the SDK holds a plain PGGameInfo, not a subclass of
        // it.
        assertTrue(sdkInfo.getClass() == PGGameInfo.class);
        assertEquals("PGGameInfo{gameName='bog2', UIVersionName='1.1.9', controlVersionName='59', channelName='xinma2',"
                + " ENV='prd', locate='1', platform='android'}", sdkInfo.toString());
        // getURL with an id only uses the area and environment from the params just set. Locate
        // "1" with prd gives the -sg host under /prd.
        assertEquals("https://accountapi-sg.example/prd/google/verifyIdToken.php", URLProvider.getURL(12));

        // The params become locate "0" and every "prd" becomes "test". That env is not prd, so the
        // URL uses the host with no area suffix and the /dev path.
        MyUnityToAndroid.Instance.setSDKParams(GAME_INFO.replace("\"1\"", "\"0\"").replace("prd", "test"));
        assertEquals("https://accountapi.example/dev/getSmsCode.php", URLProvider.getURL(1));
    }

    /** Login host by area, env (only "prd" in any case is prd), policy pages without env, pay hosts. */
    @Test
    public void urlProviderChoosesHostAndEnv() {
        // Upper-case "PRD" still counts as prd, and area "2" selects the -nam-ga host.
        assertEquals("https://accountapi-nam-ga.example/prd/login.php", URLProvider.getURL(4, "2", "PRD"));
        // A null environment falls to dev.
        assertEquals("https://accountapi.example/dev/facebook/fb_login.php", URLProvider.getURL(11, "0", null));
        String policy = URLProvider.getURL(9, "1", "prd");
        assertTrue(policy, policy.startsWith("https://accountapi-sg.example/htdoc/%E7%94%A8"));
        // The policy page carries no environment, so prd and dev give the same URL.
        assertEquals(policy, URLProvider.getURL(9, "1", "dev"));
        assertEquals("https://pay-huawei-prd.example/order/createorder.php", URLProvider.getURL(101, "0", "prd"));
        // Pay URLs stay on prd hosts even when the env is dev. The host depends on the id as well
        // as the area: on area 0, id 101 goes to the huawei host and id 102 to the plain one.
        assertEquals("https://pay-prd.example/order/completeOrder.php", URLProvider.getURL(102, "0", "dev"));
        assertEquals("https://pay-sg-prd.example/order/createorder.php", URLProvider.getURL(101, "1", "dev"));
    }
}
