package com.DaldaNex.V.X.MiniSocial.Extras.Notification.JobManager;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.DaldaNex.V.X.MiniSocial.Extras.Notification.MessageOnly.MessageService;

import app.navigation.AppPreferences;
import app.navigation.UiHelper;

/**
 * One run of the message check, scheduled by UiHelper.scheduleMessageSync. It starts
 * MessageService and schedules the next run after the chosen interval, as long as a user is
 * signed in and message checks are on. NotificationSyncJob runs the notification check the same
 * way, with its own switch, service and schedule.
 */
public class MessageSyncJob extends Worker {

    // The preference that turns this check on, and the service that a run starts
    private final String switchKey;
    private final Class<?> service;

    public MessageSyncJob(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        this(context, workerParams, "MessagesKey", MessageService.class);
    }

    MessageSyncJob(Context context, WorkerParameters workerParams, String switchKey, Class<?> service) {
        super(context, workerParams);
        this.switchKey = switchKey;
        this.service = service;
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        AppPreferences preferences = new AppPreferences(context);
        if (!preferences.getString("C_User").equals("") && preferences.getString(switchKey).equals("true")) {
            // An interval that was never chosen (0) would repeat at once; 15 minutes is used then.
            int interval = preferences.getInt("NotificationInterval");
            scheduleNext(new UiHelper(context), interval > 0 ? interval : 15);
            // The system may refuse to start the service while the app is in the background;
            // the next run is already scheduled, so the check goes on.
            try {
                ContextCompat.startForegroundService(context, new Intent(context, service));
            } catch (IllegalStateException e) {
                // Not allowed to start now; the next run tries again.
            }
        }
        return Result.success();
    }

    // Schedules the next run of this check
    void scheduleNext(UiHelper uiHelper, int minutes) {
        uiHelper.scheduleMessageSync(minutes);
    }
}
