/*
 * Tests the unread message check end to end, borrowing idle, alert, runParameters and
 * startWorkManager from NotificationServiceTest. With the preferences set,
 * MainActivity.checkMessageService enqueues one MessageSyncJob, whose doWork is called directly to
 * start MessageService. The service's WebView is finished by hand and fed an alert carrying the
 * count. The posted notification's content intent is then sent, and a repeated count goes in
 * directly through onUnreadCount.
 */
package com.DaldaNex.V.X.MiniSocial.Extras.Notification.MessageOnly;

import static com.DaldaNex.V.X.MiniSocial.Extras.Notification.NotificationOnly.NotificationServiceTest.alert;
import static com.DaldaNex.V.X.MiniSocial.Extras.Notification.NotificationOnly.NotificationServiceTest.idle;
import static com.DaldaNex.V.X.MiniSocial.Extras.Notification.NotificationOnly.NotificationServiceTest.runParameters;
import static com.DaldaNex.V.X.MiniSocial.Extras.Notification.NotificationOnly.NotificationServiceTest.startWorkManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.work.WorkManager;

import com.DaldaNex.V.X.MiniSocial.Extras.Notification.JobManager.MessageSyncJob;
import com.DaldaNex.V.X.MiniSocial.LocalNet;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.navigation.AppPreferences;

/**
 * The message check as the app schedules it: MainActivity schedules MessageSyncJob, whose run starts MessageService;
 * an unread count on the page gives one notification that opens the unread messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    @Test
    public void scheduledCheckNotifiesUnreadMessagesOnce() throws Exception {
        LocalNet.online();
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = new AppPreferences(app);
        prefs.saveString("C_User", "1111");
        prefs.saveLong("CheckForHomeAppTime", System.currentTimeMillis());
        prefs.saveString("MessagesKey", "true");
        // WorkManager.getInstance throws unless WorkManager is initialized, so this must come
        // before MainActivity schedules the job.
        startWorkManager(app);
        Robolectric.buildActivity(MainActivity.class).setup().get().checkMessageService();
        // The job is found by the tag equal to its class name.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag(MessageSyncJob.class.getName()).get().size());

        // doWork runs on the test thread here instead of waiting for WorkManager to run it; its
        // effect is the service start read next.
        new MessageSyncJob(app, runParameters()).doWork();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MessageService.class.getName(), start.getComponent().getClassName());
        MessageService service = Robolectric.buildService(MessageService.class, start).create().startCommand(0, 1).get();
        idle(600);
        WebView page = service.webViewCore;
        assertEquals("https://m.facebook.com/home.php", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://m.facebook.com/home.php");
        // The count arrives as a page alert in the form "MessageBadge: <count>".
        alert(page, "MessageBadge: 3");
        idle(1500);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(MessageService.MESSAGES_NOTIFICATION_ID);
        assertNotNull(shown);
        shown.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://touch.facebook.com/messages/?folder=unread", open.getStringExtra("MessageActivity"));

        // the same count again is not reported twice
        manager.cancelAll();
        // The same count "3" fed straight in; the service must remember the count it last
        // reported.
        service.onUnreadCount("3");
        idle(1500);
        assertNull(shadowOf(manager).getNotification(MessageService.MESSAGES_NOTIFICATION_ID));
    }
}
