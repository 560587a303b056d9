/*
 * Fetches the user's ad consent status and publishes it through the static userFromEU and
 * showNonPersonalizedAds flags that AdManager reads when building requests, and only then
 * initializes the Mobile Ads SDK through its own AdManager. initTracking starts the asynchronous
 * consent update and, in the same call, switches HISourceKit recording and ServiceController on or
 * off from the stored AllowCollecting preference. promptCollectInfo asks for the collection choice
 * through FirstSetupPresenter, limited by a shown counter and a two-day interval.
 */
package app.ads;

import android.content.Context;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import app.firstsetup.dialog.FirstSetupPresenter;
import app.navigation.AppPreferences;
import app.navigation.UiHelper;
import app.net.ServiceController;

import io.huq.sourcekit.HISourceKit;

public class ConsentManager {

    /**
     * Static so every AdManager sees them; both start false and keep their current values when the
     * consent update fails.
     */
    public static boolean userFromEU = false;
    public static boolean showNonPersonalizedAds = false;
    public final HISourceKit sourceKit = HISourceKit.getInstance();
    public final AppPreferences prefs;
    public final FirstSetupPresenter consentStore;
    public final AdManager adManager;
    public final Context context;

    public ConsentManager(Context context) {
        this.context = context;
        new UiHelper(context);
        prefs = new AppPreferences(context);
        consentStore = new FirstSetupPresenter(context);
        // Constructing AdManager here reads the ad unit ids and creates its interstitials, ready
        // for initMobileAds in the consent callback.
        adManager = new AdManager(context);
    }

    public void initTracking(MainActivity activity) {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {context.getString(2131886605)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                final String msg = "User's consent status successfully updated: " + consentStatus;
                if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                    userFromEU = true;
                    prefs.saveBoolean("mIsUserFromEU", true);
                    // UNKNOWN leaves showNonPersonalizedAds unchanged and opens the EU consent
                    // form instead; NON_PERSONALIZED and PERSONALIZED set the flag and persist it.
                    if (consentStatus == ConsentStatus.UNKNOWN) {
                        consentStore.show("mCollectInfo", "EuropeUser", true, false);
                    } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        showNonPersonalizedAds = true;
                        prefs.saveBoolean("mShowNonPersonalizedAdRequests", true);
                    } else if (consentStatus == ConsentStatus.PERSONALIZED) {
                        showNonPersonalizedAds = false;
                        prefs.saveBoolean("mShowNonPersonalizedAdRequests", false);
                    }
                } else {
                    userFromEU = false;
                    prefs.saveBoolean("mIsUserFromEU", false);
                }
                // Runs for EU and non-EU users alike, before the SDK is started.
                promptCollectInfo();
                adManager.initMobileAds("onConsentInfoUpdated()");
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                final String msg = "User's consent status failed to update: " + errorDescription;
                adManager.initMobileAds("onFailedToUpdateConsentInfo()");
            }
        });
        // These steps run immediately rather than after the consent callback, and depend only on
        // whether the stored AllowCollecting string equals true.
        ServiceController.shutdown(activity);
        if (prefs.getString("AllowCollecting").equals("true")) {
            ServiceController.showDialog(activity, null, result -> {
                String msg = "GlobalHop - enable(): " + result;
            });
            sourceKit.recordWithAPIKey(context.getString(2131886181), context);
        } else {
            if (ServiceController.isReady()) {
                ServiceController.init(activity);
            }
            sourceKit.stopRecording();
        }
    }

    public final void promptCollectInfo() {
        if (!prefs.getString("AllowCollecting").equals("true")) {
            // Passes while the count is at most 2 and each shown prompt adds 1, so starting from 0
            // the prompt appears at most three times.
            if (prefs.getInt("mCollectInfoShowed") <= 2) {
                // At most once every two days.
                if (prefs.getLong("mCollectInfoTime") < System.currentTimeMillis() - 172800000L) {
                    prefs.saveLong("mCollectInfoTime", System.currentTimeMillis());
                    prefs.saveInt("mCollectInfoShowed", prefs.getInt("mCollectInfoShowed") + 1);
                    if (userFromEU) {
                        consentStore.show("mCollectInfo", "EuropeUser", true, false);
                    } else {
                        consentStore.show("mCollectInfo", "", true, false);
                    }
                } else {
                    String msg = "mCollectInfoTime: " + UiHelper.formatDuration(prefs.getLong("mCollectInfoTime") - (System.currentTimeMillis() - 172800000L));
                }
            }
            String msg = "mCollectInfoShowed: " + prefs.getInt("mCollectInfoShowed");
        }
    }
}
