/*
 * Taps the second row, at position 1, of two adapter-backed lists and checks what each row opens.
 * In AutoLogin's nav_list it starts SpecialSearchActivity, and in FirstSetupClass's Eu_List it
 * opens a sheet whose gridList holds six entries. SettingsScreens starts the screens, taps rows by
 * adapter position and waits for views.
 */
package app.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.DaldaNex.V.X.MiniSocial.Extras.AppIntro.FirstSetupView.FirstSetupClass;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.AutoLoginPackage.AutoLogin;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.SpecialSearchActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.SettingsScreens;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.navigation.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class MenuAdaptersTest {

    @Test
    public void homeMenuRowOpensItsScreen() {
        // The panel's AutoLogin button; its menu is a HomeMenuAdapter
        AutoLogin screen = SettingsScreens.start(AutoLogin.class);
        // Position 1 is the second row of the menu; the next line ties that row to
        // SpecialSearchActivity.
        SettingsScreens.tapListRow(screen, R.id.nav_list, 1);
        assertEquals(SpecialSearchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void themeColorRowOpensTheThemeSheet() {
        // First setup's appearance rows are a ThemeColorAdapter; the splash stores the defaults before it
        new AppPreferences(RuntimeEnvironment.getApplication()).initDefaults();
        FirstSetupClass screen = SettingsScreens.start(FirstSetupClass.class);
        SettingsScreens.tapListRow(screen, R.id.Eu_List, 1);
        // waitFor returns gridList only once the sheet has put it on screen, because the sheet may
        // appear after the tap returns.
        RecyclerView sheet = SettingsScreens.waitFor(screen, R.id.gridList);
        // The theme sheet's grid holds exactly six entries.
        assertEquals(6, sheet.getAdapter().getItemCount());
    }
}
