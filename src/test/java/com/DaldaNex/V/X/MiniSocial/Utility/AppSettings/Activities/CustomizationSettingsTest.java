/*
 * Robolectric tests of CustomizationSettings, which click its preference rows through
 * SettingsScreens and read the results back from AppPreferences. They check three things. A theme
 * picked in the sheet must store the theme name and its main colour and update the row's summary.
 * A palette colour must rewrite the backup and accent colours, and AMOLED mode must grey out the
 * theme row and bring the colour back when it is turned off. Custom colours must derive matching
 * text and option colours. Leaving after a change shows a dialog, and a positive answer must
 * restart the app into ActivityHandler.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.preference.Preference;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.Personalization.MiniColorHelper.ColorPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.navigation.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class CustomizationSettingsTest {

    @Test
    public void themeSheetTakesEffectAndLeavingRestartsTheApp() {
        CustomizationSettings screen = SettingsScreens.start(CustomizationSettings.class);
        Preference theme = SettingsScreens.click(screen, "ThemeKey");
        // Row 2 of the theme sheet is expected to be the dark theme: it stores Dark_Mode and
        // #212d3b, and the summary ends with Dark.
        SettingsScreens.tapListRow(screen, R.id.gridList, 2);
        AppPreferences prefs = new AppPreferences(screen);
        assertEquals("Dark_Mode", prefs.getString("MainThemeSwitchColor"));
        assertEquals("#212d3b", prefs.getString("MainColorKey"));
        assertTrue(theme.getSummary().toString().endsWith("Dark"));
        screen.onBackPressed();
        // 3000 ms of looper time passes after the positive answer, so a restart posted with a
        // delay is still recorded before the intent is read.
        SettingsScreens.answer(DialogInterface.BUTTON_POSITIVE, 3000);
        assertEquals(ActivityHandler.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paletteColourAndAmoledRewriteTheLiveColours() {
        CustomizationSettings screen = SettingsScreens.start(CustomizationSettings.class);
        AppPreferences prefs = new AppPreferences(screen);
        // The picker's answer for the palette green
        ((ColorPreference) SettingsScreens.click(screen, "ThemeColorKey")).onColorSelected(0, 0xff4caf50);
        // idle(0) runs what the selection posted to the main looper before the stored values are
        // read.
        SettingsScreens.idle(0);
        assertEquals("#ff4caf50", prefs.getString("MainColorKey_BackupThemeColorKey"));
        // The same selection also stores an accent colour, #ffab47bc for this green.
        assertEquals("#ffab47bc", prefs.getString("ColorAccentColorKey"));
        // The first click turns AMOLED on, switching the theme and disabling the theme row; the
        // second click turns it off, and the main colour must come back as the palette green.
        SettingsScreens.click(screen, "AmoledKey");
        assertEquals("AMOLED_Mode", prefs.getString("MainThemeSwitchColor"));
        assertFalse(screen.fragment.themePref.isEnabled());
        SettingsScreens.click(screen, "AmoledKey");
        assertEquals("#ff4caf50", prefs.getString("MainColorKey"));
    }

    @Test
    public void customColoursAreKeptAndSwitchesSavedOnLeave() {
        CustomizationSettings screen = SettingsScreens.start(CustomizationSettings.class);
        AppPreferences prefs = new AppPreferences(screen);
        SettingsScreens.click(screen, "CostumeThemeColorKey");
        ColorPreference main = (ColorPreference) SettingsScreens.click(screen, "MainColorKey");
        // A dark main colour, #ff202020, is stored as the custom colour and gets white text.
        main.onColorSelected(0, 0xff202020);
        SettingsScreens.idle(0);
        assertEquals("#ff202020", prefs.getString("MainColorKeyCustomColor"));
        assertEquals("#ffffff", prefs.getString("TextColorKey"));
        // A black background gets the dark option colour, with white text on it
        ((ColorPreference) SettingsScreens.click(screen, "BackgroundColorKey")).onColorSelected(0, 0xff000000);
        SettingsScreens.idle(0);
        assertEquals("#151e27", prefs.getString("BackgroundColorOptionKey"));
        assertEquals("#ffffff", prefs.getString("BackgroundColorOptionTextColorKey"));
        // Toggling the confirm switch counts as a change, so leaving brings up the dialog; the
        // switch is saved as the string true with no extra looper time after the answer.
        SettingsScreens.click(screen, "CloseConfirmKey");
        screen.onBackPressed();
        SettingsScreens.answer(DialogInterface.BUTTON_POSITIVE, 0);
        assertEquals("true", prefs.getString("CloseConfirmKey"));
    }
}
