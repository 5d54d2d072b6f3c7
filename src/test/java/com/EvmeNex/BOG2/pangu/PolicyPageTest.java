/*
 * Opens the user agreement and the privacy policy through the bridge and checks the PolicyActivity
 * each one starts. assertPage requires the same title in both title views and the expected page
 * loaded in the WebView. The close button finishes the activity, and a full BACK press leaves it
 * open.
 */
package com.EvmeNex.BOG2.pangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.EvmeNex.BOG2.pangu.core.GameActivity;
import com.EvmeNex.BOG2.pangu.ui.PolicyActivity;

import org.junit.Test;

public class PolicyPageTest extends GameTestBase {
    /** Both policy pages show their title and page; the close button closes them, BACK does not. */
    @Test
    public void policyPagesOpenAndCloseOnlyByTheButton() {
        GameActivity game = startGame();
        MyUnityToAndroid.Instance.openUserPolicy();
        // Each open call asks the game to start a fresh PolicyActivity, so runStarted is called
        // again for the second page.
        PolicyActivity page = runStarted(game, PolicyActivity.class);
        assertPage(page, "User Agreement", "https://accountapi.example/htdoc/user-policy.html");
        click(page.findViewById(R.id.ib_policy_close));
        assertTrue(page.isFinishing());

        MyUnityToAndroid.Instance.openPrivacyPolicy();
        page = runStarted(game, PolicyActivity.class);
        assertPage(page, "Privacy Policy", "https://accountapi.example/htdoc/privacy-policy.html");
        // Both the down and the up event are sent so that a whole BACK press reaches the activity,
        // which must still not be finishing.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(page.isFinishing());
    }

    private static void assertPage(PolicyActivity page, String title, String url) {
        assertEquals(title, ((TextView) page.findViewById(R.id.tv_policy_title1)).getText().toString());
        assertEquals(title, ((TextView) page.findViewById(R.id.tv_policy_title2)).getText().toString());
        WebView web = page.findViewById(R.id.wv_policy_content);
        // The URL is read from Robolectric's WebView shadow, which records the last URL loaded;
        // nothing is rendered.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
