/*
 * Robolectric tests that drive MainActivity as a signed-in user, one behaviour per test. Each test
 * saves preferences, launches the screen through MainScreen, then calls web view clients, tabs,
 * menu items or back presses directly. It then checks the loaded URLs, started intents, dialogs,
 * badges, saved preferences and database rows. No real page runs, so page callbacks are called by
 * hand through Robolectric shadows. Work the app does on io threads is observed with
 * MainScreen.await, which idles the main looper until a condition holds or throws when its timeout
 * passes.
 */
package com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;

import com.DaldaNex.V.X.MiniSocial.LocalNet;
import com.DaldaNex.V.X.MiniSocial.PageScripts;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Fragment.MainActivityFragment;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.MessageActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.navigation.AppPreferences;
import app.ui.pager.MainPagerAdapter;
import app.ui.pager.transform.ReverseCubeTransformer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {
    /**
     * Returned by MainScreen.signedIn before every test. Tests write keys here before launching,
     * because the activity reads them at start, and read keys back to check what the activity
     * saved.
     */
    private AppPreferences prefs;

    /**
     * Single background thread used by storedRow, so database reads run off the main thread just
     * as the app's writes do.
     */
    private final java.util.concurrent.ExecutorService io = java.util.concurrent.Executors.newSingleThreadExecutor();

    @Before
    public void signIn() throws Exception {
        // Network state is set before the account is written, so every test starts from the same
        // online, signed-in state and each launch goes past the splash.
        LocalNet.online();
        prefs = MainScreen.signedIn();
    }

    /**
     * Finds the fragment behind pager index i through the adapter. The cast assumes every page is
     * a MainActivityFragment; indices 0 to 4 are the five tabs the first test checks.
     */
    private static MainActivityFragment tab(MainActivity activity, int i) {
        return (MainActivityFragment) ((MainPagerAdapter) activity.getViewPager().getAdapter()).getFragment(i);
    }

    @Test
    public void fiveTabsLoadTheirStartPagesWithTheChosenLayoutAndTransition() {
        // Saved before launch because the activity reads these while it builds its tabs. Per the
        // assertions below, position 1 puts the tab bar at the bottom and animation value 9
        // installs ReverseCubeTransformer.
        prefs.saveString("ToolbarCollapseKey", "false");
        prefs.saveInt("TabLayoutPositionKey", 1);
        prefs.saveInt("ViewPagerAnimationKey", 9);
        prefs.saveString("TopFeedKey", "true");
        MainActivity activity = MainScreen.launch().get();
        // Expected start page for each tab, in pager order. With TopFeedKey true, the home tab is
        // expected to load a different feed from the one the default start loads in
        // recreatedScreenRestoresItsTabs.
        String[] urls = {"https://touch.facebook.com/home.php?sk=h_nor", "https://touch.facebook.com/friends/center/requests/",
                "https://touch.facebook.com/watch/", "https://touch.facebook.com/notifications.php", "https://touch.facebook.com/bookmarks"};
        for (int i = 0; i < 5; i++) {
            // getLastLoadedUrl returns what the shadow recorded from loadUrl, so this checks the
            // requested start page, not a fetched one.
            assertEquals(urls[i], shadowOf(tab(activity, i).getWebView()).getLastLoadedUrl());
        }
        assertEquals(R.id.main_tab_layout_bottom, activity.tabLayout.getId());
        assertEquals(View.VISIBLE, activity.tabLayout.getVisibility());
        assertEquals(5, activity.tabLayout.getTabCount());
        // Read through reflection from the ViewPager's private mPageTransformer field, which has
        // no getter.
        assertTrue(ReflectionHelpers.getField(activity.getViewPager(), "mPageTransformer") instanceof ReverseCubeTransformer);
    }

    /**
     * Bounds in window coordinates, so that views under different parents can be compared with
     * Rect.intersects.
     */
    private static Rect inWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** With either toolbar the bottom tab bar lies inside the window, and the search button does not cover it. */
    @Test
    public void bottomTabBarStaysOnScreenClearOfTheSearchButton() {
        prefs.saveInt("TabLayoutPositionKey", 1);
        // Each collapse setting gets its own launch, because the toolbar layout is fixed at start.
        // The tab bar must have a height above zero and end at or above the decor view's bottom
        // edge.
        for (String collapse : new String[]{"true", "false"}) {
            prefs.saveString("ToolbarCollapseKey", collapse);
            MainActivity activity = MainScreen.launch().get();
            Rect tabs = inWindow(activity.tabLayout);
            assertTrue(collapse + " " + tabs, tabs.height() > 0 && tabs.bottom <= activity.getWindow().getDecorView().getHeight());
            assertFalse(collapse, Rect.intersects(tabs, inWindow(activity.searchButton)));
        }
    }

    @Test
    public void reselectingATabScrollsUpOrReloadsItsStartPage() {
        MainActivity activity = MainScreen.launch().get();
        // Tab 3 is selected first so that the later select counts as a reselect. Loading a story
        // page into it sets up the case where the reselect must return to the start page.
        activity.selectTab(3);
        MainActivityFragment notifications = tab(activity, 3);
        notifications.getWebView().loadUrl("https://touch.facebook.com/story.php?id=1");
        activity.tabLayout.getTabAt(3).select();
        // The reload is posted, so this polls until the last URL is the notifications start page.
        // History is then expected to be cleared, so back does not return to the story.
        MainScreen.await(() -> "https://touch.facebook.com/notifications.php".equals(shadowOf(notifications.getWebView()).getLastLoadedUrl()), 5000);
        assertTrue(shadowOf(notifications.getWebView()).wasClearHistoryCalled());

        // The tab is on its start page now, so a second reselect is expected to scroll to the top
        // instead of reloading. The scroll of 2000 px down is what it must undo.
        notifications.getWebView().scrollTo(0, 2000);
        activity.tabLayout.getTabAt(3).select();
        MainScreen.idle(2000);
        assertEquals(0, notifications.getWebView().getScrollY());
    }

    @Test
    public void toolbarMenuOpensAccountsMessagesAndPanel() {
        MainActivity activity = MainScreen.launch().get();
        // The profile action view opens the account sheet held by urlHandler. The sheet shows
        // later than the click, hence the await on its isShowing.
        activity.profileMenuItem.getActionView().performClick();
        MainScreen.await(() -> activity.urlHandler.bottomSheet != null && activity.urlHandler.bottomSheet.isShowing(), 5000);

        activity.messageMenuItem.getActionView().performClick();
        // getNextStartedActivity pops the recorded queue, so each call consumes one intent.
        Intent messages = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals("https://touch.facebook.com/messages/?more", messages.getStringExtra("MessageActivity"));

        // performIdentifierAction returns true only if the item was handled. The short idle lets
        // the panel dialog show.
        assertTrue(activity.toolbar.getMenu().performIdentifierAction(R.id.menu_panel, 0));
        MainScreen.idle(100);
        assertTrue(activity.lifecycleHelper.panelDialog.isShowing());
    }

    @Test
    public void searchFabOpensSearchAndPhotoFabFollowsThePage() {
        MainActivity activity = MainScreen.launch().get();
        activity.searchButton.performClick();
        // The search intent carries the page to search from as Search_Url; with no navigation
        // since launch, that is the bookmarks start page.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("https://touch.facebook.com/bookmarks", search.getStringExtra("Search_Url"));
        // A long press opens search once: no click follows the long click when the finger lifts
        long down = SystemClock.uptimeMillis();
        // A raw down event at (5, 5) starts the long-press timer. Idling past getLongPressTimeout
        // fires the long click before the up event is sent.
        activity.searchButton.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        MainScreen.idle(ViewConfiguration.getLongPressTimeout() + 200);
        activity.searchButton.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        MainScreen.idle(200);
        // Exactly one SearchActivity start is allowed: the first pop finds it, and the second must
        // find nothing. That fails if lifting the finger also produced a click.
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());

        MainActivityFragment home = tab(activity, 0);
        WebChromeClient page = shadowOf(home.getWebView()).getWebChromeClient();
        // The page reports a single photo through an alert prefixed FacebookSinglePhoto, with the
        // address inside a CSS url("...") value. Once parsed, the photo button is expected to
        // show.
        page.onJsAlert(home.getWebView(), "", "FacebookSinglePhoto: url(\"https://scontent.xx.fbcdn.net/p.jpg\")", MainScreen.jsResult());
        MainScreen.idle(500);
        assertEquals(View.VISIBLE, activity.photoButton.getVisibility());
        // The click hands the parsed address to videoDialog, with the dialog type set to
        // PhotoDialog.
        activity.photoButton.performClick();
        MainScreen.idle(500);
        assertEquals("https://scontent.xx.fbcdn.net/p.jpg", activity.videoDialog.mediaUrl);
        assertEquals("PhotoDialog", activity.videoDialog.dialogType);
    }

    /**
     * A finished page load in the home tab is what makes the activity set up its badge web view.
     * The wait ends once that view has a chrome client, so callers can drive its alerts right
     * away.
     */
    private static void startTicker(MainActivity activity) {
        MainActivityFragment home = tab(activity, 0);
        shadowOf(home.getWebView()).getWebViewClient().onPageFinished(home.getWebView(), "https://touch.facebook.com/home.php?sk=h_chr");
        MainScreen.await(() -> shadowOf(activity.badgeWebView).getWebChromeClient() != null, 5000);
    }

    @Test
    public void tickerAlertsSetTabAndMessageBadges() {
        MainActivity activity = MainScreen.launch().get();
        startTicker(activity);
        assertEquals("https://m.facebook.com/home.php", shadowOf(activity.badgeWebView).getLastLoadedUrl());
        WebChromeClient ticker = shadowOf(activity.badgeWebView).getWebChromeClient();
        // Counts arrive as alert text of the form 'Name: number'. NotificationBadge maps to the
        // tab at index 3, and MessageBadge maps to the toolbar's message badge view.
        ticker.onJsAlert(activity.badgeWebView, "", "NotificationBadge: 4", MainScreen.jsResult());
        ticker.onJsAlert(activity.badgeWebView, "", "MessageBadge: 2", MainScreen.jsResult());
        MainScreen.idle(500);
        assertEquals(4, activity.tabLayout.getTabAt(3).getBadge().getNumber());
        assertEquals("2", activity.messageBadgeView.getText().toString());
        assertEquals(View.VISIBLE, activity.messageBadgeView.getVisibility());
        // A refresh of the menu keeps the count shown
        activity.invalidateOptionsMenu();
        MainScreen.idle(100);
        assertEquals(View.VISIBLE, activity.messageBadgeView.getVisibility());

        // A zero count removes the tab badge instead of showing 0, so getBadge returns null. No
        // idle is needed, because this runs synchronously.
        ticker.onJsAlert(activity.badgeWebView, "", "NotificationBadge: 0", MainScreen.jsResult());
        assertNull(activity.tabLayout.getTabAt(3).getBadge());
    }

    @Test
    public void tickerCountWithoutDigitsDoesNotCrash() {
        MainActivity activity = MainScreen.launch().get();
        startTicker(activity);
        // A count with no digits must not throw while it is parsed. The friends tab at index 1
        // still gets a badge object.
        shadowOf(activity.badgeWebView).getWebChromeClient()
                .onJsAlert(activity.badgeWebView, "", "FriendBadge: New", MainScreen.jsResult());
        assertNotNull(activity.tabLayout.getTabAt(1).getBadge());
    }

    @Test
    public void backClosesDrawerThenStepsHistoryThenFirstTabThenDoublePressOpensAutoLogin() {
        MainActivity activity = MainScreen.launch().get();
        // Passing false opens the drawer without animation, so the first back press finds it
        // already open.
        activity.stateManager.getDrawer().getDrawerLayout().openDrawer(activity.stateManager.getDrawer().getSlider(), false);
        assertTrue(activity.stateManager.getDrawer().isDrawerOpen());
        activity.onBackPressed();
        MainScreen.idle(1000);
        // A frame lets the drawer's closing slide settle
        activity.stateManager.getDrawer().getDrawerLayout().computeScroll();
        MainScreen.idle(100);
        assertFalse(activity.stateManager.getDrawer().isDrawerOpen());

        activity.selectTab(2);
        // From any tab other than the first, back returns to tab 0 instead of leaving or stepping
        // history.
        activity.onBackPressed();
        assertEquals(0, activity.getViewPager().getCurrentItem());

        MainActivityFragment home = tab(activity, 0);
        // Recording a visit and setting canGoBack make the home web view appear to have history.
        // Back must then call goBack exactly once.
        shadowOf(home.getWebView()).getWebViewClient().doUpdateVisitedHistory(home.getWebView(), "https://touch.facebook.com/story.php?id=1", false);
        shadowOf(home.getWebView()).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(home.getWebView()).getGoBackInvocations());

        shadowOf(home.getWebView()).setCanGoBack(false);
        // With no history left, the first press starts nothing. A second press, the double press,
        // starts AutoLogin.
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.AutoLoginPackage.AutoLogin.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void accountCaptureStoresCookieUserAndScrapedProfile() throws Exception {
        // Needed because the app reads cookies with a URL ending in '/'.
        useDeviceCookieStore();
        MainActivity activity = MainScreen.launch().get();
        String picture = "<img class='profpic' src='https://scontent.xx.fbcdn.net/a.jpg'>";
        // The HTML holds a name heading, a profpic image and a cover div whose background-image
        // url names the cover. scanProfile delivers it to the page scripts as alerts.
        scanProfile(activity, "<h3>Jane Roe</h3>" + picture + "<div class='coverPhoto' style=\"background-image: url('https://scontent.xx.fbcdn.net/c.jpg')\"></div>");
        // The stored user id comes from the c_user cookie of the web view, not from the account
        // signed in before.
        assertEquals("100002", prefs.getString("C_User"));
        // Once stored, the toolbar avatar loads the scraped picture
        MainScreen.await(() -> activity.loadedProfileUrl.equals("https://scontent.xx.fbcdn.net/a.jpg"), 5000);
        assertEquals("Jane Roe", prefs.getString("ClientName"));
        assertEquals("https://scontent.xx.fbcdn.net/a.jpg", prefs.getString("ClientImgSrc"));
        assertEquals("https://scontent.xx.fbcdn.net/c.jpg", prefs.getString("ClientCoverSrc"));
        // The row is written on an io thread
        app.db.entity.CachedItem[] row = new app.db.entity.CachedItem[1];
        MainScreen.await(() -> (row[0] = storedRow(activity, "100002")) != null && row[0].getTitle() != null, 5000);
        assertEquals("Jane Roe", row[0].getTitle());
        // The new account's row holds the web view's cookie, not the one of the account signed in before
        String cookie = android.webkit.CookieManager.getInstance().getCookie("https://.facebook.com/");
        assertTrue(cookie.contains("c_user=100002"));
        assertEquals(cookie, prefs.getString("UserCookie"));
        assertEquals(cookie, row[0].getInfo());

        // At the next start the profile shows no cover: the stored one stays
        MainActivity next = MainScreen.launch().get();
        scanProfile(next, "<h3>Jane Roe</h3>" + picture);
        MainScreen.await(() -> next.scrapedFlag, 5000);
        assertEquals("https://scontent.xx.fbcdn.net/c.jpg", prefs.getString("ClientCoverSrc"));
    }

    /** When the site signs in another stored account, the fresh cookie goes to that account's row, not to the one signed in before. */
    @Test
    public void storedAccountSignedInByTheSiteGetsItsOwnCookie() throws Exception {
        useDeviceCookieStore();
        MainActivity activity = MainScreen.launch().get();
        // Two stored accounts: 100001, signed in, and 100002, which has a cookie the site will
        // replace.
        activity.database.insertUser("100001", "Ann", "", "", "c_user=100001; xs=9;");
        activity.database.insertUser("100002", "Bo", "", "", "c_user=100002; old=1;");
        // Inserts finish off the main thread, so the test waits until 100002's row can be read.
        MainScreen.await(() -> storedRow(activity, "100002") != null, 5000);
        scanProfile(activity, "<h3>Bo</h3>");
        // Waits until 100002's stored cookie changes, then checks that 100001's cookie was left
        // untouched.
        MainScreen.await(() -> !"c_user=100002; old=1;".equals(storedRow(activity, "100002").getInfo()), 5000);
        assertEquals("c_user=100001; xs=9;", storedRow(activity, "100001").getInfo());
    }

    /**
     * Robolectric's cookie store matches no host for the "https://.facebook.com/" the app asks
     * with (the trailing '/' stays in the host); a device's store does.
     */
    private static void useDeviceCookieStore() {
        // Replaces the cookie manager that the shadow hands out with one that strips a single
        // trailing '/' before each lookup, so a URL ending in '/' is looked up without it.
        ReflectionHelpers.setStaticField(org.robolectric.shadows.ShadowCookieManager.class, "cookieManager", new android.webkit.RoboCookieManager() {
            @Override
            public String getCookie(String url) {
                return super.getCookie(url.replaceAll("/$", ""));
            }
        });
    }

    /** The account's row as the database holds it, read on an io thread, where the app writes it. */
    private app.db.entity.CachedItem storedRow(MainActivity activity, String id) {
        try {
            // Blocks until the io thread returns the row, or null if there is no row for that id.
            // Any failure or interrupt becomes an AssertionError, so the test fails at this point.
            return io.submit(() -> activity.database.userDao.getUser(id)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The ticker's cookie check opens the account's profile in the background view, whose profile script the page answers. */
    private static void scanProfile(MainActivity activity, String profileHtml) throws Exception {
        // The site signed in another account in the web view
        android.webkit.CookieManager.getInstance().setCookie("https://.facebook.com/", "c_user=100002; domain=.facebook.com; path=/");
        // Together with the c_user cookie above, this makes the web view's account 100002, which
        // differs from the signed-in 100001. That difference is what leads the cookie check to
        // open 100002's profile.
        android.webkit.CookieManager.getInstance().setCookie("https://.facebook.com/", "fr=5; domain=.facebook.com; path=/");
        startTicker(activity);
        // A finished load in the badge view runs the cookie check, which loads the profile into
        // backgroundWebView.
        shadowOf(activity.badgeWebView).getWebViewClient().onPageFinished(activity.badgeWebView, "https://m.facebook.com/home.php");
        MainScreen.await(() -> shadowOf(activity.backgroundWebView).getWebChromeClient() != null, 5000);
        assertEquals("https://m.facebook.com/100002", shadowOf(activity.backgroundWebView).getLastLoadedUrl());
        shadowOf(activity.backgroundWebView).getWebViewClient().onPageFinished(activity.backgroundWebView, "https://m.facebook.com/100002");
        WebChromeClient profile = shadowOf(activity.backgroundWebView).getWebChromeClient();
        // PageScripts.alerts returns the messages the profile script would raise for this HTML.
        // They are delivered to the background view's chrome client in order.
        for (String message : PageScripts.alerts("https://m.facebook.com/100002", profileHtml, shadowOf(activity.backgroundWebView).getLastLoadedUrl())) {
            profile.onJsAlert(activity.backgroundWebView, "", message, MainScreen.jsResult());
        }
    }

    @Test
    public void leavingTheAppSchedulesNotificationAndMessageSync() throws Exception {
        // Both sync switches are turned on with an interval of 30. The providers are started
        // before launch, so WorkManager and the process lifecycle exist when the app goes to the
        // background.
        prefs.saveString("NotificationKey", "true");
        prefs.saveString("MessagesKey", "true");
        prefs.saveInt("NotificationInterval", 30);
        MainScreen.startProviders();
        // Pausing and then stopping the only activity is what sends the process to the background.
        MainScreen.launch().pause().stop();
        MainScreen.idle(1500);
        androidx.work.WorkManager work = androidx.work.WorkManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // Exactly one WorkInfo per unique name shows that each job was enqueued once, not twice.
        assertEquals(1, work.getWorkInfosForUniqueWork("NotificationSyncJob").get().size());
        assertEquals(1, work.getWorkInfosForUniqueWork("MessageSyncJob").get().size());
    }

    @Test
    public void startShowsPinLockIntermediateDialogChangelogAndKeepsGoldFingerOff() {
        prefs.saveString("SecurityKey", "true");
        prefs.saveString("mIntermediateFinale", "true");
        prefs.saveLong("RateAppUsage", 7);
        // A rationale of true for READ_EXTERNAL_STORAGE is expected to make the start open
        // PermissionController.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE, true);
        MainActivity activity = MainScreen.launch().get();
        java.util.List<String> started = new java.util.ArrayList<>();
        // Drains every started intent into short class names with sorted extra keys, so the checks
        // do not depend on start order.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(i.getComponent().getShortClassName() + " " + new java.util.TreeSet<>(i.getExtras().keySet()));
        }
        assertTrue(started.toString(), started.contains(".Extras.PinLockLibrary.PinActivity [InputIncome]"));
        assertTrue(started.toString(), started.contains(".Utility.Tools.Permissions.PermissionController [DEFAULT_PERMISSION]"));
        String intermediate = activity.getString(R.string.intermediate_message);
        // Passes if any dialog that is showing has a message view holding the intermediate text.
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(android.R.id.message) != null
                && intermediate.equals(((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString())));
        MainScreen.idle(1500);
        // After the idle, the home-app check time and the changelog's version number have both
        // been saved.
        assertTrue(prefs.getLong("CheckForHomeAppTime") > 0);
        assertTrue(activity.getSharedPreferences("myapp", 0).getInt("version_number", 0) > 0);
        // With the remote flags left unset, neither webSwitch nor bom_helper is started.
        assertFalse(activity.webSwitch.started);
        assertFalse(activity.bom_helper.started);
    }

    @Test
    public void goldFingerStartsOnlyWhenTheRemoteFlagsSayTrue() {
        prefs.saveLong("RateAppUsage", 7);
        // Both flags are written as private strings set to true, and only then do both helpers
        // start.
        prefs.savePrivateString("mSiteCheckFinale", "true");
        prefs.savePrivateString("mRedirectCheckFinale", "true");
        MainActivity activity = MainScreen.launch().get();
        assertTrue(activity.webSwitch.started);
        assertTrue(activity.bom_helper.started);
    }

    @Test
    public void recreatedScreenRestoresItsTabs() {
        // recreate tears the activity down and rebuilds it with its saved state. The home tab then
        // loads the default feed page.
        MainActivity activity = MainScreen.launch().recreate().get();
        MainScreen.idle(500);
        assertEquals("https://touch.facebook.com/home.php?sk=h_chr", shadowOf(tab(activity, 0).getWebView()).getLastLoadedUrl());
    }
}
