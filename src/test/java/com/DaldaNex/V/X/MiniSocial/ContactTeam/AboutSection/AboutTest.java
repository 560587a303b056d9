/*
 * Checks the About screen's list of 12 tiles. Tapping tile 8 starts AppIntro, tapping tile 7
 * starts an intent that wraps an ACTION_SEND share, and a long press on tile 9 shows a toast with
 * entry 9 of the options_menu array. Tiles are addressed by adapter position through
 * SettingsScreens.tapListRow and findViewHolderForAdapterPosition.
 */
package com.DaldaNex.V.X.MiniSocial.ContactTeam.AboutSection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.DaldaNex.V.X.MiniSocial.Extras.AppIntro.AppIntro;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.SettingsScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void tilesRunTheirActionsAndLongPressNamesThem() {
        About about = SettingsScreens.start(About.class);
        RecyclerView tiles = about.findViewById(R.id.item_list);
        assertEquals(12, tiles.getAdapter().getItemCount());
        SettingsScreens.tapListRow(about, R.id.item_list, 8);
        assertEquals(AppIntro.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        SettingsScreens.tapListRow(about, R.id.item_list, 7);
        Intent share = shadowOf(about).getNextStartedActivity();
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser does, and the
        // check reads its action from there.
        assertEquals(Intent.ACTION_SEND, share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getAction());
        tiles.findViewHolderForAdapterPosition(9).itemView.performLongClick();
        // Long-press labels come from options_menu at the same position, so entry 9 names tile 9.
        assertEquals(about.getResources().getStringArray(R.array.options_menu)[9], ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
