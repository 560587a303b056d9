/*
 * Builds and posts a system notification from a title, text, images and a tap action, taking its
 * alert behaviour from stored preferences. showNotification fills a NotificationCompat builder
 * and, on Android O and later, also configures the shared channel field. It then registers that
 * channel if its id is new and posts the notification under the caller's id. Vibration, light and
 * sound are read per group key, and colorFromName turns a stored light-colour name into a colour
 * int. Only the keys "NotificationGroup" and "MessagesGroup" receive these settings; any other key
 * keeps the builder defaults.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.navigation.AppPreferences;
import app.navigation.UiHelper;

public class NotificationHelper {
    public final Context context;
    public final AppPreferences preferences;
    public final NotificationManager notificationManager;
    /**
     * On Android O and later this is replaced by a fresh NotificationChannel on every
     * showNotification call and read only within that call; this class never assigns it on older
     * versions.
     */
    public NotificationChannel channel;

    public NotificationHelper(Context context) {
        this.context = context;
        preferences = new AppPreferences(context);
        new UiHelper(context);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Maps a stored light-colour name to a colour int; "None" gives a transparent colour, while
     * "Default" and any unrecognised name fall through to the same colour built from HSV values. A
     * null name throws NullPointerException, as any switch on a null string does.
     */
    public final int colorFromName(String colorName) {
        switch (colorName) {
            case "Blue":
                return Color.BLUE;
            case "Red":
                return Color.RED;
            case "Green":
                return Color.GREEN;
            case "Yellow":
                return Color.YELLOW;
            case "White":
                return Color.WHITE;
            case "Black":
                return Color.BLACK;
            case "Cyan":
                return Color.CYAN;
            case "Magenta":
                return Color.MAGENTA;
            case "None":
                return Color.TRANSPARENT;
            case "Default":
            default:
                return Color.HSVToColor(new float[]{
                        (float)349,
                        (float)70.5,
                        (float)85.1});
        }
    }

    /**
     * smallIcon is a drawable resource id, largePicture may be null, and bigPicture decides the
     * expanded style. A later call with the same notificationId replaces the earlier notification
     * instead of adding another one.
     */
    public void showNotification(int notificationId, String title, String text, Bitmap largePicture, Bitmap bigPicture, PendingIntent pendingIntent, String channelId, String channelName, String notificationGroup, int smallIcon) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(title)
                .setContentText(text)
                .setLargeIcon(largePicture)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setGroupSummary(true)
                .setAutoCancel(true);
        // With a big picture the text becomes the picture's summary line; without one, the
        // big-text style lets long text expand instead of being cut to one line.
        if (bigPicture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .setSummaryText(text)
                    .bigPicture(bigPicture));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(text));
        }
        builder.setColor(Color.parseColor("#ff3b5998"));
        builder.setSmallIcon(smallIcon);
        // The channel must exist before the group switch below, because on O and later that switch
        // configures it. Importance is set on the channel there, while older versions take the
        // priority from the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        switch (notificationGroup) {
            case "NotificationGroup":
                if(preferences.getPrivateString("NotificationVibrationKey").equals("true")){
                    // Vibration pattern values alternate wait and vibrate times in milliseconds:
                    // wait 500, then vibrate 500.
                    builder.setVibrate( new long[] { 500, 500 });
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        channel.enableVibration(true);
                    }
                } else{
                    // A single zero is only an initial wait with no vibrate period, so the device
                    // does not vibrate.
                    builder.setVibrate( new long[] { 0});
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        channel.enableVibration(false);
                    }
                }
                if(preferences.getPrivateString("NotificationLedKey").equals("true")){
                    // The light blinks 1500 ms on and 1000 ms off, in the colour named by the
                    // stored preference.
                    builder.setLights(colorFromName(preferences.getPrivateString("NotificationColorLedTitle")), 1500 , 1000);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        channel.enableLights(true);
                        channel.setLightColor(colorFromName(preferences.getPrivateString("NotificationColorLedTitle")));
                    }
                }
                // An empty stored sound falls back to the system default notification sound, and
                // the channel sound is then left unchanged.
                if(preferences.getString("NotificationSoundKey").equals("")){
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }else{
                    builder.setSound (Uri.parse(preferences.getPrivateString("NotificationSoundKey")));
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        channel.setSound(Uri.parse(preferences.getPrivateString("NotificationSoundKey")), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                    }
                }
                builder.setGroup("NotificationGroup");
                break;
            // Same steps as the case above, read from the messages preference keys.
            case "MessagesGroup":
                if(preferences.getPrivateString("MessagesVibrationKey").equals("true")){
                    builder.setVibrate( new long[] { 500, 500 });
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        channel.enableVibration(true);
                    }
                } else{
                    builder.setVibrate( new long[] { 0});
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        channel.enableVibration(false);
                    }
                }
                if(preferences.getPrivateString("MessagesLedKey").equals("true")){
                    builder.setLights(colorFromName(preferences.getPrivateString("MessagesColorLedTitle")), 1500 , 1000);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        channel.enableLights(true);
                        channel.setLightColor(colorFromName(preferences.getPrivateString("MessagesColorLedTitle")));
                    }
                }
                if(preferences.getString("MessagesSoundKey").equals("")){
                    builder.setSound (RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }else{
                    builder.setSound (Uri.parse(preferences.getPrivateString("MessagesSoundKey")));
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        channel.setSound(Uri.parse(preferences.getPrivateString("MessagesSoundKey")), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                    }
                }
                builder.setGroup("MessagesGroup");
                break;
        }
        // The channel is registered only when none exists with this id. An existing channel keeps
        // the vibration, light and sound settings it was created with, so later preference changes
        // do not reach it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if (notificationManager.getNotificationChannel(channelId) == null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        // FLAG_ONLY_ALERT_ONCE keeps a re-post under an existing id silent; FLAG_AUTO_CANCEL
        // removes the notification when it is tapped.
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);
    }
}
