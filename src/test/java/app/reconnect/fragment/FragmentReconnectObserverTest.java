/*
 * Checks that a main-screen tab's connection check depends on the network state: with LocalNet
 * offline it starts the no-internet screen, and with it online it reloads the tab's WebView. The
 * test stores a signed-in state in preferences, starts the main screen through SplashRoute, lets
 * the main looper run for one second and drains the intents started during start-up, so only what
 * the check starts is seen. The @After step closes the screens and puts LocalNet back offline,
 * because this test leaves it online.
 */
package app.reconnect.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.DaldaNex.V.X.MiniSocial.LocalNet;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Fragment.MainActivityFragment;
import com.DaldaNex.V.X.MiniSocial.SplashRoute;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.InternetProblem.NoInternetConnectionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.navigation.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class FragmentReconnectObserverTest {

    @After
    public void closeScreens() {
        SplashRoute.closeAll();
        LocalNet.offline();
    }

    /** A tab's pull to refresh: offline opens the no-internet screen, online reloads the tab's page. */
    @Test
    public void tabRefreshChecksTheConnection() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences preferences = new AppPreferences(app);
        // Defaults go first so the saves below overwrite them, not the other way round.
        preferences.initDefaults();
        preferences.saveString("AppIntroPref", "false");
        preferences.saveString("FirstSetupClass", "false");
        preferences.saveString("C_User", "1");
        // The rules were fetched within the hour, so the main screen does not fetch them again
        preferences.saveLong("CheckForHomeAppTime", System.currentTimeMillis());
        // The extra has an empty key and an empty value; PanelControllerTest notes this form as
        // the intent ActivityHandler sends for a signed-in user.
        MainActivity main = SplashRoute.start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("", ""));
        // Runs one second of main-looper time so delayed start-up work finishes before the tab is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Each call removes one queued intent from the shadow, and the empty loop stops at null,
        // so follow below sees only the intent the check starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // only what the refresh starts counts
        }
        MainActivityFragment tab = null;
        // Keeps the last MainActivityFragment that has a view, skipping fragments not yet
        // inflated; if none has one, tab stays null and checkConnection throws a
        // NullPointerException.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainActivityFragment && fragment.getView() != null) tab = (MainActivityFragment) fragment;
        }

        LocalNet.offline();
        tab.checkConnection();
        // follow returns the intent the offline check started, and its component names
        // NoInternetConnectionActivity.
        assertEquals(NoInternetConnectionActivity.class.getName(), SplashRoute.follow(main).getComponent().getClassName());

        LocalNet.online();
        MainActivityFragment online = tab;
        // Records the reload count before the online check, so the wait below needs exactly one
        // more reload, not just any reload.
        int reloads = shadowOf(online.getWebView()).getReloadInvocations();
        online.checkConnection();
        // until polls, so a reload that happens after checkConnection returns still passes.
        SplashRoute.until(() -> shadowOf(online.getWebView()).getReloadInvocations() == reloads + 1);
    }
}
