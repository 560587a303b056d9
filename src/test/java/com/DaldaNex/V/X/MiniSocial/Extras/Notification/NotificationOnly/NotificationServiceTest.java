/*
 * Tests the notification check and provides helpers that MessageServiceTest imports. The first
 * test follows the app's chain: MainActivity schedules NotificationSyncJob, doWork starts
 * NotificationService, and an initNotification check loads the notifications page whose alerts are
 * then fed by hand. The second test runs the page script through PageScripts on fixed HTML and
 * feeds each alert it returns. Both tests read back the posted notifications, the channel settings
 * and the stored last-notified time.
 */
package com.DaldaNex.V.X.MiniSocial.Extras.Notification.NotificationOnly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.DaldaNex.V.X.MiniSocial.Extras.Notification.JobManager.NotificationSyncJob;
import com.DaldaNex.V.X.MiniSocial.LocalNet;
import com.DaldaNex.V.X.MiniSocial.PageScripts;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.FacebookUrlHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.navigation.AppPreferences;

/**
 * The notification check as the app schedules it: MainActivity leaving the foreground schedules NotificationSyncJob,
 * whose run starts NotificationService, which reads the notifications page and posts one notification per newer item.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private Application app;
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        LocalNet.online();
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(app);
        // The user id becomes the prefix of the private key that keeps the last notified time,
        // "1111_LastNotificationArrived".
        prefs.saveString("C_User", "1111");
        prefs.saveLong("CheckForHomeAppTime", System.currentTimeMillis());
        // as the notification settings save them
        prefs.saveString("NotificationKey", "true");
        prefs.saveString("NotificationVibrationKey", "true");
        prefs.saveString("NotificationLedKey", "true");
        // The LED colour name must become Color.BLUE on the channel, as the first test asserts.
        prefs.saveString("NotificationColorLedTitle", "Blue");
    }

    /** Runs the main looper for ms, giving the io threads time to post. */
    public static void idle(long ms) throws InterruptedException {
        // Each round sleeps 20 ms of real time and then runs 100 ms of main-looper time, so
        // idle(3000) is 30 rounds.
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public static WorkerParameters runParameters() {
        // A random id, empty input data, no tags and run attempt 0; Runnable::run is the
        // background executor, so any task given to it runs on the calling thread.
        return new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
    }

    /** A page alert as the WebView hands it on; JsResult's constructor is hidden from the SDK stubs. */
    public static void alert(WebView page, String message) throws Exception {
        // The receiver interface is looked up by name; the proxy answers every call with null, so
        // confirm or cancel on the result does nothing.
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = java.lang.reflect.Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[]{receiverType}, (p, m, a) -> null);
        JsResult result = (JsResult) JsResult.class.getConstructor(receiverType).newInstance(receiver);
        // Hands the message to the page's WebChromeClient, as the WebView would when the page
        // script calls alert.
        shadowOf(page).getWebChromeClient().onJsAlert(page, "https://m.facebook.com/notifications", message, result);
    }

    /** WorkManager as the app's start-up provider sets it up; one per process. */
    public static void startWorkManager(Application app) {
        try {
            // initialize throws IllegalStateException when WorkManager is already set up in this
            // process, and the catch leaves the earlier instance in use.
            WorkManager.initialize(app, new Configuration.Builder().build());
        } catch (IllegalStateException setUpByAnEarlierTest) {
            // kept
        }
    }

    @Test
    public void scheduledCheckPostsNewerNotificationThatOpensNotifications() throws Exception {
        startWorkManager(app);
        // what MainActivity does when the app leaves the foreground (ProcessLifecycleOwner's ON_PAUSE)
        Robolectric.buildActivity(MainActivity.class).setup().get().checkNotificationService();
        // The job is tagged both "NotificationSyncJob" and with its class name; the short tag
        // finds it and the next assert checks the long one.
        List<WorkInfo> scheduled = WorkManager.getInstance(app).getWorkInfosByTag("NotificationSyncJob").get();
        assertEquals(1, scheduled.size());
        assertTrue(scheduled.get(0).getTags().contains(NotificationSyncJob.class.getName()));

        new NotificationSyncJob(app, runParameters()).doWork();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
        NotificationService service = Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1).get();

        // the check NotificationService starts, with its page and the alerts the notifications script sends
        initNotification check = new initNotification(service);
        check.checkNotifications("https://m.facebook.com/notifications");
        idle(600);
        WebView page = check.webViewCore;
        assertEquals("https://m.facebook.com/notifications", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://m.facebook.com/notifications");
        // The avatar URL points at port 9 on loopback, so no outside host is reached.
        alert(page, "UserImgSrc:url(\"http://127.0.0.1:9/p.png\")");
        alert(page, "ShortMessage:Ann commented on your post");
        // The entity-escaped JSON carries time 1700000000, which the first assert on preferences
        // expects as the stored last-notified time.
        alert(page, "DateTime:{&quot;time&quot;:1700000000,&quot;x&quot;}");
        // notif_id 98765 becomes the notification's id.
        alert(page, "UserIDofNotification:/notifications.php?notif_id=98765&ref=notif");
        idle(3000);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(98765);
        assertNotNull(shown);
        assertEquals("Ann commented on your post", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationChannel channel = manager.getNotificationChannel("NormalNotification_ID");
        assertTrue(channel.shouldVibrate());
        // Vibration and the blue light come from the settings saved in setUp.
        assertEquals(Color.BLUE, channel.getLightColor());
        assertEquals("1700000000", prefs.getPrivateString("1111_LastNotificationArrived"));

        shown.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(FacebookUrlHandler.class.getName(), open.getComponent().getClassName());
        // The notification opens the handler on the notifications page, not on the item's own
        // link.
        assertEquals("https://touch.facebook.com/notifications.php", open.getStringExtra("FacebookUrlHandler_URL"));
    }

    @Test
    public void everyItemNewerThanTheLastNotifiedOneIsShown() throws Exception {
        // With 1700000000 stored as last notified, the items at 1800000100 and 1800000000 are
        // newer and the one at 1600000000 is older.
        prefs.savePrivateString("1111_LastNotificationArrived", "1700000000");
        // a sound the user picked
        prefs.savePrivateString("NotificationSoundKey", "content://media/internal/audio/media/7");
        // Created but never started; the check is started by hand below.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        initNotification check = new initNotification(service);
        check.checkNotifications("https://m.facebook.com/notifications");
        idle(600);
        WebView page = check.webViewCore;
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://m.facebook.com/notifications");
        // the notifications script the check loaded, run on a page with two new items and an old one
        String html = "<a href='/n/?notif_id=333&ref=notif'><img src='http://127.0.0.1:9/a.png'>Ann liked your photo <abbr data-utime='1800000100'></abbr></a>"
                + "<a href='/n/?notif_id=222&ref=notif'><i style=\"background-image: url('http://127.0.0.1:9/b.png')\"></i>Bob commented"
                + " <abbr data-store='{\"time\":1800000000}'></abbr></a>"
                + "<a href='/n/?notif_id=111&ref=notif'><img src='http://127.0.0.1:9/c.png'>Old news <abbr data-utime='1600000000'></abbr></a>";
        // PageScripts.alerts returns the alert messages the loaded script would send for this
        // HTML, each passed on to the page client.
        for (String message : PageScripts.alerts("https://m.facebook.com/notifications", html, shadowOf(page).getLastLoadedUrl())) {
            alert(page, message);
        }
        idle(3000);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two rather than three, because the item at 1600000000 is older than the stored time.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        assertEquals("Ann liked your photo", shadowOf(manager).getNotification(333).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Bob commented", shadowOf(manager).getNotification(222).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The newest time seen, 1800000100, is stored even though the item at 1800000000 comes
        // later on the page.
        assertEquals("1800000100", prefs.getPrivateString("1111_LastNotificationArrived"));
        assertEquals("content://media/internal/audio/media/7", manager.getNotificationChannel("NormalNotification_ID").getSound().toString());
    }
}
