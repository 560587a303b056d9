/*
 * Robolectric tests of NotificationSettings, run with notifications and messages already switched
 * on in AppPreferences. An interval picked from the sheet must be stored as 30 and shown as the
 * summary, and both sync jobs must be enqueued again as unique work. Switching messages off must
 * be saved and must disable the messages LED row, and an LED colour picked from the sheet must be
 * stored by its name. A ringtone picked through the system picker must be saved as its URI, and
 * the channel row must open the system page for a notification channel.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.preference.Preference;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.DaldaNex.V.X.MiniSocial.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.navigation.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    // As the first setup and the user leave them: notifications and messages on
    @Before
    public void notificationsOn() {
        // Switches are stored as the strings true and false, not as booleans.
        new AppPreferences(RuntimeEnvironment.getApplication()).saveString("NotificationKey", "true");
        new AppPreferences(RuntimeEnvironment.getApplication()).saveString("MessagesKey", "true");
    }

    @Test
    public void intervalSheetSavesTheIntervalAndReschedulesBothSyncs() throws Exception {
        // WorkManager has to exist before the screen starts, because picking an interval
        // reschedules the jobs through it.
        SettingsScreens.startWorkManager();
        NotificationSettings screen = SettingsScreens.start(NotificationSettings.class);
        Preference row = SettingsScreens.click(screen, "NotificationCheckKey");
        // Row 4 of the interval sheet is expected to store 30; the summary must equal the title
        // saved alongside it.
        SettingsScreens.tapListRow(screen, R.id.gridList, 4);
        AppPreferences prefs = new AppPreferences(screen);
        assertEquals(30, prefs.getInt("NotificationInterval"));
        assertEquals(prefs.getString("NotificationCheckKeyTitle"), row.getSummary().toString());
        for (String job : new String[]{"NotificationSyncJob", "MessageSyncJob"}) {
            // get blocks on the future. If a job was never enqueued the list is empty, and get(0)
            // fails the test with an index error.
            List<WorkInfo> work = WorkManager.getInstance(screen).getWorkInfosForUniqueWork(job).get();
            assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        }
    }

    @Test
    public void switchesAndLedColourAreSavedForTheNotifier() {
        NotificationSettings screen = SettingsScreens.start(NotificationSettings.class);
        AppPreferences prefs = new AppPreferences(screen);
        // A click toggles the switch, turning messages from the true set up above to false.
        SettingsScreens.click(screen, "MessagesKey");
        assertEquals("false", prefs.getString("MessagesKey"));
        assertFalse(SettingsScreens.click(screen, "MessagesColorLed").isEnabled());
        Preference led = SettingsScreens.click(screen, "NotificationColorLed");
        // Row 2 of the LED sheet must be saved by its name, Red, which also becomes the summary.
        SettingsScreens.tapListRow(screen, R.id.gridList, 2);
        assertEquals("Red", prefs.getString("NotificationColorLedTitle"));
        assertEquals("Red", led.getSummary().toString());
    }

    @Test
    public void ringtonePickIsSavedAndChannelRowOpensTheSystemPage() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel with the id NormalMessage_ID is created before the screen starts; for the
        // channel row, only a non-null channel id is checked.
        manager.createNotificationChannel(new NotificationChannel("NormalMessage_ID", "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        NotificationSettings screen = SettingsScreens.start(NotificationSettings.class);
        SettingsScreens.click(screen, "NotificationSoundKey");
        // The sound row starts the system ringtone picker for a result; the test then replies as
        // the picker would.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        // receiveResult delivers RESULT_OK and the picked URI to the screen's result handling,
        // which must save it as a string.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        assertEquals(sound.toString(), new AppPreferences(screen).getString("NotificationSoundKey"));
        // The queue of started activities is cleared, so the next read returns only the channel
        // row's intent.
        shadowOf(screen).clearNextStartedActivities();
        SettingsScreens.click(screen, "MessageExtraSettingKey");
        Intent channel = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
        assertNotNull(channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }
}
