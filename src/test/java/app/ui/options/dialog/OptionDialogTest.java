/*
 * Builds OptionDialog bottom sheets on a FacebookUrlHandler host, taps one grid item and checks
 * the effect. Media items start a viewer with the media URL and tell the host, and a settings list
 * writes the chosen position and label to AppPreferences. @Before clears static started and
 * foreground flags before it starts the host. choose() is the shared path: build, show and settle
 * the sheet, click a row by adapter position, then settle again.
 */
package app.ui.options.dialog;

import static com.DaldaNex.V.X.MiniSocial.LinkScreensKit.*;
import static org.junit.Assert.*;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.DaldaNex.V.X.MiniSocial.Extras.MiniVideoPlayer.MiniVideoPlayer;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.FacebookUrlHandler;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.Personalization.ImageHelper.MiniPhotoViewer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.navigation.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class OptionDialogTest {
    /**
     * One media URL serves both the photo and the video sheet, and the assertions compare the
     * started intents' extras with it.
     */
    private static final String MEDIA = "https://video.xx.fbcdn.net/v/clip.mp4";
    private FacebookUrlHandler host;

    @Before
    public void open() {
        // These flags are static, so values left by an earlier test would still be set when this
        // one starts.
        FacebookUrlHandler.started = false;
        MiniPhotoViewer.isForeground = false;
        MiniVideoPlayer.inForeground = false;
        host = start(FacebookUrlHandler.class, new Intent().putExtra("FacebookUrlHandler_URL", "https://touch.facebook.com/groups/7"));
    }

    private OptionDialog choose(String type, String key, int position) {
        // type selects the sheet's content and key names the preference a list writes from; the
        // media tests pass the string "null" as the key.
        OptionDialog sheet = new OptionDialog(host, type, key, MEDIA);
        sheet.showSheet(-1);
        // Lets posted work run so the grid lays out its rows; findViewHolderForAdapterPosition
        // returns null for a row that is not laid out, and the click would then throw.
        settle(500);
        // The grid is looked up from the sheet container's root view, not from the host activity's
        // views.
        RecyclerView list = sheet.container.getRootView().findViewById(R.id.gridList);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Gives the click's effects time to finish before the caller asserts on them: closing the
        // sheet, starting a screen or writing preferences.
        settle(700);
        return sheet;
    }

    /** Media sheets: photo item 0 opens the photo viewer, video item 0 the player; the host hears of it. */
    @Test
    public void mediaItemsOpenViewerAndPlayer() {
        OptionDialog photo = choose("PhotoDialog", "null", 0);
        // Picking a media item closes the sheet.
        assertFalse(photo.bottomSheet.isShowing());
        assertEquals(MEDIA, next(host).getStringExtra("NormalPhoto"));
        assertTrue(host.resumeStory);   // onOptionSelected(.., false)

        choose("VideoDialog", "null", 0);
        assertEquals(MEDIA, next(host).getStringExtra("VideoUrl"));
    }

    /** A settings list stores the chosen label and position. */
    @Test
    public void settingsListStoresChoice() {
        // Position 3 is the fourth label. It is stored as the int 3 under TextSizeInsideKey and as
        // the text items[3] under TextSizeInsideKeyTitle, keys other than the
        // TextSizeInsidePreference passed in.
        OptionDialog sheet = choose("NormalListItem", "TextSizeInsidePreference", 3);
        AppPreferences prefs = new AppPreferences(host);
        assertEquals(3, prefs.getInt("TextSizeInsideKey"));
        assertEquals(sheet.items[3], prefs.getString("TextSizeInsideKeyTitle"));
    }
}
