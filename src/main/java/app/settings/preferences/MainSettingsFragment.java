/*
 * Builds the app's top-level settings screen from the main_base_preference XML, binds each row by
 * key, gives it an icon, and turns taps into actions: opening sub-settings activities, option
 * sheets, feedback and email flows, a browser link, or an update check. init must run with the
 * host activity before the preferences are created, because the language summary and every click
 * branch use the helpers and the activity reference it stores. The update helper created there
 * follows this fragment's lifecycle: its dialog is dismissed on pause and its listeners are
 * dropped on destroy. goBack is the exit path, and it closes an open cancelable setup dialog
 * before leaving the screen.
 */
package app.settings.preferences;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.DaldaNex.V.X.MiniSocial.ContactTeam.AboutSection.About;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.FacebookUrlHandler;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.CustomizationSettings;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.ExtraSettings;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.MainBaseSettings;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.NotificationSettings;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.PrivacySettings;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.PreferenceWidgets.PreferenceCostumeWithIcon;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.PreferenceWidgets.PreferenceCostumeWithSmallIcon;

import app.feedback.FeedbackLauncher;
import app.navigation.ActivityLauncher;
import app.navigation.UiHelper;
import app.language.LanguageHelper;
import app.firstsetup.dialog.FirstSetupPresenter;
import app.ui.options.dialog.OptionDialog;
import app.update.AppUpdater;
import app.mobile.base.core.main.feature.data.entity.TextTriple;

import java.util.Locale;

public class MainSettingsFragment extends PreferenceFragmentCompat implements PreferenceManager.OnPreferenceTreeClickListener {

    /**
     * Host activity passed to init; it supplies the context for every helper and is the activity
     * finished in goBack.
     */
    public MainBaseSettings canonicalSettingsScreen;
    public UiHelper contactHelper;
    public ActivityLauncher navigator;
    public PreferenceCostumeWithIcon notificationPref;
    public PreferenceCostumeWithIcon languagePref;
    public PreferenceCostumeWithIcon privacyPref;
    public PreferenceCostumeWithIcon customizationPref;
    public PreferenceCostumeWithIcon extraPref;

