/*
 * Walks the app the way a user would reach it and records each screen. One intent is resolved from
 * the launcher entry or a given class name, built by start(), and then each activity it starts is
 * followed up to the hop limit. The ids named in the click list are clicked on the last of these
 * activities. After every start or click, settle() runs the looper and show() prints the view tree
 * and saves a screenshot. The step counter is shared by all saves, so file names sort in the order
 * the screens were reached. At the end it prints the preferences the app wrote.
 */
package com.DaldaNex.V.X.MiniSocial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.TreeMap;

import app.ads.MainScreen;
import app.navigation.AppPreferences;
import app.net.tls.LocalRulesServer;

/**
 * Not a test: starts the app's launcher activity (from the manifest) under Robolectric, prints each screen's view
 * tree and saves a screenshot to target/screenshots/. Its name does not end in Test, so the default surefire run
 * skips it; run it with
 *   mvn -q test -Dtest=LaunchApp [-Dlaunch.activity=pkg.SomeActivity] [-Dlaunch.click=id1,id2]
 *       [-Dlaunch.wait=ms (looper time to let pass after each step, default 0)] [-Dlaunch.follow=N (default 3)]
 * Started activities (e.g. splash -> main) are followed up to N times; clicks go to the last activity. The rules
 * server and the country lookup are the stand-in LocalRulesServer (stubs/), serving the answers that ship there; at
 * the end the preferences that the app stored are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    /**
     * Read once per instance; the default of 0 makes settle() do a plain idle instead of a timed
     * wait.
     */
    private final Duration wait = Duration.ofMillis(Long.getLong("launch.wait", 0L));
    /**
     * Incremented before each file name is built, so the first screenshot is numbered 01.
     */
    private int step;

    @Test
    public void launch() throws Exception {
        // Opened before any activity exists, so the app's connectivity probe finds a listener on
        // its first check.
        LocalNet.online();
        LocalRulesServer.start();
        // The rules server is started and loaded with its answers before the first activity is
        // built.
        LocalRulesServer.serveShipped();
        Context app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("launch.activity", "");
        // An empty property selects the manifest's launcher intent, which the package manager
        // returns as null when there is none; otherwise the named class is started explicitly.
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");

        Activity activity = start(intent);
        // Each hop consumes the current activity's next started intent. It stops at none, or at an
        // implicit intent without a component, because start() needs a class name to load. For
        // example, with the default of 3, a splash that starts main, which starts nothing, ends
        // after one hop.
        for (int hops = Integer.getInteger("launch.follow", 3); hops > 0; hops--) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            System.out.println("== started " + next);
            activity = start(next);
        }
        // Splitting an empty property yields one empty string, which the isEmpty check skips, so
        // by default nothing is clicked; stray commas such as "a,,b" are skipped the same way.
        for (String id : System.getProperty("launch.click", "").split(",")) {
            if (id.isEmpty()) continue;
            // getIdentifier returns 0 for an unknown name, and findViewById is not called with 0,
            // so an unknown id and a view missing from the layout both end in the same error.
            int resId = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
            View v = resId == 0 ? null : activity.findViewById(resId);
            if (v == null) throw new AssertionError("no view with id " + id + " on " + activity);
            System.out.println("== click #" + id);
            // Remembered so that only a dialog opened by this click is printed, since
            // getLatestDialog keeps returning the last dialog ever shown.
            Dialog before = ShadowDialog.getLatestDialog();
            v.performClick();
            settle();
            show(activity, "click-" + id);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != before && dialog.isShowing()) {
                System.out.println("== dialog " + dialog.getClass().getName());
                print(dialog.getWindow().getDecorView(), activity.getResources(), "");
                save(dialog.getWindow().getDecorView(), "dialog-" + id);
            }
            // Reported only, not followed; later clicks still go to the same activity.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) System.out.println("== started " + next);
            if (ShadowToast.getLatestToast() != null) System.out.println("== toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        AppPreferences prefs = new AppPreferences(app);
        // Copying into a TreeMap sorts the keys so the printed output has a stable order.
        System.out.println("== stored " + new TreeMap<>(prefs.preferences.getAll()) + " isIndia=" + AppPreferences.isIndia);
    }

    private Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, post-create, resume and visible before
        // settling.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        show(activity, "start");
        return activity;
    }

    // with a wait, the looper's clock runs in steps with real time between them, so the io threads' fetches land
    private void settle() {
        // With no wait, idle() runs only what is due now without moving the clock.
        if (wait.isZero()) shadowOf(Looper.getMainLooper()).idle();
        else MainScreen.idle(wait.toMillis());
    }

    private void show(Activity activity, String what) throws Exception {
        System.out.println("== " + activity.getClass().getName() + " [" + what + "] title=\"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), activity.getResources(), "");
        save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-" + what);
    }

    private void save(View decor, String what) throws Exception {
        // For example, the third save of ActivityHandler at start becomes
        // launch-03-ActivityHandler-start.png.
        File png = new File(String.format("target/screenshots/launch-%02d-%s.png", ++step, what));
        Bitmap bitmap = Screenshots.capture(decor, png);
        System.out.println("== screenshot " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /**
     * Prints one line per view, depth first, in the form "TextView #title [0,24 360x48] "Hi"
     * clickable". Only the android.widget. and android.view. prefixes are stripped, so androidx
     * and app classes keep their full names.
     */
    static void print(View v, Resources res, String indent) {
        StringBuilder line = new StringBuilder(indent)
                .append(v.getClass().getName().replaceFirst("^android\\.(widget|view)\\.", ""));
        if (v.getId() != View.NO_ID) {
            try {
                // Ids that are not resource entries, such as ids generated at runtime, throw
                // NotFoundException and are printed in hex instead.
                line.append(" #").append(res.getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        line.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        // Only non-visible states are tagged; visible views get no marker.
        if (v.getVisibility() != View.VISIBLE) line.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) line.append(" \"").append(((TextView) v).getText()).append('"');
        if (v.getContentDescription() != null) line.append(" desc=\"").append(v.getContentDescription()).append('"');
        if (v.hasOnClickListeners()) line.append(" clickable");
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level of children is indented two more spaces than its parent.
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), res, indent + "  ");
        }
    }
}
