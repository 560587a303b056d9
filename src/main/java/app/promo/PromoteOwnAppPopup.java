/*
 * Shows the HomeSponsoredApps promo banner at most once every two hours and otherwise opens the
 * AutoLogin activity, keeping the last show time in AppPreferences under PromoteOwnAppTime.
 */
package app.promo;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.AutoLoginPackage.AutoLogin;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;

import app.navigation.ActivityLauncher;
import app.navigation.AppPreferences;
import app.navigation.UiHelper;
import app.ui.banner.PromoBanner;

public class PromoteOwnAppPopup {

    public final MainActivity mActivity;
    public final AppPreferences prefs;

    public PromoteOwnAppPopup(MainActivity activity) {
        mActivity = activity;
        prefs = new AppPreferences(activity);
        new UiHelper(activity);
    }

    public void showIfDue() {
        // At most once every two hours.
        if (prefs.getLong("PromoteOwnAppTime") < System.currentTimeMillis() - 7200000L) {
            new PromoBanner(mActivity).show("HomeSponsoredApps", false);
            // Saved after the banner is requested, so the two-hour window starts from this show.
            prefs.saveLong("PromoteOwnAppTime", System.currentTimeMillis());
        } else {
            String msg = "Time Till PopUp: " + UiHelper.formatDuration(prefs.getLong("PromoteOwnAppTime") - (System.currentTimeMillis() - 7200000L));
            // When the banner is not due, the call launches AutoLogin instead, so every call leads
            // to exactly one of the two.
            new ActivityLauncher(mActivity).launchActivity(AutoLogin.class, AutoLogin.isActive, "", "", R.anim.activity_close_enter, R.anim.activity_close_exit);
        }
    }
}
