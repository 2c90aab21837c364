/*
 * Keeps the app language as a string in a private SharedPreferences file and applies it to the
 * app's resources. The stored value is a canonical locale string (en, zh_CN, zh_TW) or auto.
 * resolveLocale turns it into one of three locales, following the system locale through
 * filterLocale for auto, empty or unknown values. setLocale pushes the locale into the resource
 * configuration and sends a refresh broadcast. Most methods go through App.getContext(), so they
 * need App.onCreate to have run.
 */
package com.lanlevan.vrcamera.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.libs.Logger;

import java.util.Locale;

/**
 * 语言管理类
 */
public class LanguageManager {
    public static final String AUTO_LANGUAGE = "auto";
    /**
     * Last locale given to setLocale, after a null has been replaced by the system locale; null
     * until then.
     */
    public static Locale currentLocale = null;
    private static final String PREFS_NAME = "APP_SETTINGS_INFO";
    private static final String KEY_LANGUAGE = "applanguage";
    private static final String TAG = LanguageManager.class.getSimpleName();

    private static SharedPreferences getPrefs() {
        return App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void saveLanguage(String language) {
        SharedPreferences settings = getPrefs();
        // commit writes synchronously, so a loadLanguage right after sees the new value.
        settings.edit().putString(KEY_LANGUAGE, language).commit();
        Log.d(TAG, "save language :" + language);
    }

    public static String loadLanguage() {
        SharedPreferences settings = getPrefs();
        // An empty string means nothing was saved yet.
        String language = settings.getString(KEY_LANGUAGE, "");
        Log.d(TAG, "已保存的语言:" + language);
        return language;
    }

    public static void applyLanguage() {
        Locale locale = resolveLocale();
        Log.d(TAG, "设置语言:" + locale.toString());
        setLocale(locale);
    }

    public static Locale resolveLocale() {

        // Matching is case-insensitive and zh is treated as zh_CN; e.g. a saved ZH_tw gives
        // Locale.TAIWAN, while auto or an empty value takes the system locale.
        String language = loadLanguage();
        Locale locale;

        if (language.equalsIgnoreCase(Locale.CHINA.toString())) {
            locale = Locale.CHINA;
        } else if (language.equalsIgnoreCase(Locale.CHINESE.toString())) {
            locale = Locale.CHINA;
        } else if (language.equalsIgnoreCase(Locale.TAIWAN.toString())) {
            locale = Locale.TAIWAN;
        } else if (language.equalsIgnoreCase(Locale.ENGLISH.toString())) {
            locale = Locale.ENGLISH;
        } else {
            //选择跟随系统语言
            Log.d(TAG, "没有保存过数据,语言跟随系统!!!");
            App.getContext().getResources();
            locale = filterLocale(Resources.getSystem().getConfiguration().locale);
        }

        return locale;
    }

    /**
     * Narrows a system locale to the supported set by its language and country, so a script such
     * as zh_CN_#Hans counts as zh_CN. Only an exact "en" matches the first branch, so en_US or
     * fr_FR both end in the English fallback.
     */
    private static Locale filterLocale(Locale locale) {
        Log.d(TAG, "filterLocal:" + locale.getDisplayName());
        String language = new Locale(locale.getLanguage(), locale.getCountry()).toString();
        if (language.equalsIgnoreCase(Locale.ENGLISH.toString())) {
            return Locale.ENGLISH;
        } else if (language.equalsIgnoreCase(Locale.CHINA.toString())) {
            return Locale.CHINA;
        } else if (language.equalsIgnoreCase(Locale.CHINESE.toString())) {
            return Locale.CHINA;
        } else if (language.equalsIgnoreCase(Locale.TAIWAN.toString())) {
            return Locale.TAIWAN;
        } else {
            return Locale.ENGLISH;
        }
    }

    /**
     * auto, an empty value and any unknown value all show the follow-system label.
     */
    public static String getLanguageLabel() {

        String language = loadLanguage();

        if (AUTO_LANGUAGE.equalsIgnoreCase(language)) {
            return App.getContext().getString(R.string.language_followSys);
        } else if (Locale.CHINA.toString().equalsIgnoreCase(language)) {
            return App.getContext().getString(R.string.language_zh_rcn);
        } else if (Locale.CHINESE.toString().equalsIgnoreCase(language)) {
            return App.getContext().getString(R.string.language_zh_rcn);
        } else if (Locale.TAIWAN.toString().equalsIgnoreCase(language)) {
            return App.getContext().getString(R.string.language_zh_tw);
        } else if (Locale.ENGLISH.toString().equalsIgnoreCase(language)) {
            return App.getContext().getString(R.string.language_en);
        } else {
            return App.getContext().getString(R.string.language_followSys);
        }
    }

    public static String getLanguageSetting() {

        String language = loadLanguage();

        // Returns auto instead of empty, so callers such as ConfigHelper's help URLs send
        // lang=auto when nothing was chosen.
        if (TextUtils.isEmpty(language)) {
            language = AUTO_LANGUAGE;
        }

        return language;
    }

    /**
     * A null locale saves auto; a known locale is stored in its canonical spelling and any other,
     * e.g. fr_FR, is stored as en.
     */
    public static void saveLocale(Locale locale) {
        if (locale == null) {
            App.getContext().getResources();

            saveLanguage(LanguageManager.AUTO_LANGUAGE);
            Logger.log(TAG, "save auto language");
        } else {
            String language = locale.toString();
            if (language.equalsIgnoreCase(Locale.CHINA.toString())) {
                language = Locale.CHINA.toString();
            } else if (language.equalsIgnoreCase(Locale.CHINESE.toString())) {
                language = Locale.CHINA.toString();
            } else if (language.equalsIgnoreCase(Locale.TAIWAN.toString())) {
                language = Locale.TAIWAN.toString();
            } else if (language.equalsIgnoreCase(Locale.ENGLISH.toString())) {
                language = Locale.ENGLISH.toString();
            } else {
                language = Locale.ENGLISH.toString();
            }
            saveLanguage(language);
        }
    }

    public static void setLocale(Locale locale) {
        if (locale == null) {
            App.getContext().getResources();
            // Unlike resolveLocale, a null here takes the raw system locale without narrowing it
            // through filterLocale.
            locale = Resources.getSystem().getConfiguration().locale;
        }

        currentLocale = locale;

        Resources resources = App.getContext().getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();

        // The configuration from getResources is changed in place and then handed to
        // updateConfiguration with the current display metrics.
        config.locale = locale;
        resources.updateConfiguration(config, dm);

        // The action name comes from a string resource, so receivers registered for that action
        // are told to refresh. It is sent on every call, including at startup and on configuration
        // changes.
        Intent intent = new Intent(App.getContext().getString(R.string.BROAD_ACTION_LANGUAGE_REFRESH));
        App.getContext().sendBroadcast(intent);
    }
}
