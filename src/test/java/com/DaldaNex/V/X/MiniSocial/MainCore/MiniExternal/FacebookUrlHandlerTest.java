/*
 * Tests the viewer activity under Robolectric by feeding it a URL through an extra or a VIEW
 * intent and then calling its page callbacks directly, with no real page behind them. Each test
 * checks what follows: the URL the WebView loaded, the activity the viewer started next, and
 * whether the viewer finished. open() builds each viewer through the kit's start(). The kit's
 * client(), chrome() and lastUrl() read the WebView's clients and its last loaded URL. reset()
 * clears the static flags that screens share, so no earlier test's state changes how links are
 * routed.
 */
package com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal;

import static com.DaldaNex.V.X.MiniSocial.LinkScreensKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.DaldaNex.V.X.MiniSocial.LocalNet;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.Helper.inAppBrowser.ExternalLinks;
import com.DaldaNex.V.X.MiniSocial.Utility.Personalization.ImageHelper.MiniPhotoViewer;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.InternetProblem.NoInternetConnectionActivity;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.Permissions.PermissionController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookUrlHandlerTest {
    /**
     * Image URL sent inside the photo alert; the option sheet must keep exactly this string as its
     * mediaUrl.
     */
    private static final String PHOTO = "https://scontent.xx.fbcdn.net/v/p.jpg";

    @Before
    public void reset() {
        // These flags are static and outlive each activity, so without this reset one test's
        // foreground or bubble state would carry into the next test in the same JVM.
        FacebookUrlHandler.started = false;
        PermissionController.isChatHeadBubbleAvailable = false;
        MiniPhotoViewer.isForeground = false;
        NoInternetConnectionActivity.isForeground = false;
        ExternalLinks.isActive = false;
    }

    /**
     * The extra's name picks the entry path: "FacebookUrlHandler_URL" loads with the full style,
     * "FacebookUrlHandler_URL_Without_Style" with the light style, and
     * "FacebookUrlHandler_External_URL" passes the link on and finishes.
     */
    private static FacebookUrlHandler open(String extra, String url) {
        return start(FacebookUrlHandler.class, new Intent().putExtra(extra, url));
    }

    private static boolean alert(FacebookUrlHandler a, String message) {
        // Calls the chrome client's alert hook as a page script would, reporting the viewer's
        // currentUrl as the page; the JsResult receiver ignores the answer, and the return value
        // says whether the client handled the alert.
        return chrome(a.webView).onJsAlert(a.webView, a.currentUrl, message, new JsResult(r -> { }));
    }

    /** A link from the feed opens on the touch site, styled when the page starts, titled when it ends. */
    @Test
    public void opensLinkStyledWithPageTitle() {
        FacebookUrlHandler a = open("FacebookUrlHandler_URL", "https://www.facebook.com/groups/7");
        String url = "https://touch.facebook.com/groups/7";
        assertEquals(url, lastUrl(a.webView));
        // Starting the page makes the viewer load a script URL, so the last loaded URL becomes the
        // style script with addStyleString instead of the page.
        client(a.webView).onPageStarted(a.webView, url, null);
        assertTrue(lastUrl(a.webView).contains("addStyleString"));
        // Subclass that fixes the title the finished page reports; onPageFinished is expected to
        // copy it into the toolbar.
        WebView page = new WebView(a) {
            @Override
            public String getTitle() {
                return "Group seven";
            }
        };
        client(a.webView).onPageFinished(page, url);
        assertEquals("Group seven", a.toolbar.getTitle().toString());
    }

    /** The other entries: light style, an outside link handed to the browser, a VIEW intent without extras. */
    @Test
    public void otherEntriesLightStyleBrowserAndViewIntent() {
        // The m. host is rewritten to touch as well, and the light style's script is recognised by
        // its "#MBackNavBar" selector.
        FacebookUrlHandler light = open("FacebookUrlHandler_URL_Without_Style", "https://m.facebook.com/help");
        client(light.webView).onPageStarted(light.webView, "https://touch.facebook.com/help", null);
        assertTrue(lastUrl(light.webView).contains("#MBackNavBar"));

        // An outside link never loads here: the viewer finishes at once and starts the in-app
        // browser with the URL in "ExternalLink".
        FacebookUrlHandler external = open("FacebookUrlHandler_External_URL", "https://example.org/a");
        assertTrue(external.isFinishing());
        Intent browser = next(external);
        assertEquals(ExternalLinks.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://example.org/a", browser.getStringExtra("ExternalLink"));

        // With no extra at all, the URL comes from the intent's data and still has its host
        // rewritten to touch.
        FacebookUrlHandler view = start(FacebookUrlHandler.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/events/3")));
        assertEquals("https://touch.facebook.com/events/3", lastUrl(view.webView));
    }

    /** Pull to refresh: online reloads the page, offline opens the no-internet screen. */
    @Test
    public void swipeRefreshChecksConnection() throws Exception {
        // The refresh result shows only after delayed work runs, so each step settles the clock
        // before checking.
        LocalNet.online();
        FacebookUrlHandler a = open("FacebookUrlHandler_URL", "https://touch.facebook.com/groups/7");
        a.onRefreshRequested();
        settle(1000);
        assertEquals(1, shadowOf(a.webView).getReloadInvocations());
        // Online, the reload is the only effect; no other screen starts.
        assertNull(next(a));

        // The same viewer offline starts the no-internet screen instead, and needs a longer settle
        // than the online reload.
        LocalNet.offline();
        a.onRefreshRequested();
        settle(1500);
        assertEquals(NoInternetConnectionActivity.class.getName(), next(a).getComponent().getClassName());
    }

    /** Back walks the page history, then closes; a cancel link and the home feed close the viewer. */
    @Test
    public void backAndClosingUrls() {
        FacebookUrlHandler a = open("FacebookUrlHandler_URL", "https://touch.facebook.com/groups/7");
        // With history to return to, back calls goBack once and keeps the viewer open; with none
        // it would close.
        shadowOf(a.webView).setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, shadowOf(a.webView).getGoBackInvocations());
        assertFalse(a.isFinishing());
        // A URL with "cancel_" is consumed (true) and closes the viewer, so a cancelled composer
        // never shows.
        assertTrue(client(a.webView).shouldOverrideUrlLoading(a.webView, "https://touch.facebook.com/composer/?cancel_=1"));
        assertTrue(a.isFinishing());

        FacebookUrlHandler b = open("FacebookUrlHandler_URL", "https://touch.facebook.com/groups/7");
        // Reaching home.php in the history and then finishing that page closes the viewer, sending
        // the user back to the app's own feed.
        client(b.webView).doUpdateVisitedHistory(b.webView, "https://touch.facebook.com/home.php", false);
        client(b.webView).onPageFinished(b.webView, "https://touch.facebook.com/home.php");
        assertTrue(b.isFinishing());

        FacebookUrlHandler c = open("FacebookUrlHandler_URL", "https://touch.facebook.com/groups/7");
        // The thread-list trigger URL closes the viewer and sets refreshNeeded; MessageOneActivity
        // reloads on its next resume when that flag is set.
        MessageOneActivity.refreshNeeded = false;
        client(c.webView).doUpdateVisitedHistory(c.webView, "https://touch.facebook.com/messages/?trigger%3Athread_list_thread", false);
        assertTrue(c.isFinishing());
        assertTrue(MessageOneActivity.refreshNeeded);
    }

    /** A photo alert from the page shows the media button; its tap opens the photo option sheet. */
    @Test
    public void photoAlertShowsFabThatOpensOptionSheet() {
        FacebookUrlHandler a = open("FacebookUrlHandler_URL", "https://touch.facebook.com/photo.php?fbid=1");
        // The alert's text carries the photo URL inside url("…"); the viewer takes the quoted part
        // and shows the media button.
        assertTrue(alert(a, "FacebookSinglePhoto: url(\"" + PHOTO + "\")"));
        assertEquals(View.VISIBLE, a.fab.getVisibility());
        a.fab.performClick();
        settle(800);
        // After the tap settles, the sheet is of type "PhotoDialog", is showing, and holds the URL
        // taken from the alert.
        assertEquals("PhotoDialog", a.optionDialog.dialogType);
        assertEquals(PHOTO, a.optionDialog.mediaUrl);
        assertTrue(a.optionDialog.bottomSheet.isShowing());
    }

    /** Links leaving the site: store, intent://, tel:, a GIF to the photo viewer, other hosts to the browser. */
    @Test
    public void routesOutsideLinks() {
        FacebookUrlHandler a = open("FacebookUrlHandler_URL", "https://touch.facebook.com/groups/7");
        String[] links = {"https://play.google.com/store/apps/details?id=x", "market://details?id=x",
                "intent://scan/#Intent;scheme=zxing;package=com.example.scan;end", "tel:123",
                "https://media.example.org/cat.gif", "https://example.org/page"};
        // Every link is consumed, so none of them loads inside the viewer; each start goes to
        // another screen or app.
        for (String link : links) assertTrue(client(a.webView).shouldOverrideUrlLoading(a.webView, link));
        settle(300);
        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = next(a)) != null; ) started.add(0, i);   // most recent first
        // After the loop's reversal, index i of started belongs to links[i], so the assertions
        // follow the array's order.
        assertEquals(Uri.parse(links[0]), started.get(0).getData());
        assertEquals(Uri.parse(links[1]), started.get(1).getData());
        assertEquals("zxing", started.get(2).getScheme());
        assertTrue(started.get(2).hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(Intent.ACTION_DIAL, started.get(3).getAction());
        assertEquals(links[4], started.get(4).getStringExtra("GifPhoto"));
        assertEquals(links[5], started.get(5).getStringExtra("ExternalLink"));
    }

    /**
     * A page's file input asks for the camera, then for storage, on the permission screen; once the user allows both,
     * the chosen file reaches the page.
     */
    @Test
    public void uploadAsksPermissionsThenDeliversChosenFile() {
        FacebookUrlHandler a = open("FacebookUrlHandler_URL", "https://touch.facebook.com/groups/7");
        List<Uri[]> answers = new ArrayList<>();
        for (String asked : new String[]{"CAMERA", "READ_EXTERNAL_STORAGE"}) {
            // While a permission is missing, the chooser hook returns false and starts the
            // permission screen with an extra whose name and value are the permission. CAMERA
            // comes first, then READ_EXTERNAL_STORAGE.
            assertFalse(chrome(a.webView).onShowFileChooser(a.webView, answers::add, null));
            Intent ask = next(a);
            assertEquals(asked, ask.getStringExtra(asked));
            allow(ask);
        }
        // Both answered, the same hook now returns true and opens the source grid instead.
        assertTrue("the field opens the chooser, not a permission screen", chrome(a.webView).onShowFileChooser(a.webView, answers::add, null));
        settle(300);
        // The grid's first four cells are checked for layout: each label sits below its icon.
        RecyclerView sources = a.findViewById(R.id.grid_recycler_view);
        for (int i = 0; i < 4; i++) {
            // Each label stands on one line under its icon
            View cell = sources.findViewHolderForAdapterPosition(i).itemView;
            TextView label = cell.findViewById(R.id.getTitle);
            assertTrue(label.getText() + "", label.getTop() >= cell.findViewById(R.id.getFab).getBottom() && label.getLineCount() == 1);
        }
        sources.findViewHolderForAdapterPosition(1).itemView.performClick();   // gallery
        settle(1000);
        // Picking the gallery, position 1, starts an ACTION_PICK for a result.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri chosen = Uri.parse("content://media/external/images/media/5");
        // Feeding the result back must reach the page's callback exactly once, with the chosen URI
        // as a one-element array.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{chosen}, answers.get(0));
    }

    /**
     * Opens the permission screen with the page's intent, and answers its request as Android 13 and later do when the
     * user allows: READ_EXTERNAL_STORAGE only reaches an app that targets 32 or lower (Robolectric grants anything).
     */
    private static void allow(Intent ask) {
        // setup() runs the screen's create, start and resume steps, which make it request the
        // permissions named in the intent.
        ActivityController<PermissionController> screen = Robolectric.buildActivity(PermissionController.class, ask).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();
        // Entries left at 0 equal PERMISSION_GRANTED, so only the denied branch needs to write a
        // value.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (!request.requestedPermissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                    || Build.VERSION.SDK_INT < 33 || screen.get().getApplicationInfo().targetSdkVersion < 33) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
            } else {
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        // The screen must close itself once it gets the answer; the teardown below then runs the
        // rest of its lifecycle.
        screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    /** Fields that accept any type, or name none, offer a gallery that takes the pick: two uploads. */
    @Test
    public void anyTypeFieldsPickFromTheGallery() throws Exception {
        // Both permissions are granted up front, so the chooser hook goes straight to the source
        // grid.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A gallery that picks images and videos, and a start that fails as on a device when no app takes the intent
        ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.Pick");
        IntentFilter picks = new IntentFilter(Intent.ACTION_PICK);
        picks.addCategory(Intent.CATEGORY_DEFAULT);
        picks.addDataType("image/*");
        picks.addDataType("video/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, picks);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        FacebookUrlHandler a = open("FacebookUrlHandler_URL", "https://touch.facebook.com/groups/7");
        WebChromeClient.FileChooserParams[] fields = {anyFile("*/*"), null};
        for (int i = 0; i < fields.length; i++) {
            List<Uri[]> answers = new ArrayList<>();
            assertTrue(chrome(a.webView).onShowFileChooser(a.webView, answers::add, fields[i]));
            settle(300);
            RecyclerView sources = a.findViewById(R.id.grid_recycler_view);
            sources.findViewHolderForAdapterPosition(1).itemView.performClick();   // gallery
            settle(1000);
            ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
            // A recorded pick proves the start resolved against the gallery instead of throwing.
            assertNotNull("the gallery takes upload " + i, pick);
            Uri chosen = Uri.parse("content://media/external/video/media/" + i);
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
            assertEquals(1, answers.size());
            assertArrayEquals(new Uri[]{chosen}, answers.get(0));
        }
    }

    /** A page's file field accepting these types. */
    private static WebChromeClient.FileChooserParams anyFile(String... acceptTypes) {
        // Stub parameters: a single file (MODE_OPEN), no capture, no title or filename hint, and
        // no ready-made intent.
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return acceptTypes;
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };
    }

    /** A page asking for the location is refused and opens the permission screen for it. */
    @Test
    public void geolocationAsksLocationPermission() {
        FacebookUrlHandler a = open("FacebookUrlHandler_URL", "https://touch.facebook.com/groups/7");
        List<Boolean> allowed = new ArrayList<>();
        // The prompt is answered at once with allow false, and the permission screen opens for
        // ACCESS_FINE_LOCATION.
        chrome(a.webView).onGeolocationPermissionsShowPrompt("https://touch.facebook.com", (o, allow, retain) -> allowed.add(allow));
        Intent ask = next(a);
        assertEquals(PermissionController.class.getName(), ask.getComponent().getClassName());
        assertEquals("ACCESS_FINE_LOCATION", ask.getStringExtra("ACCESS_FINE_LOCATION"));
        assertEquals(List.of(false), allowed);
    }
}
