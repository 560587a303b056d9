/*
 * Drives main.keepAliveHelper.checkForUpdate against AppUpdateManager, whose static
 * lastRequestCode and lastUpdateType record the last update flow started and whose offer sets the
 * AppUpdateInfo returned. Before each test, setUp resets MainScreen, marks the rules as fetched
 * now, sets lastRequestCode to -1 and starts a main screen. The mUpdatedCheckFinale preference
 * picks the update mode. The tests cover the progress and no-update messages, the request code and
 * update type of each mode, a new request after a cancelled high-priority flow, and the install
 * snackbar for a downloaded update.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.ads.MainScreen;
import app.navigation.AppPreferences;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    /**
     * One preferences object from MainScreen, used by setUp and by every test.
     */
    private final AppPreferences prefs = MainScreen.prefs();
    private MainActivity main;

    @Before
    public void setUp() {
        MainScreen.reset();
        prefs.saveLong("CheckForHomeAppTime", System.currentTimeMillis());
        // -1 means no update flow has started; the tests wait for it to change or assert that it
        // did not.
        AppUpdateManager.lastRequestCode = -1;
        main = MainScreen.start();
    }

    @Test
    public void forcedCheckShowsProgressThenNoUpdate() {
        main.keepAliveHelper.checkForUpdate(true);
        // The progress text shows right after a forced check, before any result.
        assertTrue(MainScreen.shows(main, main.getString(R.string.check_update)));
        MainScreen.await(() -> MainScreen.shows(main, main.getString(R.string.no_updated_available)));
        // No flow was started, because no update was available.
        assertEquals(-1, AppUpdateManager.lastRequestCode);
    }

    @Test
    public void eachModeStartsItsUpdateFlowAndACancelledHighUpdateAsksAgain() {
        // Offers an update so each mode below has one to start a flow for.
        AppUpdateManager.offer(new AppUpdateInfo(2, 0, true, true));
        // Each row holds a mode name, the expected update type and the expected request code; for
        // example FULLSCREEN_UPDATED expects type 1 and request code 540.
        String[][] modes = {{"NORMAL_UPDATED", "0", "530"}, {"FULLSCREEN_UPDATED", "1", "540"}, {"HIGH_FULLSCREEN_UPDATED", "1", "550"}};
        for (String[] mode : modes) {
            prefs.saveString("mUpdatedCheckFinale", mode[0]);
            // Cleared on every pass so the wait sees only this pass's flow.
            AppUpdateManager.lastRequestCode = -1;
            main.keepAliveHelper.checkForUpdate(false);
            MainScreen.await(() -> AppUpdateManager.lastRequestCode != -1);
            // The mode name is the failure message, so a failing pass names its mode.
            assertEquals(mode[0], Integer.parseInt(mode[2]), AppUpdateManager.lastRequestCode);
            assertEquals(mode[0], Integer.parseInt(mode[1]), AppUpdateManager.lastUpdateType);
        }
        prefs.saveString("mUpdatedCheckFinale", "NORMAL_UPDATED");
        AppUpdateManager.lastRequestCode = -1;
        // A cancelled result for 550, the HIGH_FULLSCREEN_UPDATED request code, makes the screen
        // ask again with 550, even though the stored mode is now NORMAL_UPDATED, whose code is
        // 530.
        main.onActivityResult(550, Activity.RESULT_CANCELED, null);
        MainScreen.await(() -> AppUpdateManager.lastRequestCode == 550);
    }

    @Test
    public void downloadedUpdateShowsTheSnackbarWhoseActionInstallsIt() {
        // An earlier main screen checked twice in fullscreen mode, then closed: none of its
        // listeners completes the update that is downloaded afterwards
        prefs.saveString("mUpdatedCheckFinale", "FULLSCREEN_UPDATED");
        ActivityController<MainActivity> earlier = Robolectric.buildActivity(MainActivity.class,
                new Intent(main, MainActivity.class).putExtra("", "")).setup();
        earlier.get().keepAliveHelper.checkForUpdate(false);
        earlier.get().keepAliveHelper.checkForUpdate(false);
        earlier.pause().stop().destroy();
        // The same info object is both offered and inspected, so the status read below is the one
        // the snackbar action changes.
        AppUpdateInfo downloaded = new AppUpdateInfo(3, 11, true, true);
        AppUpdateManager.offer(downloaded);
        prefs.saveString("mUpdatedCheckFinale", "NORMAL_UPDATED");
        main.keepAliveHelper.checkForUpdate(false);
        String text = main.getString(R.string.updated_finished);
        MainScreen.await(() -> MainScreen.shows(main, text));
        // After one more second the status is still 11: showing the snackbar does not install the
        // update by itself.
        MainScreen.idle(1000);
        assertEquals(11, downloaded.installStatus());
        View action = main.findViewById(com.google.android.material.R.id.snackbar_action);
        action.performClick();
        // Clicking the snackbar's action moves the status away from 11.
        MainScreen.await(() -> downloaded.installStatus() != 11);
    }
}
