/*
 * Robolectric tests of SearchActivity, started with the Search_Url extra the way the main screen's
 * search button sends it. The tests call its WebView client's callbacks by hand and then read the
 * intents it starts. A visit to the search form must make it load the search-box anchor, and a
 * result page must reach the link viewer exactly once, with one step back. Long presses must go to
 * the photo viewer or the link viewer, depending on the hit-test result. The two viewers' static
 * open flags are cleared before each test, so a flag left set by an earlier test cannot change
 * what this one starts.
 */
package com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal;

import static com.DaldaNex.V.X.MiniSocial.LinkScreensKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.DaldaNex.V.X.MiniSocial.Utility.Personalization.ImageHelper.MiniPhotoViewer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void reset() {
        FacebookUrlHandler.started = false;
        MiniPhotoViewer.isForeground = false;
    }

    private static SearchActivity open() {
        // As the main screen's search button sends it
        return start(SearchActivity.class, new Intent().putExtra("Search_Url", "https://touch.facebook.com/bookmarks"));
    }

    /** The search page opens its search box; a result opens once in the link viewer and the page steps back. */
    @Test
    public void searchOpensResultInLinkViewerOnce() {
        SearchActivity a = open();
        assertEquals("https://touch.facebook.com/bookmarks", lastUrl(a.webView));
        // Reporting the visit to the ?soft=search URL should make the activity load a URL carrying
        // the #search_jewel anchor; the check looks only for that anchor.
        client(a.webView).doUpdateVisitedHistory(a.webView, "https://touch.facebook.com/bookmarks?soft=search", false);
        assertTrue(lastUrl(a.webView).contains("#search_jewel"));

        // The shadow WebView reports no back history by default; turning it on lets the activity
        // step back, and the end of the test counts those steps.
        shadowOf(a.webView).setCanGoBack(true);
        String result = "https://touch.facebook.com/profile.php?id=4";
        // The result goes through the three callbacks in the order a real load fires them, so
        // whichever one forwards the URL is exercised.
        client(a.webView).onPageStarted(a.webView, result, null);
        client(a.webView).doUpdateVisitedHistory(a.webView, result, false);
        client(a.webView).onPageFinished(a.webView, result);
        settle(300);
        Intent viewer = next(a);
        assertEquals(result, viewer.getStringExtra("FacebookUrlHandler_URL"));
        // A second started intent would mean more than one callback forwarded the same result.
        assertNull(next(a));
        assertEquals(1, shadowOf(a.webView).getGoBackInvocations());
    }

    /** Long-pressing an image link opens the photo viewer; a page link opens the link viewer. */
    @Test
    public void longPressOpensPhotoOrLink() {
        SearchActivity a = open();
        String photo = "https://scontent.xx.fbcdn.net/v/p.jpg";
        // The hit-test result decides which branch the context-menu handler takes; with this one
        // the image URL must arrive in the NormalPhoto extra.
        shadowOf(a.webView).setHitTestResult(ShadowWebView.createHitTestResult(8, photo));
        a.onCreateContextMenu(null, a.webView, null);   // what a long press calls
        assertEquals(photo, next(a).getStringExtra("NormalPhoto"));

        String page = "https://touch.facebook.com/groups/7";
        // A hit-test result of the other type, carrying a page URL, must go to the link viewer
        // instead.
        shadowOf(a.webView).setHitTestResult(ShadowWebView.createHitTestResult(7, page));
        a.onCreateContextMenu(null, a.webView, null);   // what a long press calls
        assertEquals(page, next(a).getStringExtra("FacebookUrlHandler_URL"));
    }
}
