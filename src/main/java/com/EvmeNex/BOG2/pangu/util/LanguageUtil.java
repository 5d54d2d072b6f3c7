/*
 * Keeps the game's language as one process-wide Locale, chosen once from SharedPreferences or the
 * system setting and then persisted, and applies a Locale to a Context's resources.
 * getDefaultLanguage lazily fills the static defaultLocale and changeGameLanguage replaces it,
 * both writing through saveDefaultLanguage; attachBaseContext is the separate step that makes
 * resources actually use a locale.
 */
package com.EvmeNex.BOG2.pangu.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.evvavik.util.PGCommonUtil;
import com.evvavik.util.PGLog;

import java.util.Locale;

public class LanguageUtil {

	public static final String fileName = "DefaultLanguage";
	public static final String langKey = "GameDefaultLanguage";

	/**
	 * Shared cache for getDefaultLanguage and changeGameLanguage; once set, SharedPreferences is
	 * not read again in this process.
	 */
	public static Locale defaultLocale;

	/**
	 * 语言切换接口
	 * 传入语言与当前语言不同时会更新SP中缓存语言选项
	 * @param context 上下文信息
	 * @param lang 目标语言
	 */
	public static void changeGameLanguage(Context context, Locale lang) {
		if (null == lang) return;
		// Compared by language code only, so a locale differing just in country is ignored; any
		// language is saved, but a saved code such as "fr" reloads as ENGLISH on the next cold
		// start.
		if (defaultLocale != null && defaultLocale.getLanguage().equals(lang.getLanguage())) return;

		PGLog.e("changeGameLanguage:lang=" + lang.getLanguage());
		defaultLocale = lang;
		saveDefaultLanguage(context, defaultLocale);
	}

	/**
	 * 获取游戏此时的语言
	 * 有缓存，第一次进入后会保存，后续沿用第一次保存的语言（不跟系统走）
	 * @param context 上下文信息
	 * @return 当前语言
	 */
	public static Locale getDefaultLanguage(Context context) {
		if (defaultLocale == null) {
			String lang = getLanguageSP(context).getString(langKey, "");
			if (PGCommonUtil.isEmptyOrWhiteSpace(lang)) {
				lang = context.getResources().getConfiguration().locale.getLanguage();
			}
			// Only Chinese is kept; every other language, whether stored or from the system,
			// becomes ENGLISH.
			if (Locale.CHINESE.getLanguage().equals(lang)) {
				defaultLocale = Locale.CHINESE;
			} else {
				defaultLocale = Locale.ENGLISH;
			}
			saveDefaultLanguage(context, defaultLocale);
		}
		PGLog.e("getDefaultLanguage:lang=" + defaultLocale.getLanguage());
		return defaultLocale;
	}

	/**
	 * 获取SP中缓存语言选择
	 * （第一次会缓存系统语言选项，后续语言按照缓存的选项走）
	 * @param context 上下文信息
	 * @return SP
	 */
	public static SharedPreferences getLanguageSP(Context context) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/**
	 * 保存语言选项
	 * 与SP中已保存的语言不同时才写入
	 * @param context 上下文信息
	 * @param locale 目标语言
	 */
	public static void saveDefaultLanguage(Context context, Locale locale) {

		SharedPreferences sp = getLanguageSP(context);

		// Skips the write when the stored code already matches; apply() writes to disk
		// asynchronously.
		if (!sp.getString(langKey, "").equals(locale.getLanguage())) {
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(langKey, locale.getLanguage());
			edit.apply();
		}
	}

	/**
	 * Returns a context that uses the given locale.
	 * Below API 24 the resources of the given context are updated in place and the same context is returned.
	 * @param base the context to wrap
	 * @param target the locale to use
	 * @return the context using the target locale
	 */
	public static Context attachBaseContext(Context base, Locale target) {
		// From API 24 the locale lives in a new configuration context, so callers must use the
		// returned Context rather than base.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return updateResources(base, target);
		} else {
			updateConfiguration(base, target);
			return base;
		}
	}

	@TargetApi(Build.VERSION_CODES.N)
	private static Context updateResources(Context context, Locale target) {
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		//7.0的配置方法 调用
		configuration.setLocale(target);
		// A one-entry LocaleList gives resource lookup no fallback languages besides target.
		configuration.setLocales(new LocaleList(target));
		return context.createConfigurationContext(configuration);
	}

	/**
	 * Updates the resources configuration of the context to the given locale
	 * and resets the font scale to 1.
	 * @param context the context whose resources are updated
	 * @param target the locale to use
	 */
	public static void updateConfiguration(Context context, Locale target) {
		Resources resources = context.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		Configuration configuration = resources.getConfiguration();
		// Forcing font scale to 1 means these resources ignore the user's system font size.
		configuration.fontScale = 1;
		// setLocale exists only from API 17; older versions assign the public field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			configuration.setLocale(target);
		} else {
			configuration.locale = target;
		}
		resources.updateConfiguration(configuration, displayMetrics);
	}

}
