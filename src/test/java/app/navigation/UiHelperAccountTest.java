/*
 * Checks UiHelper against a real UserDatabaseHelper and MainActivity. Accounts are stored, and the
 * main screen copies the active one into AppPreferences. removeAccount deletes that account,
 * switches to the remaining one and restarts through ActivityHandler. Database reads go through
 * await, which subscribes on the io scheduler and blocks for the first item. waitFor polls while
 * advancing the paused main looper, and IoHold keeps the logout's io work queued until
 * runOffMainThread.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.DaldaNex.V.X.MiniSocial.LocalNet;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.db.entity.CachedItem;
import app.user.data.UserDatabaseHelper;
import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class UiHelperAccountTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = new AppPreferences(app);

    /** Subscribes on the io thread as the callers do and waits for the first item (null on error). */
    private static <T> T await(Observable<T> source) {
        List<T> items = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // Both terminal events release the latch; an error just leaves items empty, so await
        // returns null.
        source.subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<T>() {
            @Override
            public void onNext(T value) {
                items.add(value);
            }

            @Override
            public void onError(Throwable error) {
                done.countDown();
            }

            @Override
            public void onComplete() {
                done.countDown();
            }
        });
        try {
            // Fails after 20 seconds without a terminal event instead of hanging the run.
            assertTrue(done.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return items.isEmpty() ? null : items.get(0);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 20 ms and advances the main looper by 20 ms, and 1000 rounds give
        // about 20 seconds at most; the final assert fails on a condition that is still false.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static int accounts(UserDatabaseHelper store) {
        // A failing getAllUsers makes await return null, and size then throws.
        return await(store.getAllUsers()).size();
    }

    @Test
    public void loginStoresAccountMainReadsItLogoutDeletesItAndSwitchesToTheNext() throws Exception {
        UserDatabaseHelper store = new UserDatabaseHelper(app);
        store.openDatabase();
        store.clearUsers();
        // The count is polled rather than checked once, in case the clear lands after the call
        // returns.
        waitFor(() -> accounts(store) == 0);
        // As LoginActivity stores two logins
        store.insertUser("100001", "Ann", "https://img/a", "https://img/a_cover", "c_user=100001;");
        store.insertUser("100002", "Bob", "https://img/b", "https://img/b_cover", "c_user=100002;");
        waitFor(() -> accounts(store) == 2);
        // As the main screen stores a renewed cookie: empty fields stay as they are
        store.updateUser("100001", "", "", "", "c_user=100001; xs=2;");
        waitFor(() -> await(store.getUser("100001")).getInfo().endsWith("xs=2;"));
        // Marks 100001 as the active account before the main screen starts.
        prefs.saveString("C_User", "100001");

        // The main screen reads the active account into the preferences
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> prefs.getString("ClientName").equals("Ann"));
        assertEquals("c_user=100001; xs=2;", prefs.getString("UserCookie"));
        assertEquals("https://img/a", prefs.getString("ClientImgSrc"));

        // Logout removes the active account; the one left becomes active and the app restarts
        UiHelper helper = new UiHelper(main);
        // Created just before removeAccount so that the logout's io work is queued, not run at
        // once.
        IoHold io = new IoHold();
        helper.removeAccount();
        io.runOffMainThread();
        // The restart's Snackbar is not made off the main thread
        assertEquals(null, helper.snackbar);
        boolean[] restarted = {false};
        // Drains every started intent in each round and remembers whether any targeted
        // ActivityHandler; the looper advances inside waitFor let the restart's main-thread work
        // run, after which the snackbar exists.
        waitFor(() -> {
            for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
                restarted[0] |= next.getComponent() != null && ActivityHandler.class.getName().equals(next.getComponent().getClassName());
            }
            return restarted[0];
        });
        assertTrue(helper.snackbar.isShownOrQueued());
        // await gives null whether getUser errors or completes with no item for the deleted id.
        assertEquals(null, await(store.getUser("100001")));
        assertEquals(1, accounts(store));
        // The remaining account's id, name and cookie have replaced the removed one's in the
        // preferences.
        assertEquals("100002", prefs.getString("C_User"));
        assertEquals("Bob", prefs.getString("ClientName"));
        assertEquals("c_user=100002;", prefs.getString("UserCookie"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void connectivityProbeFollowsTheNetwork() throws Exception {
        UiHelper helper = new UiHelper(app);
        LocalNet.online();
        // The probe's answer is expected to follow each LocalNet call: TRUE after online, FALSE
        // after offline.
        assertEquals(Boolean.TRUE, await(helper.checkInternetConnection()));
        LocalNet.offline();
        assertEquals(Boolean.FALSE, await(helper.checkInternetConnection()));
    }
}
