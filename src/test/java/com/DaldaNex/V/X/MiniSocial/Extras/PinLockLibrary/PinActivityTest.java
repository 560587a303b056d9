/*
 * Robolectric tests for the PIN lock screen that open it the way its callers do. Each test seeds
 * AppPreferences, starts PinActivity through SplashRoute with a mode extra, taps the digit views,
 * and advances the main looper by fixed amounts so posted checks and delayed finishes can run. The
 * assertions read the stored preferences, whether the activity is finishing, and which activity it
 * started next. The Goldfinger hardware and enrolled flags are static and so outlive a test; the
 * @After method resets them and closes SplashRoute's screens so a later test does not inherit a
 * sensor or an open lock.
 */
package com.DaldaNex.V.X.MiniSocial.Extras.PinLockLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.R;

import org.junit.After;
import org.junit.Before;
import com.DaldaNex.V.X.MiniSocial.SplashRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.navigation.AppPreferences;
import co.infinum.goldfinger.Goldfinger;

@RunWith(RobolectricTestRunner.class)
public class PinActivityTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own AppPreferences
     * bound to the Robolectric application.
     */
    private final AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
    /**
     * Set by open() and read by type() and the assertions, so open() must run before any typing.
     */
    private PinActivity pin;

    @Before
    public void defaults() {
        // Runs before every test so each one starts from the default values rather than from what
        // an earlier test stored.
        preferences.initDefaults();
    }

    @After
    public void noSensor() {
        // Reset after each test because these are static and would otherwise carry over to the
        // next test in the same JVM.
        SplashRoute.closeAll();
        Goldfinger.hardware = false;
        Goldfinger.enrolled = false;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due within that window; work
        // posted with a longer delay stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the lock as its callers do: FirstSetupClass "Create Pin", settings "Change Pin", MainActivity "InputIncome". */
    private void open(String mode) {
        // The mode is carried as the extra's key with an empty value, so the key alone decides
        // what the lock does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinActivity.class).putExtra(mode, "");
        pin = SplashRoute.start(PinActivity.class, intent);
    }

    private void type(String digits) {
        // Indexed by the digit's value, so keys[c - '0'] for '7' is keys[7], the digit7 view; any
        // non-digit character would index out of range and throw.
        int[] keys = {R.id.digit0_textview, R.id.digit1_textview, R.id.digit2_textview, R.id.digit3_textview,
                R.id.digit4_textview, R.id.digit5_textview, R.id.digit6_textview, R.id.digit7_textview,
                R.id.digit8_textview, R.id.digit9_textview};
        for (char c : digits.toCharArray()) pin.findViewById(keys[c - '0']).performClick();
        // One short idle after the whole string, not after each key, lets the handling posted by
        // the last digit run before the next call.
        idle(10);
    }

    @Test
    public void createPinStoresItAfterConfirmation() {
        open("Create Pin");
        type("1234");
        // A confirmation that differs from the first entry, so nothing may be stored yet.
        type("9999");
        assertEquals("", preferences.getString("PassCodeSave"));
        // After the mismatch the test enters and confirms again from the start: first entry, then
        // confirmation.
        type("1234");
        type("1234");
        // 1100 ms of looper time lets the delayed store and finish run before the checks.
        idle(1100);
        assertEquals("1234", preferences.getString("PassCodeSave"));
        assertEquals("true", preferences.getString("SecurityKey"));
        assertTrue(pin.isFinishing());
    }

    @Test
    public void changePinAsksTheOldOneFirst() {
        preferences.saveString("PassCodeSave", "1234");
        open("Change Pin");
        // Three entries that do not match the stored PIN; none of them may replace it.
        type("5678");
        type("5678");
        type("5678");
        assertEquals("1234", preferences.getString("PassCodeSave"));
        // Only after the old PIN is accepted do the next two entries count as the new PIN and its
        // confirmation.
        type("1234");
        type("5678");
        type("5678");
        idle(1100);
        assertEquals("5678", preferences.getString("PassCodeSave"));
        assertTrue(pin.isFinishing());
    }

    /** The lock opens with the right PIN only; Back leads to the hub, not past the lock. */
    @Test
    public void unlockWithPin() {
        preferences.saveString("PassCodeSave", "1234");
        open("InputIncome");
        type("4321");
        // Gives a wrong entry the same time a right one would need, so an unchanged isFinishing
        // really means rejected.
        idle(1100);
        assertFalse(pin.isFinishing());
        // Back must start the hub and leave the lock running, so it cannot be used to get past the
        // PIN.
        pin.onBackPressed();
        assertEquals(".MainCore.MainPackage.Activities.AutoLoginPackage.AutoLogin",
                shadowOf(pin).getNextStartedActivity().getComponent().getShortClassName());
        assertFalse(pin.isFinishing());
        type("1234");
        // 400 ms is enough for the correct PIN here, while the wrong one above was given 1100 ms.
        idle(400);
        assertTrue(pin.isFinishing());
    }

    @Test
    public void unlockWithEnrolledFingerOnly() {
        Goldfinger.hardware = true;
        Goldfinger.enrolled = true;
        preferences.saveString("PassCodeSave", "1234");
        preferences.saveString("FingerprintSecurityKey", "true");
        open("InputIncome");
        pin.findViewById(R.id.fingerprint_button).performClick();
        idle(400);
        // A rejected touch must leave the lock open; only the accepted touch that follows finishes
        // it.
        Goldfinger.touch(false);
        idle(400);
        assertFalse(pin.isFinishing());
        Goldfinger.touch(true);
        idle(400);
        assertTrue(pin.isFinishing());
    }

    /** Without a sensor the fingerprint option is switched off and hidden. */
    @Test
    public void noSensorTurnsFingerprintOff() {
        // The flags are at their reset values here, so opening with the option stored as on must
        // write it back as off.
        preferences.saveString("FingerprintSecurityKey", "true");
        open("InputIncome");
        assertEquals("false", preferences.getString("FingerprintSecurityKey"));
        // isShown is false when the view or any ancestor is not visible.
        assertFalse(pin.findViewById(R.id.fpLayout).isShown());
    }

    /** Forgot: after two confirmations every account and the PIN are dropped and the app starts again. */
    @Test
    public void forgotLogsEveryAccountOut() {
        preferences.saveString("PassCodeSave", "1234");
        preferences.saveString("SecurityKey", "true");
        preferences.saveString("C_User", "4711");
        open("InputIncome");
        pin.findViewById(R.id.digit_forgot_textview).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(400);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(600);
        assertEquals("", preferences.getString("PassCodeSave"));
        assertEquals("", preferences.getString("C_User"));
        // Compared by full class name, whereas the hub checks elsewhere use the short name
        // relative to the package.
        assertEquals(ActivityHandler.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
    }
}
