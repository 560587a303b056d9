package com.DaldaNex.V.X.MiniSocial.Extras.Notification.JobManager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.DaldaNex.V.X.MiniSocial.Extras.Notification.NotificationOnly.NotificationService;

import app.navigation.UiHelper;

/**
 * One run of the notification check, scheduled by UiHelper.scheduleNotificationSync. It starts
 * NotificationService and schedules the next run after the chosen interval, as long as a user is
 * signed in and notifications are on. The steps are MessageSyncJob's.
 */
public class NotificationSyncJob extends MessageSyncJob {

    public NotificationSyncJob(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams, "NotificationKey", NotificationService.class);
    }

    @Override
    void scheduleNext(UiHelper uiHelper, int minutes) {
        uiHelper.scheduleNotificationSync(minutes);
    }
}
