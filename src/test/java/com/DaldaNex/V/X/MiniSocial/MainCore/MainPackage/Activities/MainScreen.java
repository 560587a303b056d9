/*
 * signedIn writes the preferences that make the splash route a user straight to MainActivity.
 * launch runs the splash, checks the intent it sends and starts MainActivity from that intent.
 * idle and await advance the main looper so that posted work and io-thread results land. jsResult
 * supplies the result object that onJsAlert calls need, and startProviders must run before a
 * launch for WorkManager and process-lifecycle checks to see an app that started as a new process.
 */
package com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import android.webkit.JsResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.navigation.AppPreferences;

/**
 * Test helper: starts the app as a signed-in user would, through the splash, and follows it to
 * MainActivity. Rx work runs on real io threads, so waits idle the main looper until a condition
 * holds.
 */
public final class MainScreen {
    private MainScreen() {}

    /**
     * Sets the intro and first-setup flags to false and stores account 100001 with its cookie.
     * Tests call it before launch, because the splash reads these to choose its route.
     */
    public static AppPreferences signedIn() {
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = new AppPreferences(app);
        prefs.saveString("AppIntroPref", "false");
        prefs.saveString("FirstSetupClass", "false");
        prefs.saveString("C_User", "100001");
        prefs.saveString("UserCookie", "c_user=100001; xs=9;");
        return prefs;
    }

    /** The splash routes the signed-in user; the intent it sends starts MainActivity. */
    public static ActivityController<MainActivity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<ActivityHandler> splashController = Robolectric.buildActivity(ActivityHandler.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        ActivityHandler splash = splashController.get();
        Intent[] next = new Intent[1];
        // Polls because the splash may route only after asynchronous work. The one-slot array
        // carries the popped intent out of the lambda.
        await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 10000);
        // Any other target fails and names the intent, instead of building the wrong screen.
        if (!MainActivity.class.getName().equals(next[0].getComponent().getClassName()))
            throw new AssertionError("splash started " + next[0]);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        // The splash finished itself once it routed, so Android takes it down
        if (splash.isFinishing()) splashController.pause().stop().destroy();
        // Lets work that the new activity posted during setup run before the caller inspects it.
        idle(500);
        return controller;
    }

    public static void idle(long ms) {
        // Runs main-looper tasks due within the next ms of Robolectric's clock and advances that
        // clock. No real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void await(BooleanSupplier condition, long timeoutMs) {
        // Real time, not looper time, bounds the wait, because io threads run in real time. Each
        // round idles 50 ms of looper time and sleeps 10 ms so those threads can progress. A
        // condition that never holds throws "timed out" after about timeoutMs real milliseconds.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The JsResult a page's alert() hands to WebChromeClient.onJsAlert. */
    public static JsResult jsResult() {
        try {
            // JsResult's constructor takes a hidden nested ResultReceiver interface. A dynamic
            // proxy implements it and answers every call with null, so confirm or cancel on the
            // result have no effect.
            Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
            Object proxy = java.lang.reflect.Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (o, m, a) -> null);
            java.lang.reflect.Constructor<JsResult> c = JsResult.class.getDeclaredConstructor(receiver);
            c.setAccessible(true);
            return c.newInstance(proxy);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Android creates the manifest's providers (androidx.startup: WorkManager and the process
     * lifecycle) before the app runs; Robolectric does not. The singletons they set up outlive a
     * test, so they are reset first, as in a new process.
     */
    public static void startProviders() {
        // Nulling these statics makes the provider setup below build fresh instances instead of
        // reusing those left by an earlier test.
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.startup.AppInitializer.class, "sInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance", null);
        Object process = androidx.lifecycle.ProcessLifecycleOwner.get();
        // Zero counters and both sent flags set put the process lifecycle back in its stopped
        // state. The next activity start is then seen as the app entering the foreground.
        org.robolectric.util.ReflectionHelpers.setField(process, "mStartedCounter", 0);
        org.robolectric.util.ReflectionHelpers.setField(process, "mResumedCounter", 0);
        org.robolectric.util.ReflectionHelpers.setField(process, "mPauseSent", true);
        org.robolectric.util.ReflectionHelpers.setField(process, "mStopSent", true);
        // Runs after the reset, so the initializers create new WorkManager and lifecycle
        // instances.
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class);
        Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class);
    }
}
