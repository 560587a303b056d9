/*
 * Robolectric tests of ExtraSettings. A choice in the browser sheet must be stored as its row
 * index and shown as the row's summary. A text size and a switch changed before leaving must be
 * saved, and after the dialog's positive answer they must lead to a restart into ActivityHandler.
 * Leaving with nothing changed must just finish the screen, with no dialog.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.preference.Preference;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.navigation.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class ExtraSettingsTest {

    @Test
    public void browserSheetSavesTheChoice() {
        ExtraSettings screen = SettingsScreens.start(ExtraSettings.class);
        Preference browser = SettingsScreens.click(screen, "BrowserKey");
        SettingsScreens.tapListRow(screen, R.id.gridList, 1);
        AppPreferences prefs = new AppPreferences(screen);
        assertEquals(1, prefs.getInt("BrowserKey"));
        // The summary is compared with entry 1 of a string-array resource, the same index as the
        // tapped row.
        assertEquals(screen.getResources().getStringArray(2130903041)[1], browser.getSummary().toString());
    }

    @Test
    public void textSizeAndSwitchChangedAskForARestartOnLeave() {
        ExtraSettings screen = SettingsScreens.start(ExtraSettings.class);
        SettingsScreens.click(screen, "TextSizeInsideKey");
        // Row 2 of the text-size sheet must be stored as the integer 2.
        SettingsScreens.tapListRow(screen, R.id.gridList, 2);
        SettingsScreens.click(screen, "StoryHeadKey");
        screen.onBackPressed();
        // 3000 ms of looper time after the answer lets the restart be recorded before the intent
        // is read.
        SettingsScreens.answer(DialogInterface.BUTTON_POSITIVE, 3000);
        AppPreferences prefs = new AppPreferences(screen);
        assertEquals(2, prefs.getInt("TextSizeInsideKey"));
        assertEquals("true", prefs.getString("StoryHeadKey"));
        assertEquals(ActivityHandler.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingUnchangedJustCloses() {
        ExtraSettings screen = SettingsScreens.start(ExtraSettings.class);
        screen.onBackPressed();
        // No dialog is answered here; isFinishing shows that the back press alone ended the
        // screen.
        assertTrue(screen.isFinishing());
    }
}
