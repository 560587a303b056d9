/*
 * Checks PromoBanner, the double back press own-app offer and SocialBannerPopup on a started
 * MainActivity. setUp stamps CheckForHomeAppTime and SocialBannerTime with the current time, and
 * tests move these stamps back to open a gate. Outcomes are read from the activity's started
 * intents through next, from what MainScreen.shows finds on screen and from flags saved in
 * AppPreferences. readable renders a banner card into a bitmap to check that its title and
 * subtitle stand out.
 */
package app.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.TextView;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.AutoLoginPackage.AutoLogin;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.FacebookUrlHandler;
import com.DaldaNex.V.X.MiniSocial.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.ads.MainScreen;
import app.navigation.AppPreferences;
import app.ui.banner.PromoBanner;

@RunWith(RobolectricTestRunner.class)
public class PromoPopupTest {
    private final AppPreferences prefs = MainScreen.prefs();

    @Before
    public void setUp() {
        MainScreen.reset();
        // no rules fetch, rate prompt or social banner at start unless a test wants them
        prefs.saveLong("CheckForHomeAppTime", System.currentTimeMillis());
        prefs.saveLong("SocialBannerTime", System.currentTimeMillis());
    }

    private static String next(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Gives a data Uri as its string, else the target class name and the
        // FacebookUrlHandler_URL extra joined by a space, or null when nothing was started; an
        // intent with neither data nor component would throw here.
        return intent == null ? null : intent.getData() != null ? intent.getData().toString()
                : intent.getComponent().getClassName() + " " + intent.getStringExtra("FacebookUrlHandler_URL");
    }

    /** Whether the text's drawn pixels stand out from the card behind it (white on white would not). */
    private static boolean readable(TextView text, android.view.View card) {
        // Empty text draws nothing, so it counts as readable.
        if (text.getText().length() == 0) return true;
        Bitmap shot = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        // The test using this runs in native graphics mode, so the bitmap holds real drawn pixels.
        card.draw(new Canvas(shot));
        Rect area = new Rect();
        text.getDrawingRect(area);
        ((android.view.ViewGroup) card).offsetDescendantRectToMyCoords(text, area);
        for (int y = area.top; y < area.bottom; y++) {
            for (int x = area.left; x < area.right; x++) {
                // Compares each pixel with the area's top-left one, and any difference counts as
                // drawn text.
                if (shot.getPixel(x, y) != shot.getPixel(area.left, area.top)) return true;
            }
        }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachBannerTypesButtonOpensItsTargetAndRemembersTheClick() {
        MainActivity main = MainScreen.start();
        prefs.saveString("mPackageNameFinale", "com.example.notes");
        // Each row holds the banner type, the preference expected to read "true" after the click
        // (null for none) and text the opened target must contain.
        String[][] cases = {
                {"QuizEureka", null, main.getString(R.string.action_quiz_eureka_url)},
                {"GameZop", null, main.getString(R.string.action_gamezop_game_url)},
                {"HomeSponsoredApps", "mPackageNameFinaleClicked", "market://details?id=com.example.notes"},
                {"SocialBannerFacebook", "SocialBannerFacebook", FacebookUrlHandler.class.getName() + " https://touch.facebook.com/MiniSocialApp"},
                {"SocialBannerInstagram", "SocialBannerInstagram", "minisocialapp"},
                {"SocialBannerTwitter", "SocialBannerTwitter", "https://twitter.com/minisocialapp"},
                {"SocialBannerTelegram", "SocialBannerTelegram", "https://t.me/minisocialapp"},
                {"SocialBannerYouTube", "SocialBannerYouTube", "MiniSocialApp"}};
        for (String[] c : cases) {
            PromoBanner banner = new PromoBanner(main);
            banner.show(c[0], false);
            MainScreen.await(() -> banner.popup != null && banner.popup.isShowing());
            MainScreen.idle(500);
            // Fails with the type name if either line blends into the card.
            assertTrue(c[0], readable(banner.titleView, banner.container) && readable(banner.subtitleView, banner.container));
            banner.actionButton.performClick();
            MainScreen.idle(1000);
            // the target's browser is looked up on a background thread
            MainScreen.await(() -> shadowOf(main).peekNextStartedActivity() != null);
            // dismissed (DialogPlus removes its view once its out-animation has been drawn)
            assertFalse(c[0], banner.shownOnce);
            String opened = next(main);
            assertTrue(c[0] + ": " + opened, opened != null && opened.contains(c[2]));
            // Quiz and game banners record no flag, while the others save the click under the
            // listed key.
            if (c[1] != null) assertEquals(c[0], "true", prefs.getString(c[1]));
        }
        PromoBanner banner = new PromoBanner(main);
        // Passing true here, then closing instead of pressing the action button, hides the banner
        // and starts nothing.
        banner.show("GameZop", true);
        MainScreen.await(() -> banner.popup != null && banner.popup.isShowing());
        banner.closeButton.performClick();
        MainScreen.idle(1000);
        assertFalse(banner.shownOnce);
        assertEquals(null, next(main));
    }

    @Test
    public void doubleBackPressOffersTheUninstalledOwnAppAtMostEveryTwoHoursElseOpensAutoLogin() {
        prefs.saveString("mPackageNameFinale", "com.example.notes");
        prefs.saveString("mTitleNameFinale", "Notes");
        MainActivity main = MainScreen.start();
        MainScreen.idle(500);
        main.onBackPressed();
        main.onBackPressed();
        // The package is not installed in the test environment, so two presses bring up the offer
        // titled with the saved name.
        MainScreen.await(() -> MainScreen.shows(main, "Ad - Notes"));
        // The offer time is saved, which starts the two-hour gate.
        assertTrue(prefs.getLong("PromoteOwnAppTime") > 0);

        main.onBackPressed();
        main.onBackPressed();
        MainScreen.idle(500);
        main.onBackPressed();
        main.onBackPressed();
        // Inside the two-hour gate the offer is not repeated, so this double press starts
        // AutoLogin.
        assertEquals(AutoLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startupShowsTheFirstSocialBannerNotYetFollowedEverySixHoursOnceUsageReachesSeven() {
        // Seven hours back passes the six-hour gate, a RateAppUsage of 7 meets the usage floor,
        // and Facebook is already followed, so Instagram comes first.
        prefs.saveLong("SocialBannerTime", System.currentTimeMillis() - 7 * 3600_000L);
        prefs.saveString("SocialBannerFacebook", "true");
        prefs.saveLong("RateAppUsage", 7);
        MainActivity main = MainScreen.start();
        MainScreen.await(() -> MainScreen.shows(main, main.getString(R.string.action_popup_instagram_title)));
        // The banner time is stamped again, within the last minute.
        assertTrue(prefs.getLong("SocialBannerTime") > System.currentTimeMillis() - 60_000L);

        // With every network followed, no banner is left to show.
        for (String network : new String[]{"Instagram", "Twitter", "Telegram", "YouTube"}) prefs.saveString("SocialBanner" + network, "true");
        prefs.saveLong("SocialBannerTime", 0);
        new SocialBannerPopup(main).showSocialBanner();
        assertEquals("false", prefs.getString("SocialBannerDone"));
        prefs.saveLong("SocialBannerTime", 0);
        new SocialBannerPopup(main).showSocialBanner();
        // After the first call SocialBannerDone reads "false", and the second call leaves
        // SocialBannerTime at 0, so no time is stamped when nothing is shown.
        assertEquals(0, prefs.getLong("SocialBannerTime"));
    }
}
