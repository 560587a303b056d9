package com.DaldaNex.V.X.MiniSocial.Extras.Notification.JobManager;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.DaldaNex.V.X.MiniSocial.Extras.Notification.NotificationOnly.NotificationService;

import app.navigation.AppPreferences;
import app.navigation.UiHelper;

/**
 * One run of the notification check, scheduled by UiHelper.scheduleNotificationSync. It starts
 * NotificationService and schedules the next run after the chosen interval, as long as a user is
 * signed in and notifications are on.
 */
public class NotificationSyncJob extends Worker {

    public NotificationSyncJob(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        AppPreferences preferences = new AppPreferences(context);
        if (!preferences.getString("C_User").equals("") && preferences.getString("NotificationKey").equals("true")) {
            // The service enters the foreground at once, so it may be started from the background.
            ContextCompat.startForegroundService(context, new Intent(context, NotificationService.class));
            // An interval that was never chosen (0) would repeat at once; 15 minutes is used then.
            int interval = preferences.getInt("NotificationInterval");
            new UiHelper(context).scheduleNotificationSync(interval > 0 ? interval : 15);
        }
        return Result.success();
    }
}
