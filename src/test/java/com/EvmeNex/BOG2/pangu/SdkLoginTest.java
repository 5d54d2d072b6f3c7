/*
 * Tests Google and Facebook login through ProxyLoginActivity, the failure paths, auto login and
 * logout, each from the bridge call to the message Unity receives. assertWelcomeThenSuccess fixes
 * the timing of a good login: the welcome tip shows with no success message yet, and after 2000 ms
 * the account message arrives and the tip is gone. loginWithGoogle does a full Google login that
 * the auto-login and logout tests start from.
 */
package com.EvmeNex.BOG2.pangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.EvmeNex.BOG2.pangu.core.GameActivity;
import com.evvavik.PGCore;
import com.evvavik.login.bean.User;
import com.evvavik.login.model.UserManager;
import com.evvavik.login.ui.fragment.LoginTipDialog;
import com.evvavik.login.way.ProxyLoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.StandInSignInActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

public class SdkLoginTest extends GameTestBase {
    /**
     * Regex for the success payload: "1000" and four more digits, then ";;", for example
     * "10001234;;".
     */
    private static final String ACCOUNT = "1000\\d{4};;";

    /** Google: sign-in, server verify, saved user, welcome tip, and 2 s later Unity hears of it. */
    @Test
    public void googleLoginReachesUnity() throws Exception {
        GameActivity game = startGame();
        MyUnityToAndroid.Instance.setSDKParams(GAME_INFO);
        MyUnityToAndroid.Instance.doSDKLogin("google");
        ProxyLoginActivity proxy = runStarted(game, ProxyLoginActivity.class);
        // Compare the cancel case below, where RESULT_CANCELED is handed to the proxy by hand.
        runForResult(proxy);
        assertWelcomeThenSuccess(StandInSignInActivity.USER_NAME);
        assertTrue(proxy.isFinishing());
        // The verify request must carry the signed-in openid and the game_name sent in GAME_INFO.
        assertTrue(StandInServer.requests().stream().anyMatch(r -> r.startsWith("accountapi-sg.example/prd/google/verifyIdToken.php ")
                && r.contains("openid=" + StandInSignInActivity.USER_ID) && r.contains("game_name=bog2")));
        reloadSavedUsers();
        assertEquals(StandInSignInActivity.USER_ID, UserManager.getInstance().getWaitCheckedUser().getOpenId());
    }

    /** Facebook: the registered callback, server verify, the Graph profile, then Unity. */
    @Test
    public void facebookLoginReachesUnity() {
        GameActivity game = startGame();
        MyUnityToAndroid.Instance.setSDKParams(GAME_INFO);
        MyUnityToAndroid.Instance.doSDKLogin("facebook");
        // Facebook needs no activity result: the registered callback alone leads on to the welcome
        // tip.
        runStarted(game, ProxyLoginActivity.class);
        assertWelcomeThenSuccess(com.facebook.login.LoginManager.USER_NAME);
        assertEquals(com.facebook.login.LoginManager.USER_ID, UserManager.getInstance().getCurrentUser().getOpenId());
    }

