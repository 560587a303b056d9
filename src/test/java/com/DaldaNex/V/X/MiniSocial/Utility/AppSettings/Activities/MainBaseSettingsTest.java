/*
 * Robolectric tests of MainBaseSettings. The started helper clicks a row, lets 500 ms of looper
 * time pass and names what the row launched: the target class for an explicit intent, or the
 * chooser action followed by the wrapped intent's action. One test walks every navigation row and
 * then checks the version row's dialog. The other picks two languages from the sheet and checks
 * the stored language and the restart. It then checks that a fresh screen comes up in that locale,
 * with the row's summary naming the language and the sheet marking the chosen row.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.DaldaNex.V.X.MiniSocial.ContactTeam.AboutSection.About;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.FacebookUrlHandler;
import com.DaldaNex.V.X.MiniSocial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import app.language.LanguageHelper;

@RunWith(RobolectricTestRunner.class)
public class MainBaseSettingsTest {

    private static String started(MainBaseSettings screen, String key) {
        SettingsScreens.click(screen, key);
        SettingsScreens.idle(500);
        // getNextStartedActivity removes the intent it returns, so each call sees only the launch
        // caused by its own click.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // An intent with no component is taken to be a chooser; getParcelableExtra with a class
        // argument exists from API 33 on.
        return intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.getAction() + " " + intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getAction();
    }

    @Test
    public void rowsOpenSubScreensHelpFeedbackUpdateCheckAndAbout() {
        MainBaseSettings screen = SettingsScreens.start(MainBaseSettings.class);
        assertEquals(NotificationSettings.class.getName(), started(screen, "Main_NotificationKey"));
        assertEquals(PrivacySettings.class.getName(), started(screen, "Main_PrivacyKey"));
        assertEquals(CustomizationSettings.class.getName(), started(screen, "Main_CustomizationKey"));
        assertEquals(ExtraSettings.class.getName(), started(screen, "Main_ExtraKey"));
        assertEquals(About.class.getName(), started(screen, "More_AboutKey"));
        assertEquals(FacebookUrlHandler.class.getName(), started(screen, "More_HelpCenterKey"));
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SENDTO, started(screen, "More_ReportProblemKey"));
        // The version row opens a dialog rather than an activity; only the dialog's presence is
        // checked.
        SettingsScreens.click(screen, "More_AppVersionKey");
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void languageSheetStoresTheLanguageAndRestartsTheApp() {
        // Rows 2 and 7 of the sheet: "de", and "pt_BR", a language with its country
        String[][] choices = {{"2", "de", "German ( Deutsch ) "}, {"7", "pt_BR", "Portuguese ( português ) "}};
        for (String[] choice : choices) {
            int row = Integer.parseInt(choice[0]);
            // Each pass starts a fresh screen, because the previous one has just started a
            // restart.
            MainBaseSettings screen = SettingsScreens.start(MainBaseSettings.class);
            SettingsScreens.click(screen, "Main_LanguageKey");
            SettingsScreens.idle(500);
            // The sheet is built off the main thread; tapListRow waits for its list before
            // tapping.
            SettingsScreens.tapListRow(screen, R.id.gridList, row);
            assertEquals(choice[1], LanguageHelper.getLanguage(screen));
            assertEquals(ActivityHandler.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

            // The screens started afterwards are in that language; its row and the sheet name it
            MainBaseSettings next = SettingsScreens.start(MainBaseSettings.class);
            // For pt_BR this passes only if the stored code keeps its country, giving a Locale
            // whose toString is pt_BR rather than pt.
            assertEquals(choice[1], next.getResources().getConfiguration().getLocales().get(0).toString());
            assertTrue(SettingsScreens.click(next, "Main_LanguageKey").getSummary().toString().endsWith(choice[2]));
            SettingsScreens.idle(500);
            RecyclerView sheet = SettingsScreens.waitFor(next, R.id.gridList);
            // The list is laid out at 720 px wide, because RecyclerView creates no view holders
            // without layout and findViewHolderForAdapterPosition would return null.
            sheet.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            sheet.layout(0, 0, 720, sheet.getMeasuredHeight());
            assertEquals(View.VISIBLE, sheet.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.right_icon_v).getVisibility());
            // The JVM's default locale goes back to English at the end of each pass, so the next
            // pass starts from a known locale.
            Locale.setDefault(Locale.ENGLISH);
        }
    }
}
