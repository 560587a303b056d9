/*
 * Tests the account sheet opened from the main screen's profile button. It lists the accounts
 * stored by UserDatabaseHelper, switches the signed-in account on a tap, offers deletion on a long
 * press only for an account that is not active, and opens login for a new account. @Before clears
 * the user table and inserts two users, waiting after each write until a row count read on another
 * thread agrees. It then starts the main screen with C_User "1" and opens the sheet. The tests
 * reach the sheet through main.urlHandler's recyclerView and loginButton.
 */
package app.userlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.LoginActivity;
import com.DaldaNex.V.X.MiniSocial.SplashRoute;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Executors;

import app.navigation.AppPreferences;
import app.user.data.UserDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class UserListViewTest {

    @After
    public void closeScreens() {
        SplashRoute.closeAll();
    }
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppPreferences preferences = new AppPreferences(app);
    private UserDatabaseHelper users;
    private MainActivity main;

    /**
     * Moves the main looper's clock forward by ms and runs the tasks that fall due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs the DAO query on a separate single-thread executor and blocks until the count is ready;
     * any failure is rethrown as an AssertionError, which fails the test.
     */
    private int rows() {
        try {
            return Executors.newSingleThreadExecutor().submit(() -> users.userDao.getAllUsers().size()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Two stored accounts, the first one active; the main screen's profile button opens the sheet. */
    @Before
    public void openSheet() throws Exception {
        preferences.initDefaults();
        preferences.saveString("AppIntroPref", "false");
        preferences.saveString("FirstSetupClass", "false");
        preferences.saveString("C_User", "1");
        // The rules were fetched within the hour, so the main screen does not fetch them again
        preferences.saveLong("CheckForHomeAppTime", System.currentTimeMillis());
        users = new UserDatabaseHelper(app);
        users.openDatabase();
        // Each write is followed by a wait on the count, so the table holds exactly two rows, in
        // order, before the screen opens.
        users.clearUsers();
        SplashRoute.until(() -> rows() == 0);
        // Ann's id "1" matches the stored C_User, which makes her the active account.
        users.insertUser("1", "Ann", "file:///a.jpg", "file:///ac.jpg", "c_user=1");
        SplashRoute.until(() -> rows() == 1);
        users.insertUser("2", "Bo", "file:///b.jpg", "file:///bc.jpg", "c_user=2");
        SplashRoute.until(() -> rows() == 2);

        main = SplashRoute.start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("", ""));
        idle(1000);
        // The sheet opens from the action view of the profile menu item, not from a menu click.
        main.profileMenuItem.getActionView().performClick();
        // Waits until the list exists, has an adapter and has laid out both rows, so row() can
        // find their view holders.
        SplashRoute.until(() -> list() != null && list().getAdapter() != null && list().getChildCount() == 2);
    }

    private RecyclerView list() {
        return main.urlHandler.recyclerView;
    }

    private View row(int position) {
        // Throws a NullPointerException if the row at this position is not laid out.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsAccountsAndSwitches() throws Exception {
        // Rows follow the insertion order: Ann at 0, Bo at 1.
        assertEquals("Ann", ((TextView) row(0).findViewById(2131362197)).getText().toString());
        assertEquals("Bo", ((TextView) row(1).findViewById(2131362197)).getText().toString());
        row(1).performClick();
        // follow returns the intent the tap started, a restart through ActivityHandler.
        Intent restart = SplashRoute.follow(main);
        assertEquals(ActivityHandler.class.getName(), restart.getComponent().getClassName());
        // The switch copies Bo's id, name and cookie from the stored user into preferences.
        assertEquals("2", preferences.getString("C_User"));
        assertEquals("Bo", preferences.getString("ClientName"));
        assertEquals("c_user=2", preferences.getString("UserCookie"));
    }

    @Test
    public void deletesOnlyAnInactiveAccount() throws Exception {
        // Remembers the latest dialog so that a new one can be told apart by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        row(0).performLongClick();
        idle(500);
        // A long press on the active account, row 0, shows no dialog: the latest dialog is still
        // the same after 500 ms.
        assertEquals(before, ShadowDialog.getLatestDialog());

        row(1).performLongClick();
        SplashRoute.until(() -> ShadowDialog.getLatestDialog() != before);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming with the positive button deletes Bo, so the count drops to 1.
        SplashRoute.until(() -> rows() == 1);
    }

    /** A finger held on an inactive account and lifted offers its deletion only: no switch follows. */
    @Test
    public void pressAndHoldDoesNotAlsoSwitch() throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        // Both events share this down time, which makes them one gesture.
        long down = SystemClock.uptimeMillis();
        row(1).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Holding past the long-press timeout, plus 200 ms, lets the long press fire before the
        // finger lifts.
        idle(ViewConfiguration.getLongPressTimeout() + 200);
        // Lifting the finger after the long press must not also count as a tap on the row.
        row(1).dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle(500);
        SplashRoute.until(() -> ShadowDialog.getLatestDialog() != before);
        // time for a switch's account lookup, which runs in the background
        Thread.sleep(500);
        idle(500);
        // C_User is still "1" and nothing was started, so no switch took place.
        assertEquals("1", preferences.getString("C_User"));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void addButtonOpensLoginForANewAccount() throws Exception {
        main.urlHandler.loginButton.performClick();
        Intent login = SplashRoute.follow(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent carries the login page address under NewAccount.
        assertEquals("https://touch.facebook.com/login", login.getStringExtra("NewAccount"));
    }
}
