/*
 * Logs in with the stubbed Google account through the Unity bridge, then opens the SDK's user
 * center. It checks the user's name and icon, each policy row's page, and the back button. Switch
 * account must clear the user, tell Unity and open LoginActivity, and logging in again from there
 * must reach Unity once more.
 */
package com.EvmeNex.BOG2.pangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.EvmeNex.BOG2.pangu.core.GameActivity;
import com.evvavik.login.model.UserManager;
import com.evvavik.login.ui.LoginActivity;
import com.evvavik.login.ui.PolicyActivity;
import com.evvavik.login.ui.UserCenterActivity;
import com.evvavik.login.way.ProxyLoginActivity;
import com.google.android.gms.auth.api.signin.StandInSignInActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

public class UserCenterTest extends GameTestBase {

    /** A logged-in user's center: name, icon, the three policy pages, back, and switch account. */
    @Test
    public void userCenterShowsUserPoliciesAndSwitchesAccount() {
        GameActivity game = startGame();
        MyUnityToAndroid.Instance.setSDKParams(GAME_INFO);
        MyUnityToAndroid.Instance.doSDKAutoLogin();
        MyUnityToAndroid.Instance.doSDKLogin("google");
        runForResult(runStarted(game, ProxyLoginActivity.class));
        // Params, auto login, then the google login. ProxyLoginActivity is run to its result, and
        // Unity's success message arrives later on the looper, so the test idles until it appears.
        idleUntil(() -> unityMessage("notifyUnityLoginSuccess") != null);

        MyUnityToAndroid.Instance.openSDKUserCenter();
        UserCenterActivity center = runStarted(game, UserCenterActivity.class);
        assertEquals(StandInSignInActivity.USER_NAME,
                ((TextView) center.findViewById(R.id.tv_user_center_user_name)).getText().toString());
        assertNotNull(UserManager.getInstance().getCurrentUser().getDrawable());
        // assertSame: the icon view must show the very Drawable the current user holds, not an
        // equal copy.
        assertSame(UserManager.getInstance().getCurrentUser().getDrawable(),
                ((ImageView) center.findViewById(R.id.iv_user_center_user_icon)).getDrawable());
        // One check per policy row; the row ids and title strings must stay paired.
        assertPolicy(center, R.id.ll_btn_user_policy, R.string.evmenex_user_policy_title);
        assertPolicy(center, R.id.ll_btn_privacy_policy, R.string.evmenex_privacy_policy_title);
        assertPolicy(center, R.id.ll_btn_confidentiality_agreement, R.string.evmenex_confidentiality_agreement_title);
        click(center.findViewById(R.id.ib_user_center_back));
        assertTrue(center.isFinishing());

        MyUnityToAndroid.Instance.openSDKUserCenter();
        UserCenterActivity again = runStarted(game, UserCenterActivity.class);
        click(again.findViewById(R.id.btn_switch_account));
        // Switch account clears the current user at once and sends notifyUnityLogout with an empty
        // payload.
        assertNull(UserManager.getInstance().getCurrentUser());
        assertEquals("", unityMessage("notifyUnityLogout"));
        // LoginActivity is started by the user center, not the game, and still shows the Google
        // name because the Google sign-in is kept.
        LoginActivity login = runStarted(again, LoginActivity.class);
        assertEquals(StandInSignInActivity.USER_NAME,
                ((TextView) login.findViewById(R.id.tv_display_name)).getText().toString());

        // Still signed in to Google: its saved user logs in again through auto login (way 3).
        UnityPlayer.messages.clear();
        // The messages were cleared just before, so the success found below can only come from
        // this second login.
        click(login.findViewById(R.id.btn_login));
        runStarted(game, ProxyLoginActivity.class);
        idleUntil(() -> unityMessage("notifyUnityLoginSuccess") != null);
        // The login screen closes once the new login has succeeded.
        assertTrue(login.isFinishing());
    }

    /**
     * Clicks a user-center row and expects the SDK's PolicyActivity, not the app's, started from
     * the center. The page must show the row's title string and load a URL on the -sg host, since
     * GAME_INFO sets area "1". The close button must finish the page.
     */
    private static void assertPolicy(UserCenterActivity center, int row, int title) {
        click(center.findViewById(row));
        PolicyActivity policy = runStarted(center, PolicyActivity.class);
        assertEquals(center.getString(title),
                ((TextView) policy.findViewById(R.id.tv_policy_title1)).getText().toString());
        assertTrue(shadowOf((WebView) policy.findViewById(R.id.wv_policy_content)).getLastLoadedUrl()
                .startsWith("https://accountapi-sg.example/htdoc/"));
        click(policy.findViewById(R.id.ib_policy_close));
        assertTrue(policy.isFinishing());
    }
}
