package com.DaldaNex.V.X.MiniSocial.Extras.AppIntro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.DaldaNex.V.X.MiniSocial.Extras.AppIntro.FirstSetupView.FirstSetupClass;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.SplashRoute;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("false", new AppPreferences(intro).getString("AppIntroPref"));
        assertEquals(FirstSetupClass.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
