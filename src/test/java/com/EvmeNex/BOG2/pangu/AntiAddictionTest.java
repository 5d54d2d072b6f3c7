/*
 * Drives the anti-addiction flow end to end against the test server. A login check for a fresh
 * account opens the registration screen, whose input rules are checked by toast; registration, on
 * that screen or through the manager's register call, then decides by age. Each helper clears the
 * shared result field before its request, and the tests poll with idleUntil until a callback fills
 * it, so one request is answered before the next starts. identityRules checks the local ID and
 * permit validators and the age computation on numbers built by id.
 */
package com.EvmeNex.BOG2.pangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.EvmeNex.BOG2.pangu.core.GameActivity;
import com.evvavik.R;
import com.evvavik.login.antiaddiction.AntiAddictionManager;
import com.evvavik.login.ui.AntiAddictionRegisterActivity;
import com.evvavik.util.PGCommonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class AntiAddictionTest extends GameTestBase {
    /**
     * Last callback answer, as "code:message", "allowed" or "registered"; null while a request is
     * pending.
     */
    private String result;

    /**
     * Appends the birth date as yyyyMMdd, so region "110101" and 1990-01-01 give the 14 digits
     * "11010119900101".
     */
    private static String id(String region, LocalDate birth) {
        return id(region + birth.format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    /** Region and birth date, a sequence number and the ISO 7064 MOD 11-2 check character. */
    private static String id(String regionAndBirth) {
        // The 14 digits plus "123" make the 17-digit body; a shorter input makes charAt throw in
        // the loop below.
        String body = regionAndBirth + "123";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The weight for position i is 2^(17-i) mod 11: for i=0 that is 2^17 mod 11 = 128 mod
            // 11 = 7, and it falls to 2 at i=16.
            sum += (body.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        // Maps the remainder to the check value: remainder 0 gives 1, 1 gives 0, and 2 gives 10,
        // which is written as X.
        int check = (12 - sum % 11) % 11;
        return body + (check == 10 ? "X" : String.valueOf(check));
    }

    private static LocalDate yearsAgo(int years) {
        return LocalDate.now().minusYears(years);
    }

    /**
     * Every anti-addiction request in these tests follows setSDKParams with the game info.
     */
    private GameActivity game() {
        GameActivity game = startGame();
        MyUnityToAndroid.Instance.setSDKParams(GAME_INFO);
        return game;
    }

    private void check(GameActivity game, String accountId) {
        // Clearing result first lets idleUntil wait for this request's own answer rather than an
        // earlier one.
        result = null;
        AntiAddictionManager.getInstance().requestAntiAddictionLoginCheck(game, accountId,
                new AntiAddictionManager.RequestAntiAddictionLoginCallback() {
                    @Override
                    public void onNotAllowLogin(int code, String message) {
                        result = code + ":" + message;
                    }

                    @Override
                    public void onAllowLogin() {
                        result = "allowed";
                    }
                });
    }

    private void register(GameActivity game, String identity) {
        result = null;
        // Sends a fixed name and the given ID straight to the manager, without the registration
        // screen.
        AntiAddictionManager.getInstance().requestRegisterAntiAddictionInfo(game, "Li Lei", identity,
                new AntiAddictionManager.RequestRegisterAntiAddictionInfoCallback() {
                    @Override
                    public void onRegisterFail(int code, String message) {
                        result = code + ":" + message;
                    }

                    @Override
                    public void onRegisterSuccess() {
                        result = "registered";
                    }
                });
    }

    /** An account without identity registers on the screen (blank name, bad ID, minor refused), then is allowed. */
    @Test
    public void accountWithoutIdentityRegistersAndIsAllowed() {
        GameActivity game = game();
        // A fresh account id on each run, so the server holds no identity for it.
        String account = "a" + System.nanoTime();
        check(game, account);
        // For an unknown account, the check answers by starting the registration screen rather
        // than calling back.
        idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        AntiAddictionRegisterActivity screen = runStarted(game, AntiAddictionRegisterActivity.class);
        EditText name = screen.findViewById(R.id.et_person_name);
        EditText identity = screen.findViewById(R.id.et_identity);
        // Each row holds a name, an ID and the expected toast: a blank name, a 14-digit number
        // without a check character, and a 10-year-old's valid ID.
        String[][] refused = {{" ", id("110101", yearsAgo(30)), "Please enter your real name"},
                {"Li Lei", "11010119900101", "Please enter a valid ID number"},
                {"Li Lei", id("110101", yearsAgo(10)), "Minors cannot enter the game"}};
        for (String[] entry : refused) {
            name.setText(entry[0]);
            identity.setText(entry[1]);
            click(screen.findViewById(R.id.btn_register));
            assertEquals(entry[2], ShadowToast.getTextOfLatestToast());
        }
        // The name field keeps the last row's name, so only the ID changes, now to an adult's.
        identity.setText(id("110101", yearsAgo(30)));
        click(screen.findViewById(R.id.btn_register));
        // The answer comes through the callback of the first check, which the successful
        // registration completes.
        idleUntil(() -> result != null);
        assertEquals("allowed", result);
        assertTrue(screen.isFinishing());
        // A second check of the same account passes without the screen, so the identity was
        // stored.
        check(game, account);
        idleUntil(() -> result != null);
        assertEquals("allowed", result);
    }

    /** A minor's identity on the server is refused with 102, at registration and at login. */
    @Test
    public void minorIsRefused() {
        GameActivity game = game();
        String account = "a" + System.nanoTime();
        check(game, account);
        idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        // Turns 18 tomorrow, so 17 in full years.
        register(game, id("110101", yearsAgo(18).plusDays(1)));
        idleUntil(() -> result != null);
        assertEquals("102:Minors cannot enter the game", result);
        // The refused identity stays with the account: the next login check is refused as well.
        check(game, account);
        idleUntil(() -> result != null);
        assertEquals("102:Minors cannot enter the game", result);
    }

    /** Without a network both the login check and the registration report code 2. */
    @Test
    public void noNetworkReportsCode2() {
        GameActivity game = game();
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        check(game, "a" + System.nanoTime());
        idleUntil(() -> result != null);
        assertTrue(result, result.startsWith("2:"));
        register(game, id("110101", yearsAgo(30)));
        idleUntil(() -> result != null);
        assertTrue(result, result.startsWith("2:"));
    }

    /** ID and residence permit numbers: layout, date and check character; age in full years. */
    @Test
    public void identityRules() {
        String adult = id("110101", yearsAgo(18));
        assertTrue(PGCommonUtil.checkIdentify(adult));
        // Any check character other than the right one must fail; choosing between 0 and 1 always
        // gives a different one.
        char wrong = adult.charAt(17) == '0' ? '1' : '0';
        assertFalse(PGCommonUtil.checkIdentify(adult.substring(0, 17) + wrong));
        // Same valid layout and check character, but a region prefix the ID validator rejects.
        assertFalse(PGCommonUtil.checkIdentify(id("710101", yearsAgo(30))));
        // Born tomorrow: a future date is refused.
        assertFalse(PGCommonUtil.checkIdentify(id("110101", LocalDate.now().plusDays(1))));
        // Only 17 characters, so the length is wrong.
        assertFalse(PGCommonUtil.checkIdentify(adult.substring(1)));
        // February 30 gets a correct check character but is no real date.
        assertFalse(PGCommonUtil.checkIdentify(id("11010119990230")));
        // This prefix passes as a residence permit number and fails as an ID number; the adult's
        // ID fails as a permit.
        String permit = id("810000", yearsAgo(20));
        assertTrue(PGCommonUtil.checkShareCode(permit));
        assertFalse(PGCommonUtil.checkIdentify(permit));
        assertFalse(PGCommonUtil.checkShareCode(adult));
        // Another prefix that checkShareCode refuses.
        assertFalse(PGCommonUtil.checkShareCode(id("840000", yearsAgo(20))));
        // Born exactly 18 years ago today counts as 18; one day later counts as 17.
        assertEquals(18, PGCommonUtil.getAgeFromIdentity(adult));
        assertEquals(17, PGCommonUtil.getAgeFromIdentity(id("110101", yearsAgo(18).plusDays(1))));
    }
}
