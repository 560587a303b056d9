/*
 * Tests the tab fragment's web clients inside a launched MainActivity: URL routing, the long-press
 * menu, file-chooser and location prompts, pull-to-refresh, connect errors and the composer page.
 * Each test starts from a fresh online, signed-in launch, takes a tab's WebView and calls its
 * shadowed clients directly. Results are read from the activity's started-intent queue; next pops
 * one intent and checks its target class, while peek waits without consuming one.
 */
package com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.DaldaNex.V.X.MiniSocial.LocalNet;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainScreen;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.FacebookUrlHandler;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.MessageOneActivity;
import com.DaldaNex.V.X.MiniSocial.Utility.Helper.inAppBrowser.ExternalLinks;
import com.DaldaNex.V.X.MiniSocial.Utility.Personalization.ImageHelper.MiniPhotoViewer;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.InternetProblem.NoInternetConnectionActivity;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.Permissions.PermissionController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import app.navigation.AppPreferences;
import app.ui.pager.MainPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityFragmentTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        LocalNet.online();
        MainScreen.signedIn();
        activity = MainScreen.launch().get();
    }

    private MainActivityFragment tab(int i) {
        return (MainActivityFragment) ((MainPagerAdapter) activity.getViewPager().getAdapter()).getFragment(i);
    }

    /**
     * Pops the next started intent and fails if there is none or if it targets another class.
     * Tests must therefore consume intents in the order they were started.
     */
    private Intent next(Class<?> expected) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void linksAndLongPressRouteToTheirScreens() {
        WebView web = tab(0).getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false means the web view loads this in-site page itself. true means the fragment sent
        // the URL somewhere else.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://touch.facebook.com/groups/1"));

        String thread = "https://touch.facebook.com/messages/read/?tid=7";
        assertTrue(client.shouldOverrideUrlLoading(web, thread));
        assertEquals(thread, next(MessageOneActivity.class).getStringExtra("MessageActivity"));

        // A direct image address opens in the activity's media dialog, which is set after a short
        // posted step.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://scontent.xx.fbcdn.net/p.jpg"));
        MainScreen.idle(300);
        assertEquals("https://scontent.xx.fbcdn.net/p.jpg", activity.videoDialog.mediaUrl);

        // Store, intent: and tel: links go out as system intents and are checked by action or
        // category only, popping one intent each.
        client.shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=a.b");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        client.shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=zxing;package=a.b;end");
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_BROWSABLE));
        client.shouldOverrideUrlLoading(web, "tel:123");
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        client.shouldOverrideUrlLoading(web, "https://media.example.org/cat.gif");
        assertEquals("https://media.example.org/cat.gif", next(MiniPhotoViewer.class).getStringExtra("GifPhoto"));
        // Other off-site links open in ExternalLinks, which is started asynchronously, hence the
        // peek-based wait before next pops it.
        client.shouldOverrideUrlLoading(web, "https://example.org/");
        MainScreen.await(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        assertEquals("https://example.org/", next(ExternalLinks.class).getStringExtra("ExternalLink"));

        // The bookmarks tab routes in-site links to the tabs
        WebView bookmarks = tab(4).getWebView();
        // From the bookmarks tab, an in-site link that matches a tab switches the pager to that
        // tab, here index 2, and returns true.
        assertTrue(shadowOf(bookmarks).getWebViewClient().shouldOverrideUrlLoading(bookmarks, "https://touch.facebook.com/watch/"));
        assertEquals(2, activity.getViewPager().getCurrentItem());

        activity.selectTab(0);
        // An anchor hit-test result drives the long-press menu. The handler is expected to get a
        // URL built from the part after '#', not the anchor's full URL.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE,
                "https://touch.facebook.com/home.php?sk=h_chr#story"));
        web.showContextMenu();
        assertEquals("https://touch.facebook.com/story", next(FacebookUrlHandler.class).getStringExtra("FacebookUrlHandler_URL"));

        // Logging out in the page removes the account and restarts the app at the splash
        assertTrue(client.shouldOverrideUrlLoading(web, "https://touch.facebook.com/logout.php?h=1"));
        MainScreen.await(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        next(ActivityHandler.class);
        assertEquals("", new AppPreferences(activity).getString("C_User"));
    }

    @Test
    public void uploadAndLocationAskForPermissionsFirst() {
        WebView web = tab(0).getWebView();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Does nothing; only its identity matters, since the activity must keep this exact
        // callback.
        android.webkit.ValueCallback<android.net.Uri[]> files = uris -> { };
        // Without the CAMERA and storage permissions, the chooser returns false and requests them.
        // Once they are granted, it returns true and the result handler keeps the callback for the
        // picked files.
        assertFalse(chrome.onShowFileChooser(web, files, null));
        assertEquals("CAMERA", next(PermissionController.class).getStringExtra("CAMERA"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(chrome.onShowFileChooser(web, files, null));
        assertSame(files, activity.getResultHandler().filePathCallback);

        // granted[1] starts true so that a refusal is visible. The site's origin is allowed after
        // the location permission request, and any other origin is answered false.
        boolean[] granted = new boolean[2];
        chrome.onGeolocationPermissionsShowPrompt("https://touch.facebook.com/", (origin, allow, retain) -> granted[0] = allow);
        assertEquals("ACCESS_FINE_LOCATION", next(PermissionController.class).getStringExtra("ACCESS_FINE_LOCATION"));
        granted[1] = true;
        chrome.onGeolocationPermissionsShowPrompt("https://other.example/", (origin, allow, retain) -> granted[1] = allow);
        assertTrue(granted[0]);
        assertFalse(granted[1]);
    }

    @Test
    public void pullToRefreshReloadsOnlineAndOpensNoInternetOffline() {
        MainActivityFragment home = tab(0);
        // The listener is read from SwipeRefreshLayout's private mListener, so onRefresh can run
        // without a swipe gesture.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(home.getRootView().findViewById(com.DaldaNex.V.X.MiniSocial.R.id.swipeRefresh), "mListener");
        refresh.onRefresh();
        MainScreen.await(() -> shadowOf(home.getWebView()).getReloadInvocations() == 1, 5000);

        LocalNet.offline();
        // Offline, a refresh opens NoInternetConnectionActivity instead of calling reload.
        refresh.onRefresh();
        MainScreen.await(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        next(NoInternetConnectionActivity.class);
    }

    /** A connect error is retried once; when it comes again the no-connection screen opens. */
    @Test
    public void repeatedConnectErrorOpensNoInternet() {
        WebView web = tab(0).getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // -6 is WebViewClient.ERROR_CONNECT. The first error gets one reload; the second, at the
        // same URL, does not reload again but opens the no-connection screen.
        client.onReceivedError(web, -6, "", "https://touch.facebook.com/");
        client.onReceivedError(web, -6, "", "https://touch.facebook.com/");
        assertEquals(1, shadowOf(web).getReloadInvocations());
        MainScreen.await(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        next(NoInternetConnectionActivity.class);
    }

    @Test
    public void composerPageDoesNotLeaveTheTabBlank() {
        WebView web = tab(0).getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        String composer = "https://touch.facebook.com/composer/mbasic/?mnt_query&prompt_id=1";
        // While the composer page loads, the web view is hidden. After it finishes, the view must
        // be visible again at full alpha, so a fade-in that stopped early would fail the alpha
        // check.
        client.onPageStarted(web, composer, null);
        MainScreen.idle(500);
        assertEquals(android.view.View.GONE, web.getVisibility());
        client.onPageFinished(web, composer);
        MainScreen.idle(1000);
        assertEquals(android.view.View.VISIBLE, web.getVisibility());
        assertEquals(1f, web.getAlpha(), 0.01f);
    }
}
