package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts activities from the given context. launchActivity casts it to Activity, so only an
 * Activity context works there.
 */
public class ActivityLauncher {

    private final Context context;

    public ActivityLauncher(Context context) {
        this.context = context;
    }

    /**
     * Starts a new Activity.
     *
     * @param aClass           activity that you want to open
     * @param isActivityActive if activity is already open.
     * @param tag1             intent tag.
     * @param message1         intent message.
     * @param animIn           open anim resource.
     * @param animOut          close anim resource.
     */
    public void launchActivity(Class aClass, boolean isActivityActive,
                               String tag1, String message1, int animIn, int animOut) {
        // Nothing happens when the caller reports the activity is already open, which avoids a
        // second instance.
        if (!isActivityActive) {
            Bundle bundle = new Bundle();
            // The extra is added only when both tag and message are non-null. An empty message
            // such as "" is still added.
            if (tag1 != null && message1 != null) {
                bundle.putString(tag1, message1);
            }
            Intent intent = new Intent(context, aClass);
            intent.putExtras(bundle);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(animIn, animOut);
        }
    }

    /**
     * Starts a new Activity and clears the Last Activity from the Task.
     *
     * @param aClass           activity that you want to open
     * @param isActivityActive if activity is already open.
     * @param tag1             intent tag.
     * @param message1         intent message.
     */
    public void launchActivityClearTask(Class aClass, boolean isActivityActive,
                                        String tag1, String message1) {
        // Same skip rule as launchActivity, but no transition is applied, so any Context works.
        if (!isActivityActive) {
            Bundle bundle = new Bundle();
            bundle.putString(tag1, message1);
            Intent intent = new Intent(context, aClass);
            intent.putExtras(bundle);
            // Starts in a new task and clears the existing activities from the task
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

}
