/*
 * Checks the no-connection screen under Robolectric. Retry while offline blocks further retries
 * until the check ends and keeps the screen open. Retry while online starts ActivityHandler. The
 * Wi-Fi button opens the system Wi-Fi settings. Each test starts the screen with default
 * preferences, and afterwards every started screen is closed and the network is set offline again.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.Tools.InternetProblem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.DaldaNex.V.X.MiniSocial.LocalNet;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.SplashRoute;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.navigation.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class NoInternetConnectionActivityTest {
    private NoInternetConnectionActivity screen;

    /** Opened as the pages do when the connection is gone (LoginActivity, the tabs, the link viewer ...). */
    @Before
    public void open() {
        new AppPreferences(RuntimeEnvironment.getApplication()).initDefaults();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoInternetConnectionActivity.class).putExtra("", "");
        screen = SplashRoute.start(NoInternetConnectionActivity.class, intent);
        // Runs what the main looper has posted within the first 600 ms, so the screen is settled
        // before any click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @After
    public void closedProbe() {
        SplashRoute.closeAll();
        // Going back offline leaves the network state the same for whichever test runs next.
        LocalNet.offline();
    }

    @Test
    public void retryWhileOfflineOffersRetryAgain() throws Exception {
        LocalNet.offline();
        screen.findViewById(R.id.btnRetry).performClick();
        // Straight after the click, retry is locked while the connection check runs.
        assertTrue(!screen.retryAllowed);
        // Waits until the failed check has released retry again.
        SplashRoute.until(() -> screen.retryAllowed);
        assertEquals(View.VISIBLE, screen.mainLayout.getVisibility());
        // No screen was started, so the user stays on this page while offline.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void retryWhenOnlineStartsTheAppAgain() throws Exception {
        LocalNet.online();
        screen.findViewById(R.id.btnRetry).performClick();
        // follow gives the intent that the screen went on to start, and the intent's target class
        // is compared with ActivityHandler.
        assertEquals(ActivityHandler.class.getName(), SplashRoute.follow(screen).getComponent().getClassName());
    }

    @Test
    public void wifiButtonOpensWifiSettings() {
        screen.findViewById(R.id.wifi_settings_btn).performClick();
        // Only the intent's action is checked, and it is the system Wi-Fi settings action.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
