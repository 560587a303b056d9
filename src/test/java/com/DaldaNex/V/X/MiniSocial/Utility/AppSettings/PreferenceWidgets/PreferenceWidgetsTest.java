/*
 * Checks under Robolectric that the settings screens' custom preference rows take the app's
 * colours. On the main list this covers the language row's icon tint and title colour and the
 * About row's mini icon size. On the notification screen it covers the category title's colour and
 * the notification row's switch state and title colour. The helper row, which DarkThemeRowsTest
 * also uses, returns the row view bound for a key in a started screen.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.PreferenceWidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.MainBaseSettings;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.NotificationSettings;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.SettingsScreens;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.navigation.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class PreferenceWidgetsTest {

    /**
     * Returns the view bound for the preference under key in the screen's settings fragment. The
     * list is measured and laid out by hand, so its rows are bound before the lookup. A key that
     * the adapter does not hold gives position -1, so there is no view holder and a
     * NullPointerException follows. A row below the 8000-pixel height gets no holder either.
     */
    static View row(FragmentActivity screen, String key) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.layout_settings_fragment);
        RecyclerView list = fragment.getListView();
        // EXACTLY specs force 720 by 8000 pixels whatever the parent offers, which is tall enough
        // for every row asked for here.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 8000);
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(key);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void rowsTakeTheThemeColours() {
        MainBaseSettings main = SettingsScreens.start(MainBaseSettings.class);
        // MainActivity.accentColor is a colour string; it is parsed once here and checked later
        // against the category title.
        int accent = Color.parseColor(MainActivity.accentColor);
        View language = row(main, "Main_LanguageKey");
        FloatingActionButton icon = language.findViewById(R.id.icon);
        // The icon's tint is compared through the default colour of its tint list, which is the
        // mainColor string parsed to an int.
        assertEquals(Color.parseColor(MainActivity.mainColor), icon.getSupportBackgroundTintList().getDefaultColor());
        // Black titles hold for the light theme that this class runs with; the dark theme is
        // tested in a separate class.
        assertEquals(Color.BLACK, ((TextView) language.findViewById(android.R.id.title)).getCurrentTextColor());
        assertEquals(FloatingActionButton.SIZE_MINI, ((FloatingActionButton) row(main, "More_AboutKey").findViewById(R.id.icon)).getSize());

        // The switch is stored as the string "true" and saved before the screen starts, so the row
        // binds it as checked.
        new AppPreferences(RuntimeEnvironment.getApplication()).saveString("NotificationKey", "true");
        NotificationSettings notifications = SettingsScreens.start(NotificationSettings.class);
        // Category titles take the accent colour, unlike the black titles of ordinary rows.
        assertEquals(accent, ((TextView) row(notifications, "MainNotificationCategory").findViewById(android.R.id.title)).getCurrentTextColor());
        View notificationRow = row(notifications, "NotificationKey");
        assertTrue(((SwitchCompat) notificationRow.findViewById(R.id.switchWidget)).isChecked());
        assertEquals(Color.BLACK, ((TextView) notificationRow.findViewById(android.R.id.title)).getCurrentTextColor());
    }
}
