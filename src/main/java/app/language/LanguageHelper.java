/*
 * Resolves the app language and builds contexts whose resources use it. getLanguage reads the
 * stored code from AppPreferences and falls back to the default locale. setLanguage stores a code
 * and then applies it. applyLanguage turns a code into a Locale, makes it the process default and
 * returns a new context configured with it. Only the returned context carries the language, so
 * callers must use it in place of the one they passed.
 */
package app.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import app.navigation.AppPreferences;

/**
 * Keeps the app language, a language code such as "en" or "de", or a language and country such as
 * "pt_BR", under the key AppLanguage of AppPreferences, and wraps contexts so their resources use
 * it. Until a language is chosen the device language is used.
 */
public class LanguageHelper {

    public static final String LANGUAGE_KEY = "AppLanguage";

    public static String getLanguage(Context context) {
        String language = new AppPreferences(context).getString(LANGUAGE_KEY);
        if (language.equals("")) {
            // After applyLanguage has set the default locale, this fallback returns that language
            // rather than the device's own.
            language = Locale.getDefault().getLanguage();
        }
        return language;
    }

    // The language part of the code, "pt" for "pt_BR": the screens name the language from it
    public static String getLanguageCode(Context context) {
        return getLanguage(context).split("_")[0];
    }

    /**
     * Stores the language and returns a context using it. Screens created afterwards pick it up
     * through applyLanguage in attachBaseContext.
     */
    public static Context setLanguage(Context context, String language) {
        new AppPreferences(context).saveString(LANGUAGE_KEY, language);
        return applyLanguage(context, language);
    }

    public static Context applyLanguage(Context context) {
        return applyLanguage(context, getLanguage(context));
    }

    public static Context applyLanguage(Context context, String language) {
        // A code with a country splits as the language sheet splits it: "pt_BR" is pt, BR
        String[] split = language.split("_");
        Locale locale = split.length > 1 ? new Locale(split[0], split[1]) : new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        // Copied so the passed context's own configuration is left unchanged.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }
}
