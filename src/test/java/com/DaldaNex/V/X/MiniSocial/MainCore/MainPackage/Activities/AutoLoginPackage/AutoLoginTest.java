/*
 * Robolectric test of the account hub started by SplashRoute. It seeds the stored name, the
 * close-confirm setting and a promo whose banner file already exists, then taps every menu row
 * through tap(). tap() sums up what each row opened as a short string: an action for implicit
 * intents, the short class name and extras for screens, or "dialog". The last row must ask for
 * confirmation and then go home and finish; SplashRoute.closeAll runs after the test so no screen
 * outlives it.
 */
package com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.AutoLoginPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.DaldaNex.V.X.MiniSocial.R;

import com.DaldaNex.V.X.MiniSocial.SplashRoute;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import app.navigation.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @After
    public void closeScreens() {
        SplashRoute.closeAll();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps a menu item and tells what it opened: the screen and its extras, the intent action, or "dialog". */
    private static String tap(AutoLogin hub, int position) {
        RecyclerView menu = hub.findViewById(R.id.nav_list);
        // Scrolling first makes the row's view holder bound, since
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        menu.scrollToPosition(position);
        idle(10);
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(60);
        // Consumed here, so every tap sees only the intent its own click started.
        Intent started = shadowOf(hub).getNextStartedActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An intent without a component is implicit, such as a view or chooser intent, and only
        // its action is compared.
        if (started != null && started.getComponent() == null) return started.getAction();
        if (started != null) {
            String opened = started.getComponent().getShortClassName();
            for (String key : started.getExtras().keySet()) {
                // Extras with an empty key are skipped, so a marker extra like the one this hub
                // was opened with does not show up in the summary.
                if (!key.isEmpty()) opened += " " + key + "=" + started.getExtras().getString(key);
            }
            return opened;
        }
        // The latest dialog may be one that an earlier tap left behind; only a dialog still
        // showing counts.
        return dialog != null && dialog.isShowing() ? "dialog" : "none";
    }

    /** The hub shows the stored name and the 14-item menu; each item opens its screen; Exit asks, then goes home. */
    @Test
    public void menuItemsOpenTheirScreensAndExitConfirms() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences preferences = new AppPreferences(app);
        preferences.initDefaults();
        preferences.saveString("C_User", "4711");
        preferences.saveString("ClientName", "Ann Lee");
        preferences.saveString("CloseConfirmKey", "true");
        // The promo the rules server last sent, its banner already on disk (no network)
        for (String key : new String[]{"mPhotoUrlFinale", "mVideoUrlFinale", "mPhotoUrlFinaleBackUp", "mVideoUrlFinaleBackUp"}) {
            // All four promo URL keys share one value, so the banner file created below matches
            // whichever one the hub uses.
            preferences.saveString(key, "v1");
        }
        preferences.saveString("mTitleVideoFinale", "Trailer");
        // An empty file is enough to make the banner count as already on disk, so no download is
        // attempted.
        new File(app.getDir("MiniImageDir", Context.MODE_PRIVATE), "v1.jpeg").createNewFile();

        // As LoginActivity's Back opens it
        AutoLogin hub = SplashRoute.start(AutoLogin.class, new Intent(app, AutoLogin.class).putExtra("", ""));
        idle(100);
        assertEquals("Ann Lee", ((TextView) hub.findViewById(R.id.profile_txt)).getText().toString());
        // 14 rows, positions 0 to 13: the loop checks 1 to 12, and the last row is tested on its
        // own below.
        assertEquals(14, ((RecyclerView) hub.findViewById(R.id.nav_list)).getAdapter().getItemCount());

        // Index 0 is a placeholder that the loop starts past.
        String[] expected = {null,
                ".MainCore.MainPackage.Activities.SpecialSearchActivity",
                Intent.ACTION_VIEW,
                ".MainCore.MiniExternal.FacebookUrlHandler FacebookUrlHandler_URL=https://touch.facebook.com/4711",
                ".MainCore.MiniExternal.LoginActivity NewAccount=https://touch.facebook.com/login",
                ".MainCore.MiniExternal.FacebookUrlHandler FacebookUrlHandler_URL=https://touch.facebook.com/watch/",
                ".Utility.AppSettings.Activities.MainBaseSettings",
                ".MainCore.MiniExternal.FacebookUrlHandler FacebookUrlHandler_URL_Without_Style=https://touch.facebook.com/language.php",
                Intent.ACTION_CHOOSER, "dialog", Intent.ACTION_CHOOSER, Intent.ACTION_CHOOSER, "dialog"};
        for (int i = 1; i < expected.length; i++) {
            assertEquals("menu item " + i, expected[i], tap(hub, i));
            // Dismissed so the next tap cannot report a dialog left over from this one.
            if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        }

        assertEquals("dialog", tap(hub, 13));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(400);
        // The Exit row goes to the home screen after the second confirmation, and the hub finishes
        // as well.
        assertTrue(shadowOf(hub).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(hub.isFinishing());
    }
}
