/*
 * Keeps the SDK's locale in a process-wide static cache backed by a SharedPreferences file, and
 * builds contexts or resources that use a given locale. getDefaultLanguage fills the cache on
 * first use and changeLanguage overwrites it; both persist only the language code.
 */
package com.evvavik.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * The SDK's language: Chinese or English, chosen once from SharedPreferences or the system
 * setting and then persisted. Changing it writes PGGameDefaultLanguage, which BaseActivity
 * listens for.
 */
public class LanguageUtil {

    public static final String fileName = "PGDefaultLanguage";
    public static final String langKey = "PGGameDefaultLanguage";

    /**
     * Null until getDefaultLanguage or changeLanguage runs; every caller in the process shares it.
     */
    public static Locale defaultLocale;

    /**
     * 语言切换接口，与当前语言不同时保存
     */
    public static void changeLanguage(Context context, Locale lang) {
        if (null == lang) return;
        // Only the language part is compared, so a switch from zh to zh_TW is ignored. Before any
        // get the cache is null and lang is stored as given, so unlike getDefaultLanguage this can
        // keep any language.
        if (defaultLocale != null && defaultLocale.getLanguage().equals(lang.getLanguage())) return;

        PGLog.e("changeLanguage:lang=" + lang.getLanguage());
        defaultLocale = lang;
        saveDefaultLanguage(context, defaultLocale);
    }

    /**
     * 获取SDK此时的语言，第一次获取后保存，之后不跟随系统
     */
    public static Locale getDefaultLanguage(Context context) {
        if (defaultLocale == null) {
            String lang = getLanguageSP(context).getString(langKey, "");
            if (PGCommonUtil.isEmptyOrWhiteSpace(lang)) {
                lang = context.getResources().getConfiguration().locale.getLanguage();
            }
            // Only zh maps to Chinese; any other stored or system language, e.g. fr, becomes
            // English and is saved as en.
            if (Locale.CHINESE.getLanguage().equals(lang)) {
                defaultLocale = Locale.CHINESE;
            } else {
                defaultLocale = Locale.ENGLISH;
            }
            saveDefaultLanguage(context, defaultLocale);
        }
        return defaultLocale;
    }

    public static SharedPreferences getLanguageSP(Context context) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    private static void saveDefaultLanguage(Context context, Locale locale) {
        SharedPreferences sp = getLanguageSP(context);
        // Writes only when the stored code differs, which skips a redundant apply.
        if (!sp.getString(langKey, "").equals(locale.getLanguage())) {
            sp.edit().putString(langKey, locale.getLanguage()).apply();
        }
    }

    /**
     * Returns a context using the locale; below API 24 base is updated in place and returned.
     */
    public static Context attachBaseContext(Context base, Locale target) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Configuration configuration = base.getResources().getConfiguration();
            // This is the Configuration object that the resources return, changed in place before
            // createConfigurationContext builds the new context from it.
            configuration.setLocale(target);
            configuration.setLocales(new LocaleList(target));
            return base.createConfigurationContext(configuration);
        } else {
            updateConfiguration(base, target);
            return base;
        }
    }

    /**
     * Applies the locale to the context's resources and resets the font scale to 1.
     */
    public static void updateConfiguration(Context context, Locale target) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Forcing fontScale to 1 makes text ignore the user's system font size.
        configuration.fontScale = 1;
        configuration.setLocale(target);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
