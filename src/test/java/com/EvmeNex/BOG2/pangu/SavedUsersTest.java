/*
 * Tests the saved-users list on the login screen: it is filled by real logins, then users are
 * picked and deleted in its popup, and the result is kept in UserManager's saved file. phoneLogin
 * drives a whole phone login and logout. openPopup opens the user list and returns its
 * RecyclerView; row and deleteRow act on rows after idling; savedFile reads the raw file so tests
 * can check what was written. The tests also cover stale tokens, a signed-out Google user and a
 * file cut short. State shared across steps is the UserManager singleton, the saved file and the
 * StandInServer request log.
 */
package com.EvmeNex.BOG2.pangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.EvmeNex.BOG2.pangu.core.GameActivity;
import com.evvavik.login.bean.User;
import com.evvavik.login.model.UserManager;
import com.evvavik.login.ui.LoginActivity;
import com.evvavik.login.way.ProxyLoginActivity;
import com.google.android.gms.auth.api.signin.StandInSignInActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import server.StandInServer;

public class SavedUsersTest extends GameTestBase {
    /**
     * Two different 11-digit numbers that pass the +86 rule.
     */
    private static final String PHONE_A = "13800138000";
    private static final String PHONE_B = "13900139000";

    /** Users logged in and out before: pick one from the list, delete another, log in with a phone user. */
    @Test
    public void savedUsersPickDeleteAndLogin() throws Exception {
        GameActivity game = startUnity();
        MyUnityToAndroid.Instance.doSDKLogin("google");
        runForResult(runStarted(game, ProxyLoginActivity.class));
        idleUntil(() -> unityMessage("notifyUnityLoginSuccess") != null);
        // After this and the two phone logins, three users are saved: the Google one, PHONE_A and
        // PHONE_B.
        MyUnityToAndroid.Instance.doSDKLogout();
        phoneLogin(game, PHONE_A);
        phoneLogin(game, PHONE_B);

        MyUnityToAndroid.Instance.openSDKUserCenter();
        LoginActivity login = runStarted(game, LoginActivity.class);
        // The last user, PHONE_B, is preselected, its middle four digits masked: 13900139000
        // becomes 139****9000.
        assertEquals("139****9000", text(login, R.id.tv_display_name));
        RecyclerView list = openPopup(login);
        assertEquals(3, list.getAdapter().getItemCount());
        click(list.getRootView().findViewById(R.id.btn_delete_record));
        // Position 2 holds PHONE_B, as the file checks below show.
        deleteRow(list, 2);
        assertEquals(2, list.getAdapter().getItemCount());
        // Leaving delete mode writes the file, which keeps PHONE_A and no longer holds PHONE_B.
        click(list.getRootView().findViewById(R.id.btn_delete_finish));
        assertFalse(savedFile(game).contains(PHONE_B));
        assertTrue(savedFile(game).contains(PHONE_A));
        // After the deletion PHONE_A sits at position 1.
        click(row(list, 1));
        assertEquals("138****8000", text(login, R.id.tv_display_name));

        UnityPlayer.messages.clear();
        // Index of the first request the login click will send; it must be login.php, so a saved
        // phone user logs in without a new SMS code.
        int requests = StandInServer.requests().size();
        click(login.findViewById(R.id.btn_login));
        idleUntil(() -> unityMessage("notifyUnityLoginSuccess") != null);
        assertTrue(StandInServer.requests().get(requests).contains("login.php"));
        assertTrue(login.isFinishing());
        assertEquals(PHONE_A, UserManager.getInstance().getCurrentUser().getPhone());
    }

    /** A stale phone token and a signed-out Google user both send the user back to phone input; deleting every user too. */
    @Test
    public void staleSavedUsersAndDeletingTheLast() throws Exception {
        GameActivity game = startGame();
        long now = System.currentTimeMillis();
        // A Google user (type 6), one minute older than the phone user (type 1), whose token the
        // server will not accept.
        User google = new User(StandInSignInActivity.USER_NAME, 6, now - 60000);
        google.setOpenId(StandInSignInActivity.USER_ID);
        User phone = new User(PHONE_A, 1, now);
        phone.setPhone(PHONE_A);
        phone.setAreaCode("+86");
        phone.setToken("stale");
        // Each user is made current in turn and then none is, so both are in the saved list while
        // no user is current, and saveAllUser writes that state.
        UserManager.getInstance().SetCurrentUser(google);
        UserManager.getInstance().SetCurrentUser(phone);
        UserManager.getInstance().SetCurrentUser(null);
        UserManager.getInstance().saveAllUser();
        reloadSavedUsers();
        MyUnityToAndroid.Instance.setSDKParams(GAME_INFO);
        MyUnityToAndroid.Instance.doSDKAutoLogin();
        MyUnityToAndroid.Instance.openSDKUserCenter();
        LoginActivity login = runStarted(game, LoginActivity.class);
        // The same relogin toast is expected for both kinds of invalid saved user.
        String relogin = login.getString(R.string.account_info_invalid_relogin);

        // The preselected phone user's token is refused, so the screen moves to phone input.
        click(login.findViewById(R.id.btn_login));
        idleUntil(() -> login.findViewById(R.id.et_input_phone) != null);
        assertEquals(relogin, ShadowToast.getTextOfLatestToast());

        click(login.findViewById(R.id.ib_back));
        // Position 0 of the list holds the Google user.
        click(row(openPopup(login), 0));
        assertEquals(StandInSignInActivity.USER_NAME, text(login, R.id.tv_display_name));
        // Toasts are reset so that showedToast below proves the relogin toast appeared again.
        ShadowToast.reset();
        click(login.findViewById(R.id.btn_login));
        // peekNextStartedActivity leaves the intent queued, so runStarted below can still start
        // it; LoginWay 3 with the saved OpenId is how a saved Google user is handed to the proxy.
        Intent started = shadowOf(game).peekNextStartedActivity();
        assertEquals(3, started.getIntExtra("LoginWay", 0));
        assertEquals(StandInSignInActivity.USER_ID, started.getStringExtra("OpenId"));
        runStarted(game, ProxyLoginActivity.class);
        // The Google user is not signed in, so Unity hears a failure and the screen returns to
        // phone input.
        idleUntil(() -> unityMessage("notifyUnityLoginFail") != null);
        idleUntil(() -> login.findViewById(R.id.et_input_phone) != null);
        assertTrue(ShadowToast.showedToast(relogin));

        click(login.findViewById(R.id.ib_back));
        RecyclerView list = openPopup(login);
        click(list.getRootView().findViewById(R.id.btn_delete_record));
        // Rows shift up after each deletion, so deleting position 0 twice removes both users; with
        // none left the screen falls back to phone input.
        deleteRow(list, 0);
        deleteRow(list, 0);
        assertTrue(login.findViewById(R.id.et_input_phone) != null);
        assertFalse(savedFile(game).contains(PHONE_A));
        assertFalse(savedFile(game).contains(StandInSignInActivity.USER_ID));
    }

