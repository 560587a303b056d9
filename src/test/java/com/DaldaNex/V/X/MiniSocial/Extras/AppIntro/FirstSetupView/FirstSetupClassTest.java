/*
 * Tests the first setup screen that the splash route reaches once the intro preference reads
 * "false". Each test starts from the screen built in openFromSplash and works on its settings list
 * through helpers that scroll a row into place, let the looper bind it and click it. Callbacks
 * such as onOptionSelected are called directly instead of going through the option sheets. Results
 * are read back from AppPreferences, the screen's public fields and the next started activity.
 */
package com.DaldaNex.V.X.MiniSocial.Extras.AppIntro.FirstSetupView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jaredrummler.android.colorpicker.ColorPanelView;

import androidx.recyclerview.widget.RecyclerView;

import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.LoginActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.SplashRoute;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Locale;

import app.language.LanguageHelper;

import app.navigation.AppPreferences;
import app.theme.picker.adapter.ThemeColorAdapter;

@RunWith(RobolectricTestRunner.class)
public class FirstSetupClassTest {

    @After
    public void closeScreens() {
        SplashRoute.closeAll();
    }
    /**
     * Replaced before every test by openFromSplash; the row helpers and the tests read its views
     * and fields.
     */
    private FirstSetupClass setup;
    private AppPreferences preferences;

    @Before
    public void openFromSplash() throws Exception {
        // Built on the application context, the same preferences the screen reads and writes, so
        // values saved here reach it and its saves can be asserted.
        preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        // With the intro marked done, the splash route must choose the first setup screen instead
        // of the intro, which the assert below checks.
        preferences.saveString("AppIntroPref", "false");
        Intent intent = SplashRoute.next();
        assertEquals(FirstSetupClass.class.getName(), intent.getComponent().getClassName());
        setup = SplashRoute.start(FirstSetupClass.class, intent);
        // Lets the start-up work the screen posted to the main looper run before a test touches
        // the list.
        idle(100);
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs everything that falls due, so
     * delayed posts such as fade ends fire.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Scrolling first makes the RecyclerView bind the row, because
     * findViewHolderForAdapterPosition returns null for a row that is not laid out.
     */
    private RecyclerView.ViewHolder row(int position) {
        RecyclerView list = setup.findViewById(R.id.Eu_List);
        list.scrollToPosition(position);
        idle(10);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * The short idle lets whatever the click posted land before the caller asserts.
     */
    private void tapRow(int position) {
        row(position).itemView.performClick();
        idle(10);
    }

    /** Each row shows only its own extra: the colour row its swatch, the sheet rows their subtitle, the last two their switch. */
    @Test
    public void rowsShowOnlyTheirOwnSubtitleSwatchOrSwitch() {
        // A list tall enough for all six rows, as a large screen shows them
        RecyclerView list = setup.findViewById(R.id.Eu_List);
        // AT_MOST 4000 lets the list grow to fit every row, so all six holders are bound at once
        // instead of only those that fit the default screen height.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        for (int position = 0; position < 6; position++) {
            ThemeColorAdapter.ThemeViewHolder row = (ThemeColorAdapter.ThemeViewHolder) list.findViewHolderForAdapterPosition(position);
            // The message names the row and the part that failed, for example "subtitle 2".
            assertEquals("swatch " + position, position == 0, row.colorPanel.getVisibility() == View.VISIBLE);
            assertEquals("subtitle " + position, position >= 1 && position <= 3, row.subtitleView.getVisibility() == View.VISIBLE);
            assertEquals("switch " + position, position >= 4, row.switchView.getVisibility() == View.VISIBLE);
        }
    }

    /** The notification switch stores its key; Continue asks the collect-info question once, then goes on to login. */
    @Test
    public void continueAsksCollectInfoThenOpensLogin() {
        // Row 4 is the notification switch; one tap turns it on.
        tapRow(4);
        assertEquals("true", preferences.getString("NotificationKey"));

        setup.continueButton.performClick();
        // Gives the Continue click's posted work time to show the collect-info dialog.
        idle(400);
        assertTrue(setup.collectInfoDialog.isShowing());
        setup.collectInfoDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // Because the answer is stored, the second Continue below goes on without asking again.
        assertEquals("true", preferences.getString("ShowCollectDialogPref"));

        // On the second Continue the screen marks itself done by storing "false" under its own
        // key, starts the login screen and finishes.
        setup.continueButton.performClick();
        idle(400);
        assertEquals("false", preferences.getString("FirstSetupClass"));
        Intent login = shadowOf(setup).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("https://touch.facebook.com/login", login.getStringExtra("LoginActivity"));
        assertTrue(setup.isFinishing());
    }

    /** A theme pick restyles the screen once; the fade listeners end the restyle so the next pick restyles again. */
    @Test
    public void themePickRestylesAndFadeListenersEndIt() {
        // Binds row 1, the theme row, as it would be on screen when the user opens its sheet.
        row(1);
        // What the theme sheet (OptionDialog) stores and reports for the pick "Dark mode"
        preferences.saveInt("ThemeKey", 2);
        setup.onOptionSelected("NormalListItem", "ThemeKey", true);
        // The flag rises as soon as the restyle starts; the 1500 ms idle lets the fades run out so
        // their listeners lower it again.
        assertTrue(setup.themeChangePending);
        idle(1500);
        assertFalse(setup.themeChangePending);
        assertEquals("#212d3b", preferences.getString("MainColorKey"));
    }

    /** The language row names the language that the sheet picked, a code with a country too. */
    @Test
    public void languageRowNamesThePickedLanguage() {
        // Binds row 2, the language row, so the screen's language text view is laid out before the
        // callback updates it.
        row(2);
        // What the language sheet (OptionDialog) stores and reports for the pick "pt_BR"
        LanguageHelper.setLanguage(setup, "pt_BR");
        setup.onOptionSelected("LanguageDialog", "", true);
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("Portuguese ( português ) ", setup.languageText.getText().toString());
    }

    /** The colour row opens the picker; a picked preset becomes the main colour with a paired accent and readable text. */
    @Test
    public void colourRowPicksTheMainColour() {
        tapRow(0);
        // The colour picker is a DialogFragment added under the empty tag, so that tag is used to
        // find it.
        DialogFragment picker = (DialogFragment) setup.getSupportFragmentManager().findFragmentByTag("");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        // The preset grid sits somewhere inside the dialog's view tree, so the recursive find
        // walks the whole tree to reach it.
        GridView presets = find(dialog.getWindow().getDecorView(), GridView.class);
        // The first preset is the current colour; the next is the first of the palette (red)
        find(presets.getChildAt(1), ColorPanelView.class).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1500);
        // The picked preset is stored in #AARRGGBB form, both as the main colour and under its
        // backup key.
        assertEquals("#fff44336", preferences.getString("MainColorKey"));
        assertEquals("#fff44336", preferences.getString("MainColorKey_BackupThemeColorKey"));
        assertEquals("#ffffff", preferences.getString("TextColorKey"));
        // The colour picker path also ends its restyle through the fade listeners, so the flag is
        // down after the idle.
        assertFalse(setup.themeChangePending);
    }

    /**
     * Depth-first search that returns the view itself if it matches, otherwise the first match
     * among its children in order, and null when nothing under it matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
