/*
 * Robolectric tests of PrivacySettings, each starting with a user id and name saved as a signed-in
 * user. They check which PIN screen the lock rows open, and that turning the lock off clears the
 * stored code and disables the change row. They check that agreeing to data collection, or logging
 * everyone out, saves the change and restarts into ActivityHandler. The last test follows a
 * restore to the restarted ActivityHandler, which must end the process with status 0 and start
 * nothing; a temporary SecurityManager catches that exit so the test JVM keeps running.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.preference.Preference;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.Extras.PinLockLibrary.PinActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

import app.navigation.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsTest {
    /**
     * Built on the application context; through it the tests read back the values the screens
     * save.
     */
    private AppPreferences prefs;

    // A signed-in user
    @Before
    public void signedIn() {
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.saveString("C_User", "100");
        prefs.saveString("ClientName", "Ann");
    }

    private static Intent started(PrivacySettings screen) {
        // Returns and removes the oldest started intent, so consecutive calls see successive
        // launches.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void pinOnOpensCreatePin() {
        PrivacySettings screen = SettingsScreens.start(PrivacySettings.class);
        // With no PIN saved, the lock switch must start PinActivity in create mode, marked by the
        // Create Pin extra.
        SettingsScreens.click(screen, "SecurityKey");
        Intent pin = started(screen);
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        assertTrue(pin.hasExtra("Create Pin"));
    }

    @Test
    public void withPinOnChangeOpensChangePinAndOffClearsThePinAndFingerprint() {
        // The lock is already on and a code is saved, so the change row is usable and the next
        // click on the lock switch turns it off.
        prefs.saveString("SecurityKey", "true");
        prefs.saveString("PassCodeSave", "1234");
        PrivacySettings screen = SettingsScreens.start(PrivacySettings.class);
        Preference changePin = SettingsScreens.click(screen, "ChangeSecurityKey");
        assertTrue(started(screen).hasExtra("Change Pin"));
        // The stand-in reader has no hardware: the switch is turned off and disabled
        Preference fingerprint = SettingsScreens.click(screen, "FingerprintSecurityKey");
        assertFalse(fingerprint.isEnabled());
        assertEquals("false", prefs.getString("FingerprintSecurityKey"));
        SettingsScreens.click(screen, "SecurityKey");
        assertEquals("false", prefs.getString("SecurityKey"));
        // Turning the lock off stores the code as an empty string and disables the change row.
        assertEquals("", prefs.getString("PassCodeSave"));
        assertFalse(changePin.isEnabled());
    }

    @Test
    public void consentAgreedIsSavedAndRestartsTheApp() {
        // Consent is stored as refused before the screen starts, so the positive answer has to
        // flip it to true.
        prefs.saveString("AllowCollecting", "false");
        PrivacySettings screen = SettingsScreens.start(PrivacySettings.class);
        SettingsScreens.click(screen, "DataConnectionKey");
        // 600 ms of looper time after the answer lets the restart be started before it is read.
        SettingsScreens.answer(DialogInterface.BUTTON_POSITIVE, 600);
        assertEquals("true", prefs.getString("AllowCollecting"));
        assertEquals(ActivityHandler.class.getName(), started(screen).getComponent().getClassName());
    }

    @Test
    public void logOutAllForgetsTheUserAndRestarts() {
        PrivacySettings screen = SettingsScreens.start(PrivacySettings.class);
        SettingsScreens.click(screen, "LogOutAllKey");
        SettingsScreens.answer(DialogInterface.BUTTON_POSITIVE, 600);
        // The user id is overwritten with an empty string rather than removed.
        assertEquals("", prefs.getString("C_User"));
        assertEquals(ActivityHandler.class.getName(), started(screen).getComponent().getClassName());
    }

    @Test
    public void logOutOneAndRestoreAskFirst() {
        PrivacySettings screen = SettingsScreens.start(PrivacySettings.class);
        SettingsScreens.click(screen, "LogOutOneKey");
        // Logging one account out must first ask in a dialog; the negative answer dismisses it, so
        // the restart read below comes from the restore.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        SettingsScreens.answer(DialogInterface.BUTTON_NEGATIVE, 600);
        SettingsScreens.click(screen, "RestoreAppKey");
        SettingsScreens.answer(DialogInterface.BUTTON_POSITIVE, 600);
        Intent restart = started(screen);
        // The restart intent carries EXIT set to true, and the splash started below must act on
        // it.
        assertTrue(restart.getBooleanExtra("EXIT", false));

        // The splash it starts ends the app instead of routing on with the user held in memory.
        // Runtime.exit would end the test's JVM: a security manager records the status and stops it.
        int[] exitStatus = {-1};
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so that installing this manager does not refuse the
        // test's own operations; only checkExit refuses.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                // Throwing stops the exit, and the exception unwinds out of onCreate into the
                // catch below.
                throw new SecurityException("exit " + status);
            }
        });
        ActivityController<ActivityHandler> splash = Robolectric.buildActivity(ActivityHandler.class, restart);
        try {
            splash.setup();
        } catch (RuntimeException ended) {
            // the exit stopped onCreate
        } finally {
            // The previous manager is put back in finally, whether or not onCreate was stopped, so
            // later tests run without this one.
            System.setSecurityManager(before);
        }
        // 0 proves the exit was asked for with status 0; the initial -1 would mean it was never
        // asked for.
        assertEquals(0, exitStatus[0]);
        assertTrue(splash.get().isFinishing());
        SettingsScreens.idle(1000);
        // Even after a second of looper time, the splash must have started nothing.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
