/*
 * Keeps a static list of every ActivityController it builds, so that closeAll can tear them all
 * down after a test. next looks up the package's launch intent, starts that activity through the
 * same list, and then uses follow and until to poll for the first intent it starts. Polling
 * alternates steps of the paused main looper's clock with real sleeps, because the work that leads
 * to the next intent runs partly on other threads. closeAll must run after every test that calls
 * start; otherwise controllers pile up across tests in the same JVM.
 */
package com.DaldaNex.V.X.MiniSocial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app's launcher (the splash) as Android does and returns the intent it sends on, once its background
 * start-up work and its animation are over; starts the screens a test opens and closes them after it, so that their
 * static "is open" flags don't stay set for the next test.
 */
public final class SplashRoute {
    /**
     * Shared by every test in the JVM; only closeAll empties it.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private SplashRoute() {}

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start, postCreate, resume and visible before it
        // is returned.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Stops and destroys every screen a test started (call from @After). */
    public static void closeAll() {
        // Each controller is torn down on its own. A screen that has already finished throws here,
        // and the throw is swallowed so the rest still close and the list is still cleared.
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException | Error e) {
                // already finished or destroyed
            }
        }
        opened.clear();
    }

    public static Intent next() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity;
        // startLauncher would then fail on getComponent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(startLauncher(launch));
    }

    private static Activity startLauncher(Intent launch) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            return start(cls, launch);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper run until the activity starts another one. */
    public static Intent follow(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda hand out the intent it found; getNextStartedActivity
        // also removes that intent from the shadow's queue.
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Lets the main looper's clock run in steps of 100 ms, giving the app's background threads time between them,
     * until the condition holds (25 s of looper time at most).
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 100 ms make the 25 s looper bound, while real time adds about 250 × 50 ms
        // = 12.5 s. The condition is checked before the first step, so a condition that already
        // holds costs nothing.
        for (int i = 0; i < 250; i++) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in time");
    }
}
