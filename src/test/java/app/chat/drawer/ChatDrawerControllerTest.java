/*
 * Robolectric tests that build MainActivity for a stored user and drive its drawer controller.
 * They cover the menu size and the messages item, the header's profile link, the chat drawer's web
 * view for the buddy list, and the colours of the support item shown only in India. Clicks start
 * activities that the shadow records, so each test reads the next started intent and checks its
 * class and URL extra.
 */
package app.chat.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.DaldaNex.V.X.MiniSocial.LocalNet;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.FacebookUrlHandler;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.MessageActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.MessageOneActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniNavigationDrawer.ChatNavigationViewPart;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.CustomizationSettings;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.SettingsScreens;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import app.navigation.AppPreferences;

/**
 * Left drawer and chat drawer of MainActivity, started as ActivityHandler starts it for a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDrawerControllerTest {
    private MainActivity activity;
    private ChatDrawerController drawers;

    @Before
    public void startMain() throws Exception {
        LocalNet.offline();
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.saveString("C_User", "1234");
        // the rules were fetched a moment ago, so the start asks no rules server
        prefs.saveLong("CheckForHomeAppTime", System.currentTimeMillis());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        drawers = activity.getDrawerStateController();
        // Starts made during setup are dropped, so the tests read only the starts their own clicks
        // cause.
        shadowOf(activity).clearNextStartedActivities();
    }

    /** Lets the io thread and the posted, delayed drawer actions run, until an activity is started. */
    private Intent waitForStart() throws InterruptedException {
        // Up to 50 rounds, each with 20 ms of real time for the io thread and 700 ms of looper
        // time for delayed drawer actions, which is 35 s of looper time in all.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
        }
        throw new AssertionError("no activity started");
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void menuHasSixSectionsAndMessagesItemOpensMessages() throws Exception {
        List<IDrawerItem> items = drawers.getDrawer().getDrawerItems();
        assertEquals(33, items.size());
        long sections = items.stream().filter(i -> i instanceof SectionDrawerItem).count();
        assertEquals(6, sections);

        // Item 2 is selected with its click fired, and the start it leads to arrives only after
        // posted work has run, hence waitForStart.
        drawers.getDrawer().setSelection(2, true);
        Intent started = waitForStart();
        assertEquals(MessageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://touch.facebook.com/messages/?more", started.getStringExtra("MessageActivity"));
    }

    @Test
    public void headerProfilePhotoOpensOwnProfile() throws Exception {
        // The header click starts the URL handler straight away, so the intent is read without
        // idling.
        drawers.getDrawer().getStickyHeader().findViewById(R.id.drawer_fb_profile).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookUrlHandler.class.getName(), started.getComponent().getClassName());
        assertEquals("https://touch.facebook.com/me", started.getStringExtra("FacebookUrlHandler_URL"));
    }

    @Test
    public void chatDrawerLoadsBuddyListOnFirstOpenAndRoutesThreadLinks() throws Exception {
        ChatNavigationViewPart chat = drawers.chatNavigationPart;
        // Passing false skips the open animation, so the drawer is open at once and its first-open
        // load runs during the idle that follows.
        drawers.getDrawer().getDrawerLayout().openDrawer(chat.getDrawer().getSlider(), false);
        idle();
        ShadowWebView web = shadowOf((WebView) chat.webView);
        assertEquals("https://touch.facebook.com/buddylist.php", web.getLastLoadedUrl());
        // The shadow web view loads nothing, so the page is finished by hand, and that call is
        // what hides the progress bar.
        web.getWebViewClient().onPageFinished(chat.webView, "https://touch.facebook.com/buddylist.php");
        idle();
        assertEquals(View.GONE, chat.progressBar.getVisibility());

        String thread = "https://touch.facebook.com/messages/read/?fbid=42&click_type=buddylist";
        // A thread link from the buddy list is not loaded in place; it is handed to
        // MessageOneActivity with the full URL.
        web.getWebViewClient().shouldOverrideUrlLoading(chat.webView, thread);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageOneActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(thread, started.getStringExtra("MessageActivity"));

        // A failed load hides the list; the load that the refresh starts shows it again
        web.getWebViewClient().onReceivedError(chat.webView, -2, "", "https://touch.facebook.com/buddylist.php");
        chat.onRefresh();
        idle();
        // The refresh reloads the page once; the visibility check below then runs on the page
        // start that such a reload brings.
        assertEquals(1, web.getReloadInvocations());
        web.getWebViewClient().onPageStarted(chat.webView, "https://touch.facebook.com/buddylist.php", null);
        assertEquals(View.VISIBLE, chat.webView.getVisibility());
    }

    /** For a user in India the sticky "Support us" item shows its label on the theme's main colour, in the default and the dark theme. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void supportItemInIndiaShowsItsLabelOnTheMainColour() throws Exception {
        new AppPreferences(RuntimeEnvironment.getApplication()).saveString("countryCode", "IN");
        // The default theme's main colour, written as an opaque ARGB pixel for comparison with the
        // drawn bitmap.
        assertSupportItem(0xff3b5998);
        CustomizationSettings settings = SettingsScreens.start(CustomizationSettings.class);
        // Choosing row 2 of the theme list stores the other theme before the main screen is built
        // again.
        SettingsScreens.click(settings, "ThemeKey");
        SettingsScreens.tapListRow(settings, R.id.gridList, 2);
        assertSupportItem(Color.parseColor("#d81b60"));
    }

    private void assertSupportItem(int background) {
        // A new MainActivity is built on each call, so the drawer picks up the country code and
        // theme stored before it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.getDrawerStateController().getDrawer().openDrawer();
        idle();
        ViewGroup footer = (ViewGroup) activity.getDrawerStateController().getDrawer().getStickyFooter();
        // The support item is the last child of the sticky footer.
        View item = footer.getChildAt(footer.getChildCount() - 1);
        TextView label = item.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_name);
        assertEquals("Support us", label.getText().toString());
        assertEquals(Color.WHITE, label.getCurrentTextColor());
        // Drawing into the bitmap relies on the NATIVE graphics mode set on the test, which makes
        // the view produce real pixels.
        Bitmap shot = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(shot));
        // Sampled two pixels in from the left edge at mid height, where the item's background
        // shows.
        assertEquals(background, shot.getPixel(2, item.getHeight() / 2));
    }
}