    /** Logins from the user center before the game asks for one are saved; closing the login screen with the list open closes it and keeps its deletions. */
    @Test
    public void loginsBeforeTheGameAsksAndClosingTheList() throws Exception {
        GameActivity game = startGame();
        MyUnityToAndroid.Instance.setSDKParams(GAME_INFO);
        phoneLogin(game, PHONE_A);
        phoneLogin(game, PHONE_B);
        assertTrue(savedFile(game).contains(PHONE_B));

        MyUnityToAndroid.Instance.openSDKUserCenter();
        // Built through an ActivityController so the test can drive it to destroy while the popup
        // is open.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        RecyclerView list = openPopup(login.get());
        // The popup is kept before the activity is destroyed, so the test can check afterwards
        // that it closed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(list.getRootView().findViewById(R.id.btn_delete_record));
        // Position 1 holds PHONE_B; delete mode is never finished, yet the deletion must still be
        // saved.
        deleteRow(list, 1);
        login.pause().stop().destroy();
        assertFalse(popup.isShowing());
        assertFalse(savedFile(game).contains(PHONE_B));
    }

    /** A saved file cut short loads as no saved users, and login starts at phone input. */
    @Test
    public void damagedSavedFileLoadsAsNoUsers() throws Exception {
        GameActivity game = startUnity();
        phoneLogin(game, PHONE_A);
        String saved = savedFile(game);
        // Keeps the first half of the characters, so the file ends partway through its content.
        Files.write(game.getFileStreamPath(UserManager.SAVED_DATA_FILE_NAME).toPath(), saved.substring(0, saved.length() / 2).getBytes("UTF-8"));
        reloadSavedUsers();
        // A cut file must load as an empty list rather than throw.
        assertTrue(UserManager.getInstance().getAllHistoricalUsers().isEmpty());
        MyUnityToAndroid.Instance.openSDKUserCenter();
        assertTrue(runStarted(game, LoginActivity.class).findViewById(R.id.et_input_phone) != null);
    }

    /**
     * Starts the game, sends the game info and runs auto login.
     */
    private static GameActivity startUnity() {
        GameActivity game = startGame();
        MyUnityToAndroid.Instance.setSDKParams(GAME_INFO);
        MyUnityToAndroid.Instance.doSDKAutoLogin();
        return game;
    }

    /** Logs in with a new phone number through the login screen, then logs out as Unity does. */
    private static void phoneLogin(GameActivity game, String phone) {
        MyUnityToAndroid.Instance.openSDKUserCenter();
        LoginActivity login = runStarted(game, LoginActivity.class);
        // When saved users are listed, the other-account link leads to phone input; on the very
        // first login it is absent and the click is skipped.
        if (login.findViewById(R.id.tv_other_account_login) != null) {
            click(login.findViewById(R.id.tv_other_account_login));
        }
        // The checkbox is clicked on every login, on the assumption that each new login screen
        // starts unchecked.
        click(login.findViewById(R.id.cb_privacy_check));
        ((EditText) login.findViewById(R.id.et_input_phone)).setText(phone);
        click(login.findViewById(R.id.btn_next_step));
        idleUntil(() -> login.findViewById(R.id.verify_code_view) != null);
        ((EditText) login.findViewById(R.id.et_verify_code)).setText(StandInServer.smsCode("+86" + phone));
        idleUntil(login::isFinishing);
        // The 2000 ms lets the delayed success message reach Unity before the logout.
        idleFor(2000);
        MyUnityToAndroid.Instance.doSDKLogout();
    }

    private static RecyclerView openPopup(LoginActivity login) {
        click(login.findViewById(R.id.cl_user_list_header));
        // The 100 ms lets the popup show, so it is the latest popup window the shadow application
        // records.
        idleFor(100);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.rv_user_select_list);
    }

    private static View row(RecyclerView list, int position) {
        // Idling lets the RecyclerView lay out, because findViewHolderForAdapterPosition returns
        // null for a row that has not been laid out.
        idleFor(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void deleteRow(RecyclerView list, int position) {
        click(row(list, position).findViewById(R.id.iv_delete_record));
        // Every deletion asks for confirmation in a dialog.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm));
    }

    private static String text(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    private static String savedFile(GameActivity game) throws Exception {
        // The whole file is read as UTF-8 text, so the tests can check which phone numbers or open
        // IDs it still holds.
        return new String(Files.readAllBytes(game.getFileStreamPath(UserManager.SAVED_DATA_FILE_NAME).toPath()), "UTF-8");
    }
}
