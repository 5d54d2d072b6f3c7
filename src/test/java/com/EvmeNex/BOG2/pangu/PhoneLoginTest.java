/*
 * Drives phone-number login through the login screen under Robolectric, then checks the phone and
 * verification-code rules directly. The first test sends game info, auto login and the user-center
 * call through the MyUnityToAndroid bridge, then works the LoginActivity the game was asked to
 * start. It checks the result in four places: toasts, the StandInServer request log, the message
 * Unity receives and the user kept by UserManager. The second test calls the PGCommonUtil checks
 * directly, with no activity.
 */
package com.EvmeNex.BOG2.pangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.EvmeNex.BOG2.pangu.core.GameActivity;
import com.evvavik.login.bean.Area;
import com.evvavik.login.bean.User;
import com.evvavik.login.model.UserManager;
import com.evvavik.login.ui.LoginActivity;
import com.evvavik.util.PGCommonUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

public class PhoneLoginTest extends GameTestBase {
    private static final String PHONE = "61234567";

    /** The privacy tip inside the window, phone input checks, the area picked from the list, SMS code, a wrong then the right code, and the login reaching Unity. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void phoneLoginReachesUnity() throws Exception {
        GameActivity game = startGame();
        MyUnityToAndroid.Instance.setSDKParams(GAME_INFO);
        MyUnityToAndroid.Instance.doSDKAutoLogin();
        MyUnityToAndroid.Instance.openSDKUserCenter();
        LoginActivity login = runStarted(game, LoginActivity.class);
        EditText phone = login.findViewById(R.id.et_input_phone);
        View next = login.findViewById(R.id.btn_next_step);
        // Baseline count, so the check after the three rejected attempts shows that none of them
        // reached the server.
        int requests = StandInServer.requests().size();
        // On a 1280x720 screen the whole privacy tip, its two links included, lies inside the window.
        TextView tip = login.findViewById(R.id.tx_privacy_tip);
        assertTrue(insideWindow(tip));
        // The laid-out text height must fit the view's height minus its top and bottom padding, so
        // no line of the tip is cut off.
        assertTrue(tip.getLayout().getHeight() <= tip.getHeight() - tip.getTotalPaddingTop() - tip.getTotalPaddingBottom());

        // A number checkPhone accepts for +86, sent while the privacy box is still unchecked, so
        // the policy toast proves the checkbox is tested before the number.
        phone.setText("13800138000");
        click(next);
        assertEquals(login.getString(R.string.need_confirm_policy), ShadowToast.getTextOfLatestToast());
        click(login.findViewById(R.id.cb_privacy_check));
        // A lone space is treated as no input and gets please_input_phone, not the format error.
        phone.setText(" ");
        click(next);
        assertEquals(login.getString(R.string.please_input_phone), ShadowToast.getTextOfLatestToast());
        // Eleven digits but rejected by the number rule, as phoneAndCodeRules shows for +86, so it
        // gets phone_error_retry.
        phone.setText("12800138000");
        click(next);
        assertEquals(login.getString(R.string.phone_error_retry), ShadowToast.getTextOfLatestToast());
        assertEquals(requests, StandInServer.requests().size());

        // A Hong Kong number: +852 is picked from the area list under the prefix.
        click(login.findViewById(R.id.tv_phone_prefix));
        AlertDialog areas = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = areas.getListView();
        int hongKong = 0;
        while (!"+852".equals(((Area) list.getAdapter().getItem(hongKong)).getAreaCode())) hongKong++;
        list.performItemClick(null, hongKong, hongKong);
        // Picking a row must close the dialog and put the chosen code into the prefix view.
        assertFalse(areas.isShowing());
        assertEquals("+852", ((TextView) login.findViewById(R.id.tv_phone_prefix)).getText().toString());
        phone.setText(PHONE);
        click(next);
        // The code-entry view exists only after the screen has switched, which happens once the
        // code has been sent.
        idleUntil(() -> login.findViewById(R.id.verify_code_view) != null);
        assertEquals(login.getString(R.string.send_to_phone_content, PHONE),
                ((TextView) login.findViewById(R.id.tv_send_code_to_phone)).getText().toString());
        TextView countdown = login.findViewById(R.id.tv_countdown);
        // The countdown starts at 60 with a space on each side and drops by one each second: after
        // 1000 ms it shows 59, and after 60000 ms in all it shows the resend text.
        assertEquals(" 60s ", countdown.getText().toString());
        idleFor(1000);
        assertEquals(" 59s ", countdown.getText().toString());
        idleFor(59000);
        assertEquals(login.getString(R.string.resend), countdown.getText().toString());

        String code = StandInServer.smsCode("+852" + PHONE);
        EditText digits = login.findViewById(R.id.et_verify_code);
        // Picks a wrong code that can never equal the real one: 111111 when the server issued
        // 000000, otherwise 000000.
        digits.setText(code.equals("000000") ? "111111" : "000000");
        // Six digits are checked without a button; a wrong code empties the field, and this wait
        // relies on that.
        idleUntil(() -> digits.length() == 0);
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());

        digits.setText(code);
        idleUntil(() -> unityMessage("notifyUnityLoginSuccess") != null);
        assertTrue(login.isFinishing());
        // The success payload is digits followed by ";;", for example "10001234;;".
        assertTrue(unityMessage("notifyUnityLoginSuccess").matches("\\d+;;"));
        // The user is read back after reloadSavedUsers, so the checks below see what was stored,
        // not only what is in memory.
        reloadSavedUsers();
        User saved = UserManager.getInstance().getWaitCheckedUser();
        // Type 1 is the login type the other tests give phone users.
        assertEquals(1, saved.getLoginType());
        assertEquals(PHONE, saved.getPhone());
        assertEquals("+852", saved.getAreaCode());
    }

    /** The number and code rules the phone screens check before asking the server. */
    @Test
    public void phoneAndCodeRules() {
        // For +86 only 11 digits pass, and not every 11-digit number: 13800138000 passes,
        // 12800138000 fails, and 10 or 12 digits fail.
        assertTrue(PGCommonUtil.checkPhone("+86", "13800138000"));
        assertFalse(PGCommonUtil.checkPhone("+86", "12800138000"));
        assertFalse(PGCommonUtil.checkPhone("+86", "1380013800"));
        assertFalse(PGCommonUtil.checkPhone("+86", "138001380001"));
        // For +852 eight digits pass, while five digits or a letter fail.
        assertTrue(PGCommonUtil.checkPhone("+852", "61234567"));
        assertFalse(PGCommonUtil.checkPhone("+852", "12345"));
        assertFalse(PGCommonUtil.checkPhone("+852", "6123456a"));
        // A null number is rejected, not thrown on.
        assertFalse(PGCommonUtil.checkPhone("+86", null));
        // A code must be exactly six digits, and a leading zero is allowed; five, seven, a letter
        // or null all fail.
        assertTrue(PGCommonUtil.CheckVerifyCode("012345"));
        assertFalse(PGCommonUtil.CheckVerifyCode("12345"));
        assertFalse(PGCommonUtil.CheckVerifyCode("1234567"));
        assertFalse(PGCommonUtil.CheckVerifyCode("12345a"));
        assertFalse(PGCommonUtil.CheckVerifyCode(null));
    }
}
