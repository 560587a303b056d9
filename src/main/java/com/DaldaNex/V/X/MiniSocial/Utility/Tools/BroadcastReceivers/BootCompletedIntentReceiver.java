/*
 * Reacts to the device boot broadcast by scheduling the notification and message sync jobs again.
 * Each job is scheduled only when its preference is the string "true" and its service is not
 * already running, and nothing is scheduled while the stored C_User value is empty.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.Tools.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.DaldaNex.V.X.MiniSocial.Extras.Notification.MessageOnly.MessageService;
import com.DaldaNex.V.X.MiniSocial.Extras.Notification.NotificationOnly.NotificationService;

import app.navigation.AppPreferences;
import app.navigation.UiHelper;

public class BootCompletedIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {
        // After boot, schedule the enabled background checks again for a signed-in user
        AppPreferences preferences = new AppPreferences(context);
        UiHelper appHelper = new UiHelper(context);

        // Calling equals on the constant means a null action gives false instead of throwing.
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())
                && !preferences.getString("C_User").equals("")) {
            if (preferences.getString("NotificationKey").equals("true")
                    && !appHelper.isServiceRunning(NotificationService.class)) {
                // A scheduling failure is logged and swallowed, so the message check below still
                // runs.
                try {
                    appHelper.scheduleNotificationSync(1L);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            if (preferences.getString("MessagesKey").equals("true")
                    && !appHelper.isServiceRunning(MessageService.class)) {
                try {
                    appHelper.scheduleMessageSync(1L);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