    //More
    public FirstSetupPresenter dialogManager;
    public AppUpdater appManager;
    public PreferenceCostumeWithSmallIcon whatsNewPref;
    public PreferenceCostumeWithSmallIcon helpTranslatePref;
    public PreferenceCostumeWithSmallIcon rateReviewPref;
    public PreferenceCostumeWithSmallIcon helpCenterPref;
    public PreferenceCostumeWithSmallIcon askDeveloperPref;
    public PreferenceCostumeWithSmallIcon reportProblemPref;
    public PreferenceCostumeWithSmallIcon appVersionPref;
    public PreferenceCostumeWithSmallIcon privacyPolicyPref;
    public PreferenceCostumeWithSmallIcon aboutPref;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //WithoutAnyLine
        setDivider(null);
    }

    /**
     * Runs after bindPreferences and checks nothing for null, so every key looked up there must be
     * present in the XML, as a missing row would leave a null field here.
     */
    public final void setIcons() {
        notificationPref.setIcon(R.drawable._notification_drawer_ic_24dp);
        languagePref.setIcon(R.drawable._language_ic_24dp);
        privacyPref.setIcon(R.drawable._lock_ic_24dp);
        customizationPref.setIcon(R.drawable._settings_ic_line_24dp);
        extraPref.setIcon(R.drawable._settings_ic_bold_24dp);

        whatsNewPref.setIcon(R.drawable._new_box_ic_24dp);
        helpTranslatePref.setIcon(R.drawable._language_ic_small_24dp);
        rateReviewPref.setIcon(R.drawable._rate_review_ic_24dp);
        helpCenterPref.setIcon(R.drawable._help_inverse_ic_24dp);
        askDeveloperPref.setIcon(R.drawable._ask_ic_24dp);
        reportProblemPref.setIcon(R.drawable._warning_ic_24dp);
        appVersionPref.setIcon(R.drawable._update_ic_24dp);
        privacyPolicyPref.setIcon(R.drawable._policy_box_ic_24dp);
        aboutPref.setIcon(R.drawable._info_ic_24dp);
    }

    /**
     * findPreference returns null for an absent key; only the language row is checked here, before
     * its summary is computed.
     */
    public final void bindPreferences() {
        notificationPref = findPreference("Main_NotificationKey");
        languagePref = findPreference("Main_LanguageKey");
        privacyPref = findPreference("Main_PrivacyKey");
        customizationPref = findPreference("Main_CustomizationKey");
        extraPref = findPreference("Main_ExtraKey");

        whatsNewPref = findPreference("More_WhatsNewKey");
        helpTranslatePref = findPreference("More_HelpToTranslateKey");
        rateReviewPref = findPreference("More_RateReviewKey");
        helpCenterPref = findPreference("More_HelpCenterKey");
        askDeveloperPref = findPreference("More_AskDeveloperKey");
        reportProblemPref = findPreference("More_ReportProblemKey");
        appVersionPref = findPreference("More_AppVersionKey");
        privacyPolicyPref = findPreference("More_PrivacyPolicyKey");
        aboutPref = findPreference("More_AboutKey");

        if (languagePref != null) {
            // The stored language code is read through the host activity, so
            // canonicalSettingsScreen must already be set by init. The same Locale yields two
            // names: getDisplayLanguage(loc) gives the language in its own tongue, and the second
            // call names it in the locale built from the language_code_en string; for a code of
            // "de" with an English code there, that is "Deutsch" and "German".
            Locale loc = new Locale(LanguageHelper.getLanguageCode(canonicalSettingsScreen));
            String languageMyOwn = loc.getDisplayLanguage(loc);
            String languageEnglish = loc.getDisplayLanguage(new Locale(getString(R.string.language_code_en)));

            TextTriple textTriple = new TextTriple(LanguageHelper.getLanguageCode(canonicalSettingsScreen),
                    languageMyOwn, languageEnglish);

            // The summary is the current-label string followed by the two names held in the
            // triple, the second one in parentheses and padded with spaces.
            languagePref.setSummary(getString(R.string.wordk_current) + " " + textTriple.getThird() + " ( " + textTriple.getSecond() + " ) ");
        }

    }

    public void goBack() {
        // A visible dialog that allows cancelling is closed first and the method returns, so one
        // back action dismisses the dialog and a second one leaves the screen; a non-cancelable
        // dialog does not block leaving.
        if (dialogManager != null && dialogManager.isShowing() && dialogManager.getCancelable()) {
            dialogManager.dismiss();
            return;
        }
        canonicalSettingsScreen.finish();
        // The slide-in-left and slide-out-right pair mirrors the right-to-left slide used when
        // this screen opens its sub-screens.
        canonicalSettingsScreen.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Must be called before onCreatePreferences and before any click, because the helpers built
     * here are used without null checks everywhere except in the dialogManager and appManager
     * branches.
     */
    public void init(MainBaseSettings homeActivity) {
        canonicalSettingsScreen = homeActivity;
        contactHelper = new UiHelper(homeActivity);
        dialogManager = new FirstSetupPresenter(homeActivity);
        navigator = new ActivityLauncher(homeActivity);
        appManager = new AppUpdater(homeActivity);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.main_base_preference, rootKey);
        bindPreferences();
        setIcons();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // appManager is null only if init never ran. On destroy its three update listeners are
        // unregistered; onPause only dismisses its dialog.
        if (appManager != null) {
            appManager.unregisterNormalListener();
            appManager.unregisterFullscreenListener();
            appManager.unregisterHighFullscreenListener();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (appManager != null) appManager.dismissDialog();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String logMessage = "onPreferenceClick - " + preference.getKey();

        // Each key from the XML selects one action, and a key without a case does nothing. The
        // method returns false for every key, so the preference framework is told the click was
        // not handled.
        switch (preference.getKey()) {
            case "Main_NotificationKey":
                // Sub-screens are opened through the launcher with the target class, that class's
                // static flag field and empty extra strings, sliding in from the right.
                navigator.launchActivity(NotificationSettings.class, NotificationSettings.isRunning,
                        "", "",
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case "Main_LanguageKey":
                (new OptionDialog(canonicalSettingsScreen, "LanguageDialog",
                        "LanguageDialog", "null")).showSheet(-1);
                break;

            case "Main_PrivacyKey":
                navigator.launchActivity(PrivacySettings.class, PrivacySettings.isActive,
                        "", "",
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case "Main_CustomizationKey":
                navigator.launchActivity(CustomizationSettings.class, CustomizationSettings.isRunning,
                        "", "",
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case "Main_ExtraKey":
                navigator.launchActivity(ExtraSettings.class, ExtraSettings.isRunning,
                        "", "",
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case "More_WhatsNewKey":
                // Only the two dialog branches check dialogManager for null; the other branches
                // assume init has run.
                if (dialogManager != null)
                    dialogManager.show("mChangeLogView", "", false, true);
                break;

            case "More_HelpToTranslateKey":
                contactHelper.sendEmail("translator@mail.example", "Translate Email");
                break;

            case "More_RateReviewKey":
                if (dialogManager != null)
                    dialogManager.show("RateView", getString(R.string.dialog_rate_review), true, true);
                break;

            case "More_HelpCenterKey":
                // The help center is the only launch that passes an extra: its key and a fixed web
                // address for the target activity.
                navigator.launchActivity(FacebookUrlHandler.class, FacebookUrlHandler.started, "FacebookUrlHandler_URL_Without_Style", "https://touch.facebook.com/help",
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case "More_AskDeveloperKey":
                // Ask developer and report problem build the same feedback launcher, with the
                // developer email and device info enabled; they differ only in the source tag,
                // "FeedBack" versus "BugReport".
                FeedbackLauncher.Builder builder1 = new FeedbackLauncher.Builder(canonicalSettingsScreen);
                builder1.setEmail(canonicalSettingsScreen.getString(R.string.developer_email));
                builder1.enableWithInfo();
                builder1.setSource("FeedBack");
                builder1.build().launch(canonicalSettingsScreen);
                break;

            case "More_ReportProblemKey":
                FeedbackLauncher.Builder builder2 = new FeedbackLauncher.Builder(canonicalSettingsScreen);
                builder2.setEmail(canonicalSettingsScreen.getString(R.string.developer_email));
                builder2.enableWithInfo();
                builder2.setSource("BugReport");
                builder2.build().launch(canonicalSettingsScreen);
                break;

            case "More_AppVersionKey":
                appManager.checkForUpdate(true);
                break;

            case "More_PrivacyPolicyKey":
                // The privacy-policy address comes from a string resource and is handed to the UI
                // helper's browser-link method.
                contactHelper.openBrowserLink(getString(R.string.numk_wellcome_PrivacyPolicyLink));
                break;

            case "More_AboutKey":
                navigator.launchActivity(About.class, About.visible,
                        "", "",
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }

        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
