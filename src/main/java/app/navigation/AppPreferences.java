/*
 * Typed wrapper over one private SharedPreferences file. Every getter reads the raw value from
 * getAll and returns it only when it has the expected type, so callers get defaults instead of a
 * ClassCastException. Saves go through apply, and saveString also keeps the static isIndia flag in
 * step with the country code. Maps are stored as JSON text through the string accessors.
 * initDefaults seeds first-run values before the first screen is chosen.
 */
package app.navigation;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The app's own key-value store, kept in its own preference file. The settings screens keep
 * booleans and ints under some of the same keys in the default preference file, so the two must
 * not share a file. The private and the normal accessors read and write the same values, since
 * keys are written with one and read with the other. Getters never throw and never return null: a
 * missing key, or a value stored under another type, gives "", 0, false or an empty map.
 */
public class AppPreferences {

    public static final String PREFERENCES_FILE = "AppPreferences";

    // Follows the stored country code (saved by CountryLookup): true when it is "IN", India. App
    // reads it from the store at start, and each save of the code sets it; read by the promo
    // banners and the drawer.
    public static boolean isIndia;

    public final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Writes the first-run values, each only where the key is still absent, so a value the user
     * or the app has already stored is never replaced. The splash reads AppIntroPref and
     * FirstSetupClass right after this to pick the first screen.
     */
    public void initDefaults() {
        SharedPreferences.Editor editor = preferences.edit();
        putIfAbsent(editor, "AppIntroPref", "true");
        putIfAbsent(editor, "FirstSetupClass", "true");
        // The rate prompt is considered only while RateDone is "false", and waits RateWaitTime
        // (two days) between two prompts.
        putIfAbsent(editor, "RateDone", "false");
        if (!preferences.contains("RateWaitTime")) {
            // 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms. It is stored as a long, so getLong reads
            // it and getInt would give 0.
            editor.putLong("RateWaitTime", 2L * 24 * 60 * 60 * 1000);
        }
        // Page text size: item 2 of the text size sheet (100 %) until one is chosen
        if (!preferences.contains("TextSizeInsideKey")) {
            editor.putInt("TextSizeInsideKey", 2);
        }
        // The theme colours and their backup copies, which the screens parse with
        // Color.parseColor, start as the app's default theme.
        String[][] colors = new String[][]{
                {"MainColorKey", "#ff3b5998"},
                {"SecondaryColorKey", "#ff2F477A"},
                {"ColorAccentColorKey", "#ffE91E63"},
                {"TextColorKey", "#ffffff"},
                {"BackgroundColorKey", "#eeeeee"},
                {"BackgroundColorOppositeKey", "#000000"},
                {"BackgroundColorOptionKey", "#ffffff"},
                {"BackgroundColorOptionTextColorKey", "#000000"}};
        // Each colour is written twice, for example as MainColorKey and
        // MainColorKey_BackupThemeColorKey, both with the same value.
        for (String[] color : colors) {
            putIfAbsent(editor, color[0], color[1]);
            putIfAbsent(editor, color[0] + "_BackupThemeColorKey", color[1]);
        }
        // The checks above read only values already stored, not those in this editor. apply
        // updates memory at once and writes the file in the background.
        editor.apply();
    }

    private void putIfAbsent(SharedPreferences.Editor editor, String key, String value) {
        if (!preferences.contains(key)) {
            editor.putString(key, value);
        }
    }

    public String getString(String key) {
        // Reading through getAll instead of getString means a key holding an int or boolean gives
        // "" rather than throwing.
        Object value = preferences.getAll().get(key);
        return value instanceof String ? (String) value : "";
    }

    public void saveString(String key, String value) {
        // isIndia is set first, so whoever reads the stored code after this sees it in step
        if (key.equals("countryCode")) {
            // The match is case-sensitive: "in" or null sets false.
            isIndia = "IN".equals(value);
        }
        preferences.edit().putString(key, value).apply();
    }

    // Same store as getString: a key written by either accessor is read by both.
    public String getPrivateString(String key) {
        return getString(key);
    }

    public void savePrivateString(String key, String value) {
        saveString(key, value);
    }

    public String getPreference(String key) {
        return getString(key);
    }

    public int getInt(String key) {
        Object value = preferences.getAll().get(key);
        // There is no conversion: a key stored as a long or a string gives 0 here.
        return value instanceof Integer ? (Integer) value : 0;
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        Object value = preferences.getAll().get(key);
        return value instanceof Long ? (Long) value : 0L;
    }

    public void saveLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key) {
        Object value = preferences.getAll().get(key);
        return value instanceof Boolean ? (Boolean) value : false;
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void removePreference(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * The map is kept as one JSON object string under the key.
     */
    public void saveMap(String key, HashMap<String, String> map) {
        // For example, {"a": "1"} is stored as the text {"a":"1"}, and getMap returns the same
        // pair with the value as a String.
        saveString(key, new JSONObject(map).toString());
    }

    public HashMap<String, Object> getMap(String key) {
        HashMap<String, Object> map = new HashMap<>();
        try {
            // A missing key gives "", which is not valid JSON, so it ends in the catch with an
            // empty map.
            JSONObject json = new JSONObject(getString(key));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                // Values keep their JSON type: strings from saveMap come back as String, while
                // other text stored under the key may give numbers or nested objects.
                map.put(name, json.get(name));
            }
        } catch (JSONException e) {
            // Missing or unreadable: the map stays empty
        }
        return map;
    }
}
