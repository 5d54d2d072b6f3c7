/*
 * Checks the language chosen from Unity. The default comes from the device locale, changeLanguage
 * updates both the game's and the SDK's saved preference, and SDK screens opened afterwards use
 * it; a language that is not offered falls back to English.
 */
package com.EvmeNex.BOG2.pangu;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.EvmeNex.BOG2.pangu.core.GameActivity;
import com.evvavik.login.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class LanguageTest extends GameTestBase {
    /** Unity switches an English game and its SDK screens to Chinese. */
    @Test
    public void changeLanguageSwitchesGameAndSdk() {
        GameActivity game = startGame();
        MyUnityToAndroid unity = MyUnityToAndroid.Instance;
        assertEquals("en", unity.getDefaultLanguage());
        unity.changeLanguage("zh_CN");
        assertEquals("zh_CN", unity.getDefaultLanguage());
        // The game and the SDK each save the language, as "zh" without the region.
        assertEquals("zh", saved("DefaultLanguage", "GameDefaultLanguage"));
        assertEquals("zh", saved("PGDefaultLanguage", "PGGameDefaultLanguage"));
        unity.openSDKUserCenter();
        LoginActivity login = runStarted(game, LoginActivity.class);
        // The SDK's login screen shows its Chinese text.
        assertEquals("下一步", ((TextView) login.findViewById(R.id.btn_next_step)).getText().toString());
    }

    /** A Chinese device starts in Chinese; an unknown language falls back to English. */
    @Test
    @Config(qualifiers = "zh")
    public void chineseDeviceAndUnknownLanguage() {
        // The zh qualifier makes the device locale Chinese, reported as zh_CN.
        startGame();
        MyUnityToAndroid unity = MyUnityToAndroid.Instance;
        assertEquals("zh_CN", unity.getDefaultLanguage());
        unity.changeLanguage("fr_FR");
        assertEquals("en", unity.getDefaultLanguage());
        assertEquals("en", saved("DefaultLanguage", "GameDefaultLanguage"));
        assertEquals("en", saved("PGDefaultLanguage", "PGGameDefaultLanguage"));
    }

    private static String saved(String file, String key) {
        // Reads a saved string from the named preference file, or null.
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }
}
