package app.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import app.navigation.AppPreferences;

/**
 * Keeps the app language, a language code such as "en" or "de", under the key AppLanguage of
 * AppPreferences, and wraps contexts so their resources use it. Until a language is chosen the
 * device language is used.
 */
public class LanguageHelper {

    public static final String LANGUAGE_KEY = "AppLanguage";

    public static String getLanguage(Context context) {
        String language = new AppPreferences(context).getString(LANGUAGE_KEY);
        if (language.equals("")) {
            language = Locale.getDefault().getLanguage();
        }
        return language;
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
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }
}
