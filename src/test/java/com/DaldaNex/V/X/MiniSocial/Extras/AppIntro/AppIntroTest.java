/*
 * Drives the app intro through the splash routing. On a first start the intent that
 * SplashRoute.next returns must name AppIntro, and AppIntro is then started with that intent. Each
 * test checks the result through the screen's views, the stored preferences and the next activity
 * it starts. The second test sets static theme fields on MainActivity before the start and
 * restores them in a finally block, because those statics live for the whole test process.
 */
package com.DaldaNex.V.X.MiniSocial.Extras.AppIntro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.DaldaNex.V.X.MiniSocial.Extras.AppIntro.FirstSetupView.FirstSetupClass;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.SplashRoute;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.intro.slides.SlideItem;
import app.navigation.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class AppIntroTest {

    @After
    public void closeScreens() {
        SplashRoute.closeAll();
    }

    /** The first start shows four slides; "get started" stores AppIntroPref "false" and opens the first setup. */
    @Test
    public void getStartedEndsIntroAndOpensFirstSetup() throws Exception {
        Intent intent = SplashRoute.next();
        assertEquals(AppIntro.class.getName(), intent.getComponent().getClassName());

        AppIntro intro = SplashRoute.start(AppIntro.class, intent);
        assertEquals(4, ((ViewPager) intro.findViewById(R.id.intro_pager)).getAdapter().getCount());
        intro.findViewById(R.id.intro_button).performClick();
        // Idling the main looper runs the work the click posted, so the preference write and the
        // next activity start are in place before the asserts read them.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("false", new AppPreferences(intro).getString("AppIntroPref"));
        assertEquals(FirstSetupClass.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    /** In the AMOLED theme the slide titles take the accent colour, not the black of the slides. */
    @Test
    public void amoledSlidesShowTheirTitles() throws Exception {
        Intent intent = SplashRoute.next();
        // Holds the current statics so the finally block can put them back; without it, later
        // tests in the same process would start in the AMOLED theme.
        String[] kept = {MainActivity.themeSwitchColor, MainActivity.backgroundOptionColor, MainActivity.accentColor};
        // The colours the AMOLED theme sets
        MainActivity.themeSwitchColor = "AMOLED_Mode";
        MainActivity.backgroundOptionColor = "#000000";
        MainActivity.accentColor = "#E91E63";
        try {
            AppIntro intro = SplashRoute.start(AppIntro.class, intent);
            for (SlideItem slide : intro.slides) {
                assertEquals(Color.parseColor("#E91E63"), slide.titleColor);
                // Guards against a title that falls back to its slide background colour, which
                // would make it invisible.
                assertNotEquals(slide.backgroundColor, slide.titleColor);
            }
        } finally {
            MainActivity.themeSwitchColor = kept[0];
            MainActivity.backgroundOptionColor = kept[1];
            MainActivity.accentColor = kept[2];
        }
    }
}
