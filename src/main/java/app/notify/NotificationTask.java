/*
 * Downloads a notification image in the background, then posts a notification through
 * NotificationHelper with a tap action that opens an app screen. loadAndNotify fetches imageUrl on
 * an RxJava io thread and crops it to a circle, or substitutes a default avatar on failure, then
 * hands the bitmap to onNext. onNext builds the PendingIntent from buildIntent and, one second
 * later, posts the notification on the Handler's thread. Only the "NotificationGroup" and
 * "MessagesGroup" keys lead to a notification.
 */
package app.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.content.res.ResourcesCompat;

import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.FacebookUrlHandler;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.MessageActivity;
import com.DaldaNex.V.X.MiniSocial.R;

import app.navigation.UiHelper;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationTask {
    public final Context context;
    public final int notificationId;
    public final String title, text, imageUrl, targetUrl, channelId, channelName, groupKey;
    /**
     * The Handler is created with no explicit Looper, so it is bound to the thread that runs the
     * constructor. That thread needs a Looper, and the delayed posting in onNext runs on it.
     */
    public final Handler handler;
    public final UiHelper bitmapHelper;
    public final NotificationHelper notificationHelper;

    public NotificationTask(Context context, int notificationId, String title, String text, String imageUrl, String targetUrl, String channelId, String channelName, String groupKey) {
        this.context = context;
        this.notificationId = notificationId;
        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
        this.channelId = channelId;
        this.channelName = channelName;
        this.groupKey = groupKey;
        this.handler = new Handler();
        this.bitmapHelper = new UiHelper(context);
        this.notificationHelper = new NotificationHelper(context);
    }

    /**
     * Chooses the screen by group: keys starting with "MessagesGroup" open MessageActivity and all
     * others open FacebookUrlHandler. Each gets a fixed URL under its own extra key, plus the
     * notification id.
     */
    public final Intent buildIntent() {
        String url_log = "url_intent - " + targetUrl;
        String Gropu = "Group - " + groupKey;
        Intent intent;
        Bundle b = new Bundle();
        if (groupKey.startsWith("MessagesGroup")) {
            b.putString("MessageActivity", "https://touch.facebook.com/messages/?folder=unread");
            b.putInt("NotificationID", notificationId);
            intent = new Intent(context, MessageActivity.class);
        } else {
            b.putString("FacebookUrlHandler_URL", "https://touch.facebook.com/notifications.php");
            b.putInt("NotificationID", notificationId);
            intent = new Intent(context, FacebookUrlHandler.class);
        }
        // NEW_TASK lets an activity start from a non-activity context such as a service; CLEAR_TOP
        // closes any activities stacked above an existing instance of the target.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(b);
        return intent;
    }

    public void loadAndNotify() {
        // defer postpones the download until subscription, so subscribeOn moves the network work
        // onto the io scheduler instead of the calling thread.
        Observable.defer(() -> {
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null for data it cannot decode, and RxJava 2 rejects null
                // items. On the pre-Lollipop branch such a null passed to Observable.just
                // therefore lands in the NullPointerException fallback below.
                Bitmap ret = BitmapFactory.decodeStream(input);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Bitmap circleBitmap = bitmapHelper.toCircleBitmap(ret);
                        return Observable.just(circleBitmap);
                    } else {
                        return Observable.just(ret);

                    }

                } catch (NullPointerException ignore) {
                    // The two known groups fall back to the app logo and any other key to the
                    // notify logo, each drawn as a circular avatar on the same fixed colour.
                    switch (groupKey) {
                        case "NotificationGroup":
                        case "MessagesGroup":
                            return Observable.just(bitmapHelper.createCircleAvatar(ResourcesCompat.getDrawable(context.getResources(), R.drawable.default_app_logo, null), Color.parseColor("#ff3b5998")));
                        default:
                            return Observable.just(bitmapHelper.createCircleAvatar(ResourcesCompat.getDrawable(context.getResources(), R.drawable.default_notify_logo, null), Color.parseColor("#ff3b5998")));
                    }
                }
            } catch (IOException e) {
                // Covers a malformed URL and failed connections or reads; the same fallback
                // avatars are emitted, so a notification still appears.
                e.printStackTrace();
                switch (groupKey) {
                    case "NotificationGroup":
                    case "MessagesGroup":
                        return Observable.just(bitmapHelper.createCircleAvatar(ResourcesCompat.getDrawable(context.getResources(), R.drawable.default_app_logo, null), Color.parseColor("#ff3b5998")));
                    default:
                        return Observable.just(bitmapHelper.createCircleAvatar(ResourcesCompat.getDrawable(context.getResources(), R.drawable.default_notify_logo, null), Color.parseColor("#ff3b5998")));
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<Bitmap>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Bitmap bitmap) {
                // notificationId as request code keeps one PendingIntent per notification. With
                // FLAG_IMMUTABLE alone, an existing matching PendingIntent keeps its old extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, buildIntent(), PendingIntent.FLAG_IMMUTABLE);
                // onNext runs on an io thread because no observeOn is applied; the Handler moves
                // the posting back to its own thread after 1000 ms.
                handler.postDelayed(() -> {
                    switch (groupKey) {
                        case "NotificationGroup":
                        case "MessagesGroup":
                            try {
                                notificationHelper.showNotification(notificationId, title, text, bitmap, null, pendingIntent, channelId, channelName, groupKey, R.drawable.default_app_logo);
                            } catch (NullPointerException e) {
                                notificationHelper.showNotification(notificationId, title, text, bitmapHelper.createCircleAvatar(ResourcesCompat.getDrawable(context.getResources(), R.drawable.default_notify_logo, null), Color.parseColor("#ff3b5998")), null, pendingIntent, channelId, channelName, groupKey, R.drawable.default_app_logo);
                            }
                            break;
                        default:
                            break;

                    }
                }, 1000);
            }

            // Errors are swallowed, so a failure outside the caught exceptions ends the stream
            // with no notification.
            @Override
            public void onError(Throwable e) {
            }
        });
    }

}
