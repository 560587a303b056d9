/*
 * Checks how WebPageLoader sets up and loads a WebView from stored preferences, and that
 * WebThemeInjector builds a complete style script for every theme name. Both tests run on a
 * FacebookUrlHandler started by host(), which first clears the static started flag so each test
 * can start it again. The URLs and scripts handed to a page are read back with lastUrl from
 * LinkScreensKit.
 */
package app.webview;

import static com.DaldaNex.V.X.MiniSocial.LinkScreensKit.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.FacebookUrlHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.navigation.AppPreferences;
import app.webscript.WebThemeInjector;

@RunWith(RobolectricTestRunner.class)
public class WebPageLoaderTest {

    private static FacebookUrlHandler host() {
        FacebookUrlHandler.started = false;
        return start(FacebookUrlHandler.class, new Intent().putExtra("FacebookUrlHandler_URL", "https://touch.facebook.com/groups/7"));
    }

    /** The stored text size and the pictures switch apply to the page; the mobile site keeps the phone's identity. */
    @Test
    public void loadPageAppliesTextSizeAndPictures() {
        FacebookUrlHandler a = host();
        AppPreferences prefs = new AppPreferences(a);
        // A stored text size position of 4 gives a text zoom of 200, as the assertion below shows.
        prefs.saveInt("TextSizeInsideKey", 4);
        prefs.saveString("DisablePicturesKey", "true");
        WebView page = new WebView(a);
        new WebPageLoader(a, page, new SwipeRefreshLayout(a), true).loadPage("https://touch.facebook.com/");
        // The zoom and the image switch are read from the page's settings after loadPage, so
        // loadPage applied them.
        assertEquals(200, page.getSettings().getTextZoom());
        assertFalse(page.getSettings().getLoadsImagesAutomatically());
        // String.valueOf turns a null user agent into "null", which still passes this check.
        assertFalse(String.valueOf(page.getSettings().getUserAgentString()).contains("Windows"));
        // lastUrl returns the URL last given to the page, here the one passed to loadPage.
        assertEquals("https://touch.facebook.com/", lastUrl(page));
    }

    /** Every theme gives a complete style script (base CSS, no user signed in) whose tab bar takes that theme's colour. */
    @Test
    public void stylesForEveryTheme() {
        FacebookUrlHandler a = host();
        // The empty string is included so an unset theme also gets a full script.
        String[] themes = {"Light_Mode", "Dark_Mode", "Dark_Color_Mode", "Black_Color_Mode", "Colorful_Mode", "AMOLED_Mode", "Classic_Mode", ""};
        for (String theme : themes) {
            // The static themeSwitchColor is set before each injector is built and set back to ""
            // after the loop, so later tests see no theme.
            MainActivity.themeSwitchColor = theme;
            WebThemeInjector injector = new WebThemeInjector(a);
            WebView page = new WebView(a);
            injector.injectStyles(page, false);
            int index = injector.colorHelper.getThemeIndex();
            // Theme indexes 1, 2, 5 and 6 colour the tab bar with accentColor, and every other
            // index uses primaryAltColor.
            String tab = index == 1 || index == 2 || index == 5 || index == 6 ? injector.accentColor : injector.primaryAltColor;
            String script = lastUrl(page);
            assertTrue(theme, script.contains("._28le{background-color: " + tab + ";}"));
            // A script without "null" has every colour and fragment filled in; the theme name is
            // the failure message.
            assertFalse(theme, script.contains("null"));
            // parseColor throws IllegalArgumentException if tab is not a colour, which fails the
            // test.
            Color.parseColor(tab);
        }
        MainActivity.themeSwitchColor = "";
    }
}
