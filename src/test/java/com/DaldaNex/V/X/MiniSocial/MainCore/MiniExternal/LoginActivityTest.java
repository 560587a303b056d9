/*
 * Drives the login screen through first sign-in, adding an account, an account that is already
 * stored, a profile scan that gives up, and pull to refresh. signIn() opens the page through
 * SplashRoute, sets the c_user cookie as the site would, then reports a navigation to home.php.
 * After that navigation the tests expect the account to be taken from the cookie. Accounts are
 * read back from Room off the main thread through onIo(). Preferences are reset with
 * initDefaults() at the start of each test.
 */
package com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.RoboCookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.LocalNet;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.SplashRoute;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.InternetProblem.NoInternetConnectionActivity;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.MultiAcc.RoomDatabase.UserRoomDatabase;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCookieManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.db.entity.CachedItem;
import app.navigation.AppPreferences;
import app.user.data.UserDatabaseHelper;
import app.user.data.dao.UserDao;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void closeScreens() {
        // Closes the screens SplashRoute opened, so none of them is still open when the next test
        // starts.
        SplashRoute.closeAll();
    }
    /**
     * Both fields are built anew for each test, since JUnit creates a fresh instance per test
     * method.
     */
    private final AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
    private final UserDao users = UserRoomDatabase.getInstance(RuntimeEnvironment.getApplication()).getUserDao();

    /**
     * Robolectric's cookie store matches hosts by suffix and cannot answer a domain URL such as
     * "https://.facebook.com/", which a device's WebView answers with the cookies of the domain.
     */
    @Before
    public void domainCookies() {
        ReflectionHelpers.setStaticField(ShadowCookieManager.class, "cookieManager", new RoboCookieManager() {
            @Override
            public String getCookie(String url) {
                return super.getCookie(url.replace("://.", "://"));
            }
        });
    }

    /** Opens the login page as the splash / first setup / account sheet do, then signs in: the site sets c_user. */
    private LoginActivity signIn(String source, String userId) {
        // The extra's name marks the source. "LoginActivity" is a first login and "NewAccount"
        // adds an account; the value is the login page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(source, "https://touch.facebook.com/login");
        LoginActivity login = SplashRoute.start(LoginActivity.class, intent);
        // Lets the screen's posted load run before the cookie is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        CookieManager.getInstance().setCookie("https://touch.facebook.com/", "c_user=" + userId + "; domain=.facebook.com; path=/");
        WebView page = login.findViewById(R.id.LoginMainWebView);
        // The home.php navigation is not overridden (false), and is the point at which the screen
        // picks up the cookie.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://touch.facebook.com/home.php"));
        return login;
    }

    /** The result a page's alert waits on; the app confirms it. */
    static JsResult alertResult() throws ClassNotFoundException {
        // JsResult's constructor takes a nested interface that is not public API, so it is built
        // by reflection. The proxy returns null for every call, which makes confirming the alert a
        // no-op.
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object ignore = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (p, m, a) -> null);
        return ReflectionHelpers.callConstructor(JsResult.class, ReflectionHelpers.ClassParameter.from(receiver, ignore));
    }

    /** Room refuses the main thread. */
    static <T> T onIo(Callable<T> query) {
        try {
            // get() blocks until the query finishes on the worker thread. Any failure, including
            // one thrown by the query, ends the test as an AssertionError.
            return Executors.newSingleThreadExecutor().submit(query).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** First login: the c_user cookie is caught, the account stored, and the app restarts into the main route. */
    @Test
    public void firstLoginStoresAccountAndRestarts() throws Exception {
        preferences.initDefaults();
        LoginActivity login = signIn("LoginActivity", "4711");

        // follow() returns the intent the screen started next. After a first login that is the
        // main route, with C_User and UserCookie saved from the cookie.
        Intent next = SplashRoute.follow(login);
        assertEquals(ActivityHandler.class.getName(), next.getComponent().getClassName());
        assertEquals("4711", preferences.getString("C_User"));
        assertTrue(preferences.getString("UserCookie").contains("c_user=4711"));
    }

    /** The background view in which adding an account opens the account's profile, once it has loaded it. */
    private static WebView profileScan(LoginActivity login, String userId) throws Exception {
        WebView background = login.findViewById(R.id.LoginBackgroundWebView);
        SplashRoute.until(() -> ("https://m.facebook.com/" + userId).equals(shadowOf(background).getLastLoadedUrl()));
        return background;
    }

    /** Adding an account: the profile page's alerts fill the row, which is saved, and the screen closes. */
    @Test
    public void newAccountScansProfileAndSavesRow() throws Exception {
        preferences.initDefaults();
        LoginActivity login = signIn("NewAccount", "815");
        WebView background = profileScan(login, "815");

        // Each alert is "Key: value". The picture values come wrapped in url("…") and must be
        // saved without the wrapper; myProfile comes last.
        for (String alert : new String[]{"ClientName: Ann Lee", "ProfilePic: url(\"https://x.fbcdn.net/p.jpg\")",
                "CoverPic: url(\"https://x.fbcdn.net/c.jpg\")", "myProfile: https://m.facebook.com/profile.php?id=815"}) {
            shadowOf(background).getWebChromeClient().onJsAlert(background, "", alert, alertResult());
        }
        SplashRoute.until(login::isFinishing);
        CachedItem row = onIo(() -> users.getUser("815"));
        assertEquals("Ann Lee", row.getTitle());
        assertEquals("https://x.fbcdn.net/p.jpg", row.getImageUrl());
        assertEquals("https://x.fbcdn.net/c.jpg", row.getCoverUrl());
    }

    /** A profile scan that gives up says the account could not be added, and the screen closes without saving it. */
    @Test
    public void profileScanThatGivesUpClosesWithoutSaving() throws Exception {
        preferences.initDefaults();
        LoginActivity login = signIn("NewAccount", "816");
        WebView background = profileScan(login, "816");

        // "NotArrivedStopped" as the profile value ends the scan: the screen shows the failure
        // text and closes, and no row is saved.
        shadowOf(background).getWebChromeClient().onJsAlert(background, "", "myProfile: NotArrivedStopped", alertResult());
        SplashRoute.until(login::isFinishing);
        assertEquals("Sorry, that could not be done", ((TextView) login.findViewById(R.id.LottieMessageMiniExternal)).getText().toString());
        assertFalse(onIo(() -> users.hasUser("816")));
    }

    /** An account already in the store is not added again: the screen says so and closes. */
    @Test
    public void storedAccountIsNotAddedAgain() throws Exception {
        preferences.initDefaults();
        // The anonymous subclass opens the database before insertUser. The test then waits until
        // Room can see the row before signing in.
        new UserDatabaseHelper(RuntimeEnvironment.getApplication()) {{ openDatabase(); }}.insertUser("99", "Bo", "i", "c", "c_user=99");
        SplashRoute.until(() -> onIo(() -> users.hasUser("99")));
        LoginActivity login = signIn("NewAccount", "99");

        SplashRoute.until(login::isFinishing);
        assertEquals(login.getString(2131886396), ((TextView) login.findViewById(R.id.LottieMessageMiniExternal)).getText().toString());
        // A stored account never starts a profile scan, so the background view has loaded nothing.
        assertEquals(null, shadowOf((WebView) login.findViewById(R.id.LoginBackgroundWebView)).getLastLoadedUrl());
    }

    /** Pull to refresh checks the connection: offline leads to the no-internet screen, online reloads the page. */
    @Test
    public void refreshChecksTheConnection() throws Exception {
        preferences.initDefaults();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("LoginActivity", "https://touch.facebook.com/login");
        LoginActivity login = SplashRoute.start(LoginActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // Offline, refresh starts the no-internet screen. Online, the page is reloaded exactly
        // once.
        LocalNet.offline();
        login.onRefreshRequested();
        assertEquals(NoInternetConnectionActivity.class.getName(), SplashRoute.follow(login).getComponent().getClassName());

        LocalNet.online();
        login.onRefreshRequested();
        WebView page = login.findViewById(R.id.LoginMainWebView);
        SplashRoute.until(() -> shadowOf(page).getReloadInvocations() == 1);
        // Puts the network back offline before the test ends.
        LocalNet.offline();
    }
}
