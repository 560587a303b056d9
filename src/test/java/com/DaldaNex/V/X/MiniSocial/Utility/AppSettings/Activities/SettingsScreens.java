/*
 * Test support for the settings screens. start clears every screen's static open flag, builds the
 * activity with the intent the app's launcher sends and drains the main looper. click, tapListRow
 * and answer then act as taps on preference rows, sheet rows and dialog buttons, each followed by
 * looper time so posted work runs before the caller asserts. The main looper stays paused under
 * Robolectric, so nothing the screens post runs until idle is called. Sheets appear only after a
 * background thread posts back, which is why tapListRow goes through waitFor; startWorkManager
 * must run before starting a screen that schedules work.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.startup.AppInitializer;
import androidx.work.WorkManagerInitializer;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.DaldaNex.V.X.MiniSocial.ContactTeam.AboutSection.About;
import com.DaldaNex.V.X.MiniSocial.Extras.AppIntro.AppIntro;
import com.DaldaNex.V.X.MiniSocial.Extras.PinLockLibrary.PinActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.SpecialSearchActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.FacebookUrlHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Starts the settings screens as the app's launchers do and drives their rows and sheets (test support). */
public final class SettingsScreens {
    private SettingsScreens() {}

    /**
     * The screens' "already open" flags are static and outlive a test here, as they would not outlive a process: they
     * are cleared as in a new process, so a launcher does not skip a screen that an earlier test left open.
     */
    public static void newProcess() {
        MainBaseSettings.isActive = false;
        PrivacySettings.isActive = false;
        NotificationSettings.isRunning = false;
        CustomizationSettings.isRunning = false;
        ExtraSettings.isRunning = false;
        About.visible = false;
        AppIntro.isRunning = false;
        PinActivity.isForeground = false;
        SpecialSearchActivity.isForeground = false;
        FacebookUrlHandler.started = false;
    }

    /** The intent ActivityLauncher.launchActivity sends with an empty tag and message, in a new process. */
    public static <T extends Activity> T start(Class<T> cls) {
        newProcess();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(new Bundle());
        intent.putExtra("", "");
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Drains whatever was posted during creation, so the rows are ready when the test clicks.
        idle(0);
        return activity;
    }

    /** Android creates the manifest's androidx.startup provider, which starts WorkManager, before the app runs; Robolectric does not. */
    public static void startWorkManager() {
        // The cached singletons of App Startup and WorkManager are cleared, so WorkManager is
        // initialized afresh for this test's application instead of reusing an earlier test's
        // instance.
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance", null);
        AppInitializer.getInstance(RuntimeEnvironment.getApplication()).initializeComponent(WorkManagerInitializer.class);
    }

    public static void idle(long ms) {
        // idleFor moves the clock forward by ms and runs what falls due; the following idle runs
        // anything posted in response. idle(0) only drains what is already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the row with this key in the screen's preference fragment, as a tap does. */
    public static Preference click(FragmentActivity activity, String key) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(com.DaldaNex.V.X.MiniSocial.R.id.layout_settings_fragment);
        // An unknown key gives null here, and performClick then fails the test.
        Preference preference = fragment.findPreference(key);
        preference.performClick();
        idle(0);
        return preference;
    }

    /** Taps row `position` of the list with this id in the window (an open sheet or panel), then lets its delays pass. */
    public static void tapListRow(Activity activity, int listId, int position) {
        RecyclerView list = waitFor(activity, listId);
        // The list is measured at 720 px wide and up to 4000 px high, because RecyclerView makes
        // no view holders until it is laid out. A position that does not fit within 4000 px has no
        // holder, and the click then fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // 1000 ms of looper time covers delays the sheet posts after a choice.
        idle(1000);
    }

    /** Presses a button of the latest dialog (DialogInterface.BUTTON_*) and lets its delays pass. */
    public static void answer(int button, long ms) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The button pressed belongs to the most recent dialog, which must be an androidx
        // AlertDialog or the cast fails; ms of looper time follows the press.
        idle(ms);
    }

    /** Sheets are built from a post that an io thread makes: waits for it, up to two seconds. */
    public static <T extends View> T waitFor(Activity activity, int id) {
        // Each of the 200 rounds gives 10 ms of looper time, so a post already made can run, then
        // sleeps 10 ms of real time so the io thread can post. That bounds the wait at about 200 ×
        // 10 ms = 2 s of looper time.
        for (int i = 0; i < 200; i++) {
            idle(10);
            T view = activity.getWindow().getDecorView().findViewById(id);
            if (view != null) return view;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The id appears as a number in the message.
        throw new AssertionError("no view " + id);
    }
}