    /** An unknown type starts nothing; a cancelled sign-in and a server refusal reach Unity as failures. */
    @Test
    public void loginFailuresReachUnity() {
        GameActivity game = startGame();
        MyUnityToAndroid.Instance.setSDKParams(GAME_INFO);
        MyUnityToAndroid.Instance.doSDKLogin("qq");
        // "qq" is not a known login type, so nothing is started.
        assertNull(shadowOf(game).getNextStartedActivity());

        MyUnityToAndroid.Instance.doSDKLogin("google");
        ProxyLoginActivity proxy = runStarted(game, ProxyLoginActivity.class);
        // The sign-in intent the proxy started gets RESULT_CANCELED with no data.
        shadowOf(proxy).receiveResult(shadowOf(proxy).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idleUntil(() -> unityMessage("notifyUnityLoginFail") != null);

        UnityPlayer.messages.clear();
        // Game info with "bog2" removed makes the server refuse the verify step, giving the
        // login_fail toast and no success message.
        MyUnityToAndroid.Instance.setSDKParams(GAME_INFO.replace("bog2", ""));
        MyUnityToAndroid.Instance.doSDKLogin("google");
        runForResult(runStarted(game, ProxyLoginActivity.class));
        idleUntil(() -> unityMessage("notifyUnityLoginFail") != null);
        assertEquals(game.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertNull(unityMessage("notifyUnityLoginSuccess"));
    }

    /** With the saved Google account still signed in, auto login passes straight through, its ID token, two hours old, refreshed. */
    @Test
    public void autoLoginUsesTheSavedGoogleAccount() throws Exception {
        GameActivity game = loginWithGoogle();
        SharedPreferences google = game.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
        long twoHoursAgo = System.currentTimeMillis() - 7200000;
        // The digits after "id-token." in the stored account are replaced with the time two hours
        // ago in milliseconds, which marks the ID token as two hours old.
        google.edit().putString("account", google.getString("account", null).replaceAll("id-token\\.\\d+", "id-token." + twoHoursAgo)).commit();
        reloadSavedUsers();
        // Reloading users and setting the stage back to not logged in stand for a restart while
        // the account is still signed in.
        PGCore.getInstance().setCurrentStage(PGCore.NOT_LOGGED_IN_STAGE);
        UnityPlayer.messages.clear();
        MyUnityToAndroid.Instance.doSDKAutoLogin();
        ProxyLoginActivity proxy = runStarted(game, ProxyLoginActivity.class);
        idleUntil(() -> unityMessage("notifyUnityLoginSuccess") != null);
        assertTrue(unityMessage("notifyUnityLoginSuccess").matches(ACCOUNT));
        // No sign-in screen was answered: the pass-through alone signed in.
        assertTrue(proxy.isFinishing());
    }

    /** With no saved user, or a saved phone user, auto login starts nothing and a manual login can follow. */
    @Test
    public void autoLoginSkipsMissingAndPhoneUsers() throws Exception {
        GameActivity game = startGame();
        MyUnityToAndroid.Instance.doSDKAutoLogin();
        User phoneUser = new User("phone", 1, 0);
        UserManager.getInstance().SetCurrentUser(phoneUser);
        UserManager.getInstance().saveAllUser();
        reloadSavedUsers();
        MyUnityToAndroid.Instance.doSDKAutoLogin();
        // getNextStartedActivity returns the oldest queued intent, so this null covers both the
        // empty-list and the phone-user auto login.
        assertNull(shadowOf(game).getNextStartedActivity());
        MyUnityToAndroid.Instance.doSDKLogin("google");
        runStarted(game, ProxyLoginActivity.class);
    }

    /** Logout signs Google out, clears the current user, saved too, and tells Unity. */
    @Test
    public void logoutReachesUnity() throws Exception {
        GameActivity game = loginWithGoogle();
        MyUnityToAndroid.Instance.doSDKLogout();
        assertNull(GoogleSignIn.getLastSignedInAccount(game));
        assertNull(UserManager.getInstance().getCurrentUser());
        assertEquals("", unityMessage("notifyUnityLogout"));

        // The logout lasts past a restart: auto login then starts nothing and tells Unity nothing.
        reloadSavedUsers();
        UnityPlayer.messages.clear();
        while (shadowOf(game).getNextStartedActivity() != null) ;
        MyUnityToAndroid.Instance.doSDKAutoLogin();
        // 3000 ms is longer than the 2000 ms welcome delay, so a late message would have arrived
        // by now.
        idleFor(3000);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    private static GameActivity loginWithGoogle() {
        GameActivity game = startGame();
        MyUnityToAndroid.Instance.setSDKParams(GAME_INFO);
        MyUnityToAndroid.Instance.doSDKLogin("google");
        runForResult(runStarted(game, ProxyLoginActivity.class));
        idleUntil(() -> unityMessage("notifyUnityLoginSuccess") != null);
        return game;
    }

    private static void assertWelcomeThenSuccess(String name) {
        // Waits until the latest dialog is the welcome tip, since other dialogs may have come
        // first.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof LoginTipDialog);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("Welcome, " + name, ((TextView) tip.findViewById(R.id.tv_user_display_name)).getText().toString());
        assertNull(unityMessage("notifyUnityLoginSuccess"));
        // The success message arrives only after the tip's 2000 ms, and the tip is closed by then.
        idleFor(2000);
        assertTrue(unityMessage("notifyUnityLoginSuccess").matches(ACCOUNT));
        assertFalse(tip.isShowing());
    }
}
