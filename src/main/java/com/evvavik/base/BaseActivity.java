/*
 * Base activity that applies the saved language and fixes the font scale for every screen that
 * extends it. attachBaseContext wraps the context with the default language, and onCreate applies
 * it to the configuration again, then registers a listener that reapplies it when the language key
 * changes. Resuming or regaining window focus hides the system UI. getResources pins fontScale to
 * 1, and onConfigurationChanged calls it so a changed system font size is undone before the
 * framework handles the change.
 */
package com.evvavik.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.evvavik.util.LanguageUtil;
import com.evvavik.util.PGCommonUtil;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtil.updateConfiguration(this, LanguageUtil.getDefaultLanguage(this));
        // Registered only after the language is applied; onDestroy removes this same listener
        // instance.
        registerLanguageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PGCommonUtil.hideSystemUI(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) PGCommonUtil.hideSystemUI(this);
    }

    //  禁止跟随系统字体大小
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The return value is unused; the call is made only to reset the fontScale of the
        // resources' configuration.
        if (newConfig.fontScale != 1)
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    //  禁止跟随系统字体大小
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        // Changes the Resources' own configuration in place, so later reads see scale 1; for
        // example, a system scale of 1.3 is replaced by 1 and the display metrics are reapplied.
        if (configuration.fontScale != 1) {
            configuration.fontScale = 1;
            DisplayMetrics metrics = resources.getDisplayMetrics();
            resources.updateConfiguration(configuration, metrics);
        }
        return resources;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLanguageChangeListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, LanguageUtil.getDefaultLanguage(newBase)));
    }

    /**
     * Kept in a final field so register and unregister pass the same instance; changes to other
     * preference keys are ignored.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener langChangedListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (LanguageUtil.langKey.equals(key)) {
                LanguageUtil.updateConfiguration(BaseActivity.this, LanguageUtil.getDefaultLanguage(BaseActivity.this));
            }
        }
    };

    public void registerLanguageChangeListener(Context context) {
        LanguageUtil.getLanguageSP(context).registerOnSharedPreferenceChangeListener(langChangedListener);
    }

    public void unregisterLanguageChangeListener(Context context) {
        LanguageUtil.getLanguageSP(context).unregisterOnSharedPreferenceChangeListener(langChangedListener);
    }
}
