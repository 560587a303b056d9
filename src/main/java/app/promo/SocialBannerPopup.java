/*
 * Shows social follow banners one at a time, at most once every six hours and only once
 * RateAppUsage reaches 7, walking a fixed order of five networks and skipping any whose preference
 * already holds true.
 */
package app.promo;

import android.content.Context;

import app.navigation.AppPreferences;
import app.navigation.UiHelper;
import app.ui.banner.PromoBanner;

public class SocialBannerPopup {

    public final AppPreferences prefs;
    public final PromoBanner sponsoredApps;

    public SocialBannerPopup(Context context) {
        new UiHelper(context);
        prefs = new AppPreferences(context);
        sponsoredApps = new PromoBanner(context);
    }

    public void showSocialBanner() {
        String msg = "initSocialBanner - " + prefs.getString("SocialBannerDone");
        // SocialBannerDone holding false disables the whole method; it is written below once all
        // five networks are marked true.
        if (!prefs.getString("SocialBannerDone").equals("false")) {
            // At most once every six hours.
            if (prefs.getLong("SocialBannerTime") < System.currentTimeMillis() - 21600000L) {
                if (prefs.getLong("RateAppUsage") >= 7) {
                    // Only the first network not marked true is shown per call; this class never
                    // marks one, so the same banner returns every six hours until its preference
                    // becomes true.
                    if (!prefs.getString("SocialBannerFacebook").equals("true")) {
                        sponsoredApps.show("SocialBannerFacebook", false);
                    } else if (!prefs.getString("SocialBannerInstagram").equals("true")) {
                        sponsoredApps.show("SocialBannerInstagram", false);
                    } else if (!prefs.getString("SocialBannerTwitter").equals("true")) {
                        sponsoredApps.show("SocialBannerTwitter", false);
                    } else if (!prefs.getString("SocialBannerTelegram").equals("true")) {
                        sponsoredApps.show("SocialBannerTelegram", false);
                    } else if (!prefs.getString("SocialBannerYouTube").equals("true")) {
                        sponsoredApps.show("SocialBannerYouTube", false);
                    } else {
                        prefs.saveString("SocialBannerDone", "false");
                    }
                    // Saved even when nothing is shown because all five are done; when
                    // RateAppUsage is below 7 the time is not saved, so the next call checks again
                    // at once.
                    prefs.saveLong("SocialBannerTime", System.currentTimeMillis());
                } else {
                    msg = "RateAppUsage: " + prefs.getLong("RateAppUsage");
                }
            } else {
                msg = "SocialBannerTime: " + UiHelper.formatDuration(prefs.getLong("SocialBannerTime") - (System.currentTimeMillis() - 21600000L));
            }
        }
    }
}
