/*
 * Checks AppPreferences over Robolectric's application context. The private and normal stores read
 * each other's values. Typed getters return defaults instead of throwing when a key is missing or
 * holds another type. initDefaults fills only the keys that are absent.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = new AppPreferences(app);

    @Test
    public void privateAndNormalShareValuesAndGettersNeverThrow() {
        // The rules loader writes private, the screens read normal; the login writes normal, the services read private
        prefs.savePrivateString("mSiteCheckFinale", "true");
        prefs.saveString("C_User", "100001");
        // A fresh instance reads back what prefs wrote, so the shared value lives in storage, not
        // in the object.
        assertEquals("true", new AppPreferences(app).getString("mSiteCheckFinale"));
        assertEquals("100001", new AppPreferences(app).getPrivateString("C_User"));

        // The LED colour is saved as an int and read as a string
        prefs.saveInt("NotificationColorLed", 0xff00ff00);
        // An int read through the string getter gives an empty string rather than an exception.
        assertEquals("", prefs.getPrivateString("NotificationColorLed"));
        // In the same way, the string under C_User reads as 0 through getInt and as an empty map
        // through getMap, and a missing key reads as false.
        assertEquals(0, prefs.getInt("C_User"));
        assertFalse(prefs.getBoolean("Missing"));
        assertTrue(prefs.getMap("C_User").isEmpty());

        // The settings screens keep a boolean under the same key in the default file
        prefs.saveString("SplashScreenKey", "true");
        // A boolean written to the default shared preferences under the same key leaves the string
        // readable, so AppPreferences keeps its values apart from that file.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SplashScreenKey", false).commit();
        assertEquals("true", prefs.getString("SplashScreenKey"));
    }

    @Test
    public void initDefaultsFillsOnlyWhatIsAbsent() {
        prefs.saveString("AppIntroPref", "false");
        prefs.saveString("MainColorKey", "#ff112233");
        // The two keys set beforehand keep their values, while keys never set receive defaults.
        prefs.initDefaults();
        assertEquals("false", prefs.getString("AppIntroPref"));
        assertEquals("#ff112233", prefs.getString("MainColorKey"));
        assertEquals("true", prefs.getString("FirstSetupClass"));
        assertEquals("false", prefs.getString("RateDone"));
        assertEquals("#ff3b5998", prefs.getString("MainColorKey_BackupThemeColorKey"));
        // The test pins no exact default here, only that it is above zero.
        assertTrue(prefs.getLong("RateWaitTime") > 0);
    }
}
