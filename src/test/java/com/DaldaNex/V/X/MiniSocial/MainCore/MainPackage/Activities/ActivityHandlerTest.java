/*
 * Routing tests for the launcher splash. launch() builds the splash from the manifest's launcher
 * intent and steps real time and looper time until it finishes. next() then consumes and checks
 * the one activity it started. Between launches the tests write the preferences the later screens
 * would store, so each new splash takes the next branch. The second test uses IoHold to run the io
 * work on its own thread and checks that the route happens only on the main looper.
 */
package com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.DaldaNex.V.X.MiniSocial.Extras.AppIntro.AppIntro;
import com.DaldaNex.V.X.MiniSocial.Extras.AppIntro.FirstSetupView.FirstSetupClass;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.navigation.AppPreferences;
import app.navigation.IoHold;

@RunWith(RobolectricTestRunner.class)
public class ActivityHandlerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = new AppPreferences(app);

    /** Starts the launcher activity and lets its io-thread defaults and the splash animation run out. */
    private ActivityHandler launch() throws InterruptedException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityHandler splash = (ActivityHandler) Robolectric.buildActivity(ActivityHandler.class, launcher).setup().get();
        // Up to 200 rounds of 10 ms real sleep and 100 ms of looper time, so up to 20 s of looper
        // time. This lets io-thread defaults land and the splash animation end; the loop stops as
        // soon as the splash is finishing.
        for (int i = 0; i < 200 && !splash.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("the splash finishes after routing", splash.isFinishing());
        return splash;
    }

    private static Intent next(Activity splash, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // checked only once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void routesFirstRunIntroThenSetupThenLoginThenMain() throws Exception {
        // First run: the defaults send the splash to the intro, after the animated splash
        ActivityHandler splash = launch();
        next(splash, AppIntro.class);
        // The logo fades in
        assertEquals(View.VISIBLE, splash.logoView.getVisibility());

        // The intro's "get started" and the first setup's Continue store these
        prefs.saveString("AppIntroPref", "false");
        // Each launch builds a fresh splash, and the preference saved just before moves the route
        // one screen further.
        next(launch(), FirstSetupClass.class);
        prefs.saveString("FirstSetupClass", "false");
        Intent login = next(launch(), LoginActivity.class);
        // The extra's key is the target class's name and its value is the login page URL.
        assertEquals("https://touch.facebook.com/login", login.getStringExtra("LoginActivity"));

        // The login page stores the account's c_user
        prefs.saveString("C_User", "100001");
        next(launch(), MainActivity.class);
    }

    @Test
    public void splashTurnedOffRoutesWithoutTheAnimationOnTheMainThread() throws Exception {
        prefs.saveString("SplashScreenKey", "false");
        // The io work is held back until the splash is up, then run on a thread of its own
        IoHold io = new IoHold();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityHandler first = Robolectric.buildActivity(ActivityHandler.class, launcher).setup().get();
        // Called after setup() so the held work runs only once the splash is up.
        io.runOffMainThread();
        // Nothing is started or finished off the main thread
        assertEquals(null, shadowOf(first).peekNextStartedActivity());
        assertFalse(first.isFinishing());
        // Running the main looper is what finishes the splash and starts the next screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());
        next(first, AppIntro.class);

        prefs.saveString("AppIntroPref", "false");
        prefs.saveString("FirstSetupClass", "false");
        prefs.saveString("C_User", "100001");
        ActivityHandler splash = launch();
        next(splash, MainActivity.class);
        // No theme was applied: the logo keeps the layout's picture untinted
        assertEquals(null, splash.logoView.getColorFilter());
    }

    @Test
    public void storedThemeColoursTintTheSplash() throws Exception {
        // Defaults are stored first so only the two colour keys differ from a normal run.
        prefs.initDefaults();
        prefs.saveString("MainColorKey", "#ff112233");
        prefs.saveString("TextColorKey", "#ff445566");
        ActivityHandler splash = launch();
        // The background is read as a ColorDrawable, so the stored colour must be applied as a
        // plain colour background.
        assertEquals(Color.parseColor("#ff112233"), ((ColorDrawable) splash.rootLayout.getBackground()).getColor());
        assertEquals("#ff445566", splash.textColor);
    }
}
