/*
 * Starts MainActivity against LocalRulesServer, which answers named requests with canned bodies.
 * The tests check what the start-up fetch of rules, game photos and country writes into
 * AppPreferences. MainScreen resets state before each test and provides start, idle, await and
 * shows. The CheckForHomeAppTime preference gates the rules fetch hourly, and tests set it to open
 * or close that gate. GameResourceLoader is also driven directly to check the eight-hour game
 * dialog gate and that quiz photos need the IN country code.
 */
package app.net.tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.MainScreen;
import app.navigation.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class AppRuleLoaderTest {
    // The rules server's answer in the format AppRuleLoader parses; only the last element counts
    static final String RULES = "{\"MiniSocial\":[{\"SponsoredVideo\":{\"TitleVideo\":\"Old\",\"PhotoUrl\":\"old\","
            + "\"VideoUrl\":\"v0\",\"Promoter\":\"p0\"},\"AppStuff\":{\"UpdatedCheck\":\"FULLSCREEN_UPDATED\",\"SiteCheck\":\"false\","
            + "\"RedirectCheck\":\"false\",\"PackageName\":\"old.pkg\",\"TitleName\":\"t\",\"ButtonName\":\"b\",\"SubTitleName\":\"s\","
            + "\"MainColor\":\"\",\"ColorAccent\":\"\",\"TextColorKey\":\"\",\"ProFeature\":\"false\",\"Intermediate\":\"false\","
            + "\"IntermediatePackageName\":\"\"}},"
            + "{\"SponsoredVideo\":{\"TitleVideo\":\"Clip\",\"PhotoUrl\":\"vid42\",\"VideoUrl\":\"https://video.example/42\","
            + "\"Promoter\":\"Promo\"},\"AppStuff\":{\"UpdatedCheck\":\"NORMAL_UPDATED\",\"SiteCheck\":\"false\","
            + "\"RedirectCheck\":\"false\",\"PackageName\":\"com.example.notes\",\"TitleName\":\"Notes\",\"ButtonName\":\"Get\","
            + "\"SubTitleName\":\"Write it down\",\"MainColor\":\"#ff0000\",\"ColorAccent\":\"#00ff00\",\"TextColorKey\":\"#ffffff\","
            + "\"ProFeature\":\"false\",\"Intermediate\":\"true\",\"IntermediatePackageName\":\"com.example.notes\"}}]}";
    /**
     * Each list holds one photo; the game test later removes the only quiz entry to leave that
     * list empty.
     */
    static final String GAME = "{\"GameZop\":[{\"CoverPhotos\":[\"https://127.0.0.1:9/cover.png\"]}],"
            + "\"QuizQuereka\":[{\"BannerPhotos\":[\"https://127.0.0.1:9/quiz.png\"]}]}";

    /**
     * Taken from MainScreen, so values written here are the ones the started screen reads.
     */
    private final AppPreferences prefs = MainScreen.prefs();

    @Before
    public void setUp() throws Exception {
        // Clears what earlier tests left behind before the server starts.
        MainScreen.reset();
        LocalRulesServer.start();
    }

    @After
    public void tearDown() {
        LocalRulesServer.stop();
    }

    @Test
    public void mainScreenFetchesTheRulesSavesThemAndStartsTheirUpdateCheckAndGamePhotos() {
        LocalRulesServer.serve("AppGiveRuleJSON", RULES);
        LocalRulesServer.serve("GetResourceForGame", GAME);
        // the video's thumbnail is already cached, so nothing is fetched from outside
        prefs.savePrivateString("mPhotoUrlFinale", "vid42");
        // Offers an update through the test AppUpdateManager so that the rules' update mode has
        // something to act on.
        com.google.android.play.core.appupdate.AppUpdateManager.offer(new com.google.android.play.core.appupdate.AppUpdateInfo(2, 0, true, true));
        MainActivity main = MainScreen.start();

        // Waits on the game photo, and the rules fields checked next are expected to be stored by
        // then.
        MainScreen.await(() -> !prefs.getString("GameZopPhotos_Single_Photo").isEmpty());
        assertEquals("com.example.notes", prefs.getString("mPackageNameFinale"));
        // A newly received package starts out marked as not clicked.
        assertEquals("false", prefs.getString("mPackageNameFinaleClicked"));
        assertEquals("Notes", prefs.getString("mTitleNameFinale"));
        // Comes from the second element's VideoUrl, whose PhotoUrl vid42 matches the thumbnail key
        // cached above.
        assertEquals("https://video.example/42", prefs.getString("mVideoUrlFinale"));
        assertEquals("https://127.0.0.1:9/cover.png", prefs.getString("GameZopPhotos_Single_Photo"));
        // The fetch time is recorded, which closes the hourly gate for later starts.
        assertTrue(prefs.getLong("CheckForHomeAppTime") > 0);
        assertTrue(MainScreen.shows(main, main.getString(R.string.history_key_message)));
        // the rules' NORMAL_UPDATED mode asks for a flexible update with request code 530
        assertEquals(530, com.google.android.play.core.appupdate.AppUpdateManager.lastRequestCode);
        assertEquals(0, com.google.android.play.core.appupdate.AppUpdateManager.lastUpdateType);
    }

    @Test
    public void rulesAreFetchedAtMostHourly() {
        LocalRulesServer.serve("AppGiveRuleJSON", RULES);
        // 3000_000 ms is 50 minutes back, inside the hour, so no rules are fetched and the package
        // stays empty.
        prefs.saveLong("CheckForHomeAppTime", System.currentTimeMillis() - 3000_000L);
        MainScreen.start();
        // A fixed idle instead of await, since the expected outcome is that nothing changes.
        MainScreen.idle(2000);
        assertEquals("", prefs.getString("mPackageNameFinale"));
    }

    @Test
    public void gamePromoShowsAtMostEveryEightHoursAndQuizPhotosNeedIndia() {
        // Closes the hourly gate so that start does not fetch the game resources itself; the
        // loader below does it.
        prefs.saveLong("CheckForHomeAppTime", System.currentTimeMillis());
        MainActivity main = MainScreen.start();
        String title = main.getString(R.string.action_gamezop_game_title);
        LocalRulesServer.serve("GetResourceForGame", GAME);
        // 7 × 3600_000 ms puts the last game dialog seven hours back, inside the eight-hour gate,
        // so no dialog is expected.
        prefs.saveLong("GameZopPopDialog", System.currentTimeMillis() - 7 * 3600_000L);
        GameResourceLoader loader = new GameResourceLoader(main);
        loader.gameZopTurn = true;
        loader.fetchResources();
        MainScreen.await(() -> !prefs.getString("GameZopPhotos_Single_Photo").isEmpty());
        MainScreen.idle(1000);
        assertFalse(MainScreen.shows(main, title));
        // No IN country code is stored yet, so the quiz banner stays empty.
        assertEquals("", prefs.getString("SingleQuizBannerPhoto"));

        // Nine hours back passes the eight-hour gate, and with countryCode IN the quiz photo is
        // stored as well.
        prefs.saveLong("GameZopPopDialog", System.currentTimeMillis() - 9 * 3600_000L);
        prefs.saveString("countryCode", "IN");
        loader.fetchResources();
        MainScreen.await(() -> MainScreen.shows(main, title));
        assertEquals("https://127.0.0.1:9/quiz.png", prefs.getString("SingleQuizBannerPhoto"));

        // with an empty quiz list the game photo is still picked
        prefs.savePrivateString("GameZopPhotos_Single_Photo", "");
        // Removing the only quiz entry leaves an empty BannerPhotos array.
        LocalRulesServer.serve("GetResourceForGame", GAME.replace("\"https://127.0.0.1:9/quiz.png\"", ""));
        loader.fetchResources();
        MainScreen.await(() -> !prefs.getString("GameZopPhotos_Single_Photo").isEmpty());
    }

    /** A rules answer that is not JSON leaves the stored rules as they were. */
    @Test
    public void malformedRulesKeepTheStoredOnes() {
        // A stored package that the non-JSON answer must not overwrite.
        prefs.savePrivateString("mPackageNameFinale", "com.example.notes");
        LocalRulesServer.serve("AppGiveRuleJSON", "<html>busy</html>");
        LocalRulesServer.serve("GetResourceForGame", GAME);
        MainScreen.start();
        // The game answer is valid, giving a point to wait on before the rules are checked.
        MainScreen.await(() -> !prefs.getString("GameZopPhotos_Single_Photo").isEmpty());
        assertEquals("com.example.notes", prefs.getString("mPackageNameFinale"));
    }

    // CountryLookup runs beside the rules fetch at the main screen's start
    @Test
    public void mainScreenStoresTheCountryBesideTheRulesAndIsIndiaFollowsIt() {
        startMainScreenWithCountry("{\"country\":\"Germany\",\"countryCode\":\"DE\"}");
        MainScreen.await(() -> prefs.getString("countryCode").equals("DE"));
        assertEquals("Germany", prefs.getString("country"));
        // isIndia is static and follows the stored code, so DE leaves it false.
        assertFalse(AppPreferences.isIndia);

        // The extra status field does not stop the country from being read.
        startMainScreenWithCountry("{\"status\":\"success\",\"country\":\"India\",\"countryCode\":\"IN\"}");
        MainScreen.await(() -> AppPreferences.isIndia);
        assertEquals("India", prefs.getString("country"));

        // an answer that is not JSON leaves no country stored, so isIndia drops
        startMainScreenWithCountry("<html>too many requests</html>");
        // The stored code is cleared rather than kept from the India answer before it.
        MainScreen.await(() -> prefs.getString("countryCode").isEmpty());
        assertEquals("", prefs.getString("country"));
        assertFalse(AppPreferences.isIndia);
    }

    // the hourly gate is opened, so the main screen's start looks the country up again
    private void startMainScreenWithCountry(String answer) {
        LocalRulesServer.serve("country", answer);
        prefs.saveLong("CheckForHomeAppTime", 0);
        MainScreen.start();
    }
}
