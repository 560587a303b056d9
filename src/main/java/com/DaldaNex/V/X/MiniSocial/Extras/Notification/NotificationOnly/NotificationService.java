/*
 * Runs a service that, on each start with a non-null intent, briefly enters the foreground on
 * Android O and later, watches connectivity, and hands the notification check to initNotification
 * when the stored NotificationKey preference is "true". The service stops itself when the
 * connectivity observable emits false or when the preference holds any other value. mSharedPrefs
 * is created in onStartCommand, so onTaskRemoved can find it null before the first start.
 */
package com.DaldaNex.V.X.MiniSocial.Extras.Notification.NotificationOnly;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.DaldaNex.V.X.MiniSocial.R;

import app.navigation.AppPreferences;
import app.navigation.UiHelper;

import io.reactivex.observers.DisposableObserver;

public class NotificationService extends Service {

    /**
     * Created afresh on every onStartCommand call and null until the first one.
     */
    public AppPreferences mSharedPrefs;

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mSharedPrefs = new AppPreferences(this);

        // A null intent skips all work, and only the default start result is returned.
        if (intent != null) {
            UiHelper uiHelper = new UiHelper(NotificationService.this);
            StartServiceAgain();
            // Each emission of false stops the service, while errors and completion are ignored;
            // the preference check below does not wait for this result.
            uiHelper.checkInternetConnection().subscribe(new DisposableObserver<Boolean>() {
                @Override
                public void onComplete() {
                }
                @Override
                public void onNext(Boolean aBoolean) {
                    String TAG = "CheckConnection() : onNext - " + aBoolean;
                    if(!aBoolean) {
                        stopService(new Intent(NotificationService.this, NotificationService.class));
                    }
                }
                @Override
                public void onError(Throwable e) {
                }
            });
            // Any value other than "true" stops the service instead of starting a check.
            if (mSharedPrefs.getPrivateString("NotificationKey").equals("true")) {
                new initNotification(NotificationService.this).checkNotifications("https://m.facebook.com/notifications");
            } else {
                stopService(new Intent(NotificationService.this, NotificationService.class));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void StartServiceAgain() {
        // On Android O and later, startForeground is called using a silent, badge-free channel
        // that is created only if absent, and the notification is removed 50 ms later by
        // stopForeground(true) posted on a Handler of the calling thread.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) NotificationService.this.getSystemService(NOTIFICATION_SERVICE);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "MiniSocialHelper_ID");

            NotificationChannel channel = new NotificationChannel("MiniSocialHelper_ID",
                    "MiniSocialHelper",
                    NotificationManager.IMPORTANCE_NONE);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);
            channel.setSound(null, null);
            channel.setShowBadge(false);

            if (mNotificationManager != null) {
                if (mNotificationManager.getNotificationChannel("MiniSocialHelper_ID") == null) {
                    mNotificationManager.createNotificationChannel(channel);
                }
            }

            notificationBuilder.setSmallIcon(R.drawable.mini_social_icon);
            notificationBuilder.setColor(Color.parseColor("#ff3b5998"));

            // The id is the current time modulo 11000, so it lies between 0 and 10999; a time
            // ending in 12345 ms gives 1345.
            int id = (int) (System.currentTimeMillis() % 11000);
            startForeground(id, notificationBuilder.build());
            new Handler().postDelayed(() -> stopForeground(true), 50);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        try {
            if (!mSharedPrefs.getPrivateString("C_User").equals("")) {
                if (mSharedPrefs.getPrivateString("NotificationKey").equals("true")) {
                    super.onTaskRemoved(rootIntent);
                }
            }
        } catch (NullPointerException ignore) {
            // mSharedPrefs is only set once onStartCommand has run
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
