/*
 * Starts the main screen for a signed-in user, opens the panel through a menu click and taps rows
 * of the panel's buttonList. Row 0 starts MainBaseSettings, row 1 copies the current page address
 * to the clipboard and row 2 starts SpecialSearchActivity. openPanel is the shared setup. It calls
 * SettingsScreens.newProcess before writing preferences, so both tests begin from the same stored
 * values.
 */
package app.ui.panel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.SpecialSearchActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.MainBaseSettings;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.SettingsScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.navigation.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class PanelControllerTest {

    /** Starts the main screen of a signed-in user and opens the panel from its menu. */
    private static MainActivity openPanel() {
        SettingsScreens.newProcess();
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // Defaults are stored first, then C_User, so the signed-in id is not overwritten by a
        // default.
        prefs.initDefaults();
        prefs.saveString("C_User", "100");
        // The rules were fetched within the hour, so no game promo from a fresh fetch covers the panel
        prefs.saveLong("CheckForHomeAppTime", System.currentTimeMillis());
        // The intent ActivityHandler sends for a signed-in user
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("", "");
        // setup() runs the activity through create, start and resume, so the options menu exists
        // before clickMenuItem.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // idle(0) runs tasks already due on the main looper without moving the clock forward.
        SettingsScreens.idle(0);
        // copyLinkAndSearchButtons clicks this same item id again to bring the panel back.
        shadowOf(main).clickMenuItem(2131362195);
        // 400 ms lets the panel show before rows are looked up in it.
        SettingsScreens.idle(400);
        return main;
    }

    @Test
    public void mainMenuOpensThePanelWhoseSettingsButtonOpensMainSettings() {
        MainActivity main = openPanel();
        // signedInInfo being visible shows that the panel reflects the stored C_User of "100".
        assertEquals(View.VISIBLE, main.getWindow().getDecorView().findViewById(R.id.signedInInfo).getVisibility());
        SettingsScreens.tapListRow(main, R.id.buttonList, 0);
        assertEquals(MainBaseSettings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void copyLinkAndSearchButtons() {
        MainActivity main = openPanel();
        // The address of the page in the tab, which a loaded page would give (Robolectric loads none)
        main.lifecycleHelper.linkUrl = "https://touch.facebook.com/groups/1";
        SettingsScreens.tapListRow(main, R.id.buttonList, 1);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item holds exactly the linkUrl set above.
        assertEquals("https://touch.facebook.com/groups/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The menu item is clicked again and given 400 ms before row 2 is tapped, so that row is
        // looked up in a panel that is shown.
        shadowOf(main).clickMenuItem(2131362195);
        SettingsScreens.idle(400);
        SettingsScreens.tapListRow(main, R.id.buttonList, 2);
        assertEquals(SpecialSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
