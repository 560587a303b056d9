/*
 * Checks under Robolectric that, once the dark theme is picked on the appearance screen and the
 * main screen has been launched again, the appearance screen's colour rows draw their titles in
 * the same white as its other rows. The settings screen is started twice: the first time only
 * picks the theme, and the second is checked.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.PreferenceWidgets;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.TextView;

import com.DaldaNex.V.X.MiniSocial.LocalNet;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainScreen;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.CustomizationSettings;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.SettingsScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dark theme's colours stay in the main screen's static fields, so this runs in a class (a JVM) of its own. */
@RunWith(RobolectricTestRunner.class)
public class DarkThemeRowsTest {

    /** In the dark theme the appearance screen's colour rows take the light text colour of its other rows. */
    @Test
    public void colourRowsReadAsTheOtherRows() throws Exception {
        LocalNet.online();
        MainScreen.signedIn();
        CustomizationSettings screen = SettingsScreens.start(CustomizationSettings.class);
        SettingsScreens.click(screen, "ThemeKey");
        // Row 2 of the theme grid is taken as the dark theme, and the white assertion below
        // depends on that choice.
        SettingsScreens.tapListRow(screen, R.id.gridList, 2);
        // Leaving restarts the app: the main screen reads the theme's colours
        MainScreen.launch();
        // A fresh screen is started because the first one was built before the theme changed.
        screen = SettingsScreens.start(CustomizationSettings.class);
        SettingsScreens.click(screen, "CostumeThemeColorKey");
        // The tab-layout row is one of the other rows. It is pinned to white first, so the
        // comparison below cannot pass merely because both rows keep some default colour.
        int text = ((TextView) PreferenceWidgetsTest.row(screen, "TabLayoutPositionKey").findViewById(android.R.id.title)).getCurrentTextColor();
        assertEquals(Color.WHITE, text);
        assertEquals(text, ((TextView) PreferenceWidgetsTest.row(screen, "MainColorKey").findViewById(android.R.id.title)).getCurrentTextColor());
    }
}
