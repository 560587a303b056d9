/*
 * Robolectric tests of what MainActivity's start does about consent to data collection. The start
 * initialises ads, may show the collection question in its general or its EEA wording, and starts
 * the collection service and HISourceKit recording only after opt-in. How often the question
 * appears is limited by a show count and a time stamp in preferences, which the tests set before
 * the start.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.DaldaNex.V.X.MiniSocial.R;
import com.google.ads.consent.ConsentInformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.navigation.AppPreferences;
import app.net.ServiceController;
import io.huq.sourcekit.HISourceKit;

@RunWith(RobolectricTestRunner.class)
public class ConsentManagerTest {
    private final AppPreferences prefs = MainScreen.prefs();

    @Before
    public void setUp() {
        MainScreen.reset();
    }

    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void mainScreenStartsAdsAndAsksOnceToCollectWithoutStartingCollection() {
        Activity main = MainScreen.start();

        assertTrue(AdManager.initialized);
        assertTrue(MainScreen.shows(main, text(R.string.presenter_collect_text)));
        // One show is counted, but asking alone neither marks the user as being in the EU nor
        // starts collection.
        assertEquals(1, prefs.getInt("mCollectInfoShowed"));
        assertFalse(prefs.getBoolean("mIsUserFromEU"));
        assertFalse(ServiceController.isRunning());
        assertFalse(HISourceKit.getInstance().isRecording());
    }

    @Test
    public void eeaUserWithUnknownStatusGetsTheEuropeanQuestion() {
        // Set before the start, so the EEA lookup made during the start reports the user as inside
        // the EEA.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setRequestLocationInEea(true);
        Activity main = MainScreen.start();

        assertTrue(ConsentManager.userFromEU);
        assertTrue(prefs.getBoolean("mIsUserFromEU"));
        assertTrue(MainScreen.shows(main, text(R.string.presenter_collect_text_eu)));
    }

    @Test
    public void optInStartsCollectionAndSkipsTheQuestion() {
        // The opt-in is stored as the string "true", not as a boolean.
        prefs.saveString("AllowCollecting", "true");
        Activity main = MainScreen.start();

        assertTrue(ServiceController.isRunning());
        assertTrue(HISourceKit.getInstance().isRecording());
        assertFalse(MainScreen.shows(main, text(R.string.presenter_collect_text)));
        assertEquals(0, prefs.getInt("mCollectInfoShowed"));
    }

    @Test
    public void questionIsAskedAtMostThreeTimesAndTwoDaysApart() {
        // Three shows is the cap, so no question appears and the count does not change.
        prefs.saveInt("mCollectInfoShowed", 3);
        Activity main = MainScreen.start();
        assertFalse(MainScreen.shows(main, text(R.string.presenter_collect_text)));
        assertEquals(3, prefs.getInt("mCollectInfoShowed"));

        prefs.saveInt("mCollectInfoShowed", 1);
        // Forty-seven hours ago is just under the two days required between questions, so the
        // second show is still held back and the count stays at 1.
        prefs.saveLong("mCollectInfoTime", System.currentTimeMillis() - 47 * 3600_000L);
        main = MainScreen.start();
        assertFalse(MainScreen.shows(main, text(R.string.presenter_collect_text)));
        assertEquals(1, prefs.getInt("mCollectInfoShowed"));
    }
}
