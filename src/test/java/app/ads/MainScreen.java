/*
 * reset has to run before start in each test, because the start reads the preferences and static
 * flags that reset rebuilds. await and idle advance Robolectric's paused main looper in 100 ms
 * slices while giving background threads real time to run. shows searches both the activity and
 * its open dialogs.
 */
package app.ads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.AutoLoginPackage.AutoLogin;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.FacebookUrlHandler;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.navigation.AppPreferences;
import app.net.ServiceController;
import io.huq.sourcekit.HISourceKit;

/**
 * For area F's tests: resets the process-wide state that ads, consent and collection keep, and starts the main screen
 * the way the splash does (its first-run defaults, then the intent ActivityHandler sends to MainActivity).
 */
public final class MainScreen {
    private MainScreen() {}

    public static AppPreferences prefs() {
        return new AppPreferences(RuntimeEnvironment.getApplication());
    }

    public static void reset() {
        // Static fields survive between tests in one class loader, so each one is put back to its
        // starting value.
        AdManager.initialized = false;
        ConsentManager.userFromEU = false;
        ConsentManager.showNonPersonalizedAds = false;
        AppPreferences.isIndia = false;
        MainActivity.needsServiceRestart = false;
        // screens that earlier test classes left open keep their "open" flags in this class loader
        FacebookUrlHandler.started = false;
        AutoLogin.isActive = false;
        ConsentInformation consent = ConsentInformation.getInstance(RuntimeEnvironment.getApplication());
        // Consent goes back to UNKNOWN with the user outside the EEA, the state a first run sees.
        consent.setConsentStatus(ConsentStatus.UNKNOWN);
        consent.setRequestLocationInEea(false);
        // Stops any collection service and recording that an opt-in test started.
        ServiceController.shutdown(null);
        HISourceKit.getInstance().stopRecording();
        com.google.android.play.core.appupdate.AppUpdateManager.offer(null);
        prefs().initDefaults();
    }

    public static MainActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("", "");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Returns only after AdManager has finished initialising, so a test can read ad fields
        // right away.
        await(() -> AdManager.initialized);
        return activity;
    }

    /** Lets the main looper's clock run and the io threads work until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        // 200 rounds of 100 ms of looper time give the 10 s limit; the 50 ms of real sleep lets
        // other threads post their results before the next check.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The condition is checked only after each slice, so even a condition that already
            // holds advances the clock by 100 ms first.
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // Reached only when all 200 slices pass without the condition holding.
        fail("condition not met");
    }

    /** Lets the main looper's clock run for the time while the io threads work. */
    public static void idle(long millis) {
        // Rounds up to whole 100 ms slices: for example, 250 runs the loop at t = 0, 100 and 200,
        // which is three slices or 300 ms of looper time.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // A shorter real pause than in await, since nothing is being waited for.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether the activity or one of its shown dialogs shows a view with the text. */
    public static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Dialogs have their own windows, so searching only the activity's decor view would miss
        // text shown in a dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        // A match counts only if the view and all its ancestors are visible; views that hold the
        // text but are hidden or gone are ignored.
        return found.stream().anyMatch(View::isShown);
    }
}
