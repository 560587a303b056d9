/*
 * Checks what happens when App starts: the Fresco image pipeline is set up, an RxJava error
 * handler takes undeliverable errors, and a default uncaught-exception handler opens ErrorActivity
 * with the exception's name, its stack trace and a log of screen states, then kills the process. A
 * second test checks that a language stored with LanguageHelper applies to a screen started
 * afterwards. @After restores the default locale and removes the default uncaught-exception
 * handler, because both are JVM-wide state that these tests change.
 */
package com.DaldaNex.V.X.MiniSocial.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.DaldaNex.V.X.MiniSocial.ContactTeam.ReportSection.ExceptionHandler.ErrorActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.R;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.Locale;

import app.language.LanguageHelper;
import io.reactivex.plugins.RxJavaPlugins;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Captured when the test instance is built, before any test changes the locale.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(locale);
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void startInstallsErrorHandlersAndImagePipeline() {
        // The cast holds because Robolectric builds the manifest's application class.
        App app = (App) RuntimeEnvironment.getApplication();
        assertTrue(Fresco.hasBeenInitialized());
        // An error no stream can take any more is swallowed instead of ending the app
        RxJavaPlugins.onError(new IllegalStateException("late"));

        // A crash after a screen was shown opens the crash screen with the trace, the name and the screens' log
        Activity splash = Robolectric.buildActivity(ActivityHandler.class).setup().get();
        // Calls the installed handler directly on the test thread, so the crash handling runs
        // before the next line.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent crash = shadowOf(app).getNextStartedActivity();
        // Other screens may be started ahead of the crash screen, so the loop skips them until
        // ErrorActivity or the end of the queue; if none is found, crash is null and the next line
        // throws.
        while (crash != null && !crash.getComponent().getClassName().equals(ErrorActivity.class.getName())) {
            crash = shadowOf(app).getNextStartedActivity();
        }
        // EXCEPTION_NAME holds the exception's toString: the class name, a colon and the message.
        assertEquals("java.lang.IllegalStateException: boom", crash.getStringExtra("EXCEPTION_NAME"));
        // The trace contains this test class because the exception was created here.
        assertTrue(crash.getStringExtra("EXTRA_STACK_TRACE").contains("AppStartTest"));
        String log = crash.getStringExtra("EXTRA_ACTIVITY_LOG");
        assertTrue(log.startsWith(app.getString(R.string.collecting_option_description)));
        // The log records each screen's lifecycle step by simple class name, here "ActivityHandler
        // resumed".
        assertTrue(log.contains(splash.getClass().getSimpleName() + " resumed"));
        // Not cancelable: the crashed process ends
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void chosenLanguageAppliesToTheScreensStartedAfterwards() {
        // As the language dialog stores it
        LanguageHelper.setLanguage(RuntimeEnvironment.getApplication(), "de");
        Activity splash = Robolectric.buildActivity(ActivityHandler.class).setup().get();
        // The first locale in the splash screen's configuration has the language "de".
        assertEquals("de", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
