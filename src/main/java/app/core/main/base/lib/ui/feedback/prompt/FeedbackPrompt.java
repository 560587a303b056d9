/*
 * Installs a process-wide uncaught exception handler that turns a crash into a launch of
 * ErrorActivity. Once installed, a lifecycle callback records the created, resumed, paused and
 * destroyed events of every screen into a bounded queue. The handler reads that queue when it
 * builds the crash Intent. Builder collects the options, and build constructs the handler and
 * installs it if enabled.
 */
package app.core.main.base.lib.ui.feedback.prompt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.DaldaNex.V.X.MiniSocial.ContactTeam.ReportSection.ExceptionHandler.ErrorActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

/**
 * The crash handler. Once built and enabled, an uncaught exception opens ErrorActivity with the
 * stack trace (EXTRA_STACK_TRACE), the exception's name (EXCEPTION_NAME) and a log of the last
 * screens the user went through (EXTRA_ACTIVITY_LOG), which the crash screen puts in its report.
 * The message heads that log. When not cancelable the crashed process then ends; when cancelable
 * the exception also goes on to the handler that was installed before.
 */
public class FeedbackPrompt implements Thread.UncaughtExceptionHandler {

    // How many lifecycle entries the activity log keeps
    public static final int MAX_LOG_ENTRIES = 30;

    /**
     * The application context is kept rather than a screen's context, so the handler can still
     * start an activity after the screen that crashed is gone.
     */
    public final Context context;
    public final boolean cancelable;
    public final String message;
    /**
     * Captured in the constructor, so it is whichever default handler existed when the prompt was
     * built, not when install ran.
     */
    public final Thread.UncaughtExceptionHandler previousHandler;
    /**
     * Guarded by the object's lock, since addEntry writes it from lifecycle callbacks and
     * getActivityLog reads it from the crashing thread.
     */
    public final ArrayDeque<String> activityLog = new ArrayDeque<>();

    public FeedbackPrompt(Builder builder) {
        this.context = builder.context.getApplicationContext();
        this.cancelable = builder.cancelable;
        this.message = builder.message;
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Starts recording screen changes and takes over uncaught exceptions.
     */
    public void install() {
        // Lifecycle callbacks can only be registered on an Application. Any other context still
        // gets the crash handler, but its activity log stays empty.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new ActivityLog());
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        // The whole trace, including its causes, is written into a string so it can travel as an
        // Intent extra.
        throwable.printStackTrace(new PrintWriter(trace));

        Intent intent = new Intent(context, ErrorActivity.class);
        intent.putExtra("EXTRA_STACK_TRACE", trace.toString());
        intent.putExtra("EXTRA_ACTIVITY_LOG", getActivityLog());
        intent.putExtra("EXCEPTION_NAME", throwable.toString());
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK drops
        // the crashed task's screens, so ErrorActivity opens on its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

        // When cancelable is set but there was no earlier handler, the process is still killed.
        if (cancelable && previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        } else {
            Process.killProcess(Process.myPid());
        }
    }

    public synchronized String getActivityLog() {
        StringBuilder log = new StringBuilder();
        // A null message and an empty message both add no header line.
        if (message != null && !message.equals("")) {
            log.append(message).append("\n");
        }
        for (String entry : activityLog) {
            log.append(entry).append("\n");
        }
        return log.toString();
    }

    private synchronized void addEntry(Activity activity, String event) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        activityLog.addLast(time + ": " + activity.getClass().getSimpleName() + " " + event);
        // Trims from the oldest end. With 30 entries stored, adding a 31st drops the first, so the
        // log always holds the 30 most recent events.
        while (activityLog.size() > MAX_LOG_ENTRIES) {
            activityLog.removeFirst();
        }
    }

    /**
     * Started, stopped and save-state events are ignored; only the four transitions with bodies
     * are recorded.
     */
    private class ActivityLog implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The crash screen itself is not logged
            if (!(activity instanceof ErrorActivity)) addEntry(activity, "created");
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (!(activity instanceof ErrorActivity)) addEntry(activity, "resumed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (!(activity instanceof ErrorActivity)) addEntry(activity, "paused");
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (!(activity instanceof ErrorActivity)) addEntry(activity, "destroyed");
        }
    }

    public static class Builder {
        public final Context context;
        public boolean cancelable = true;
        /**
         * When false, build returns a prompt that was never installed, so it has no effect on
         * crashes.
         */
        public boolean enabled = true;
        public String message = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The handler is installed only when enabled.
         */
        public FeedbackPrompt build() {
            FeedbackPrompt prompt = new FeedbackPrompt(this);
            if (enabled) {
                prompt.install();
            }
            return prompt;
        }
    }
}
