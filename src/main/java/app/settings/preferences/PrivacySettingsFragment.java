/*
 * Builds the privacy screen from the privacy_preference XML and keeps its PIN, fingerprint and
 * data-collection switches in step with string flags held in AppPreferences. The host activity
 * calls attachActivity first, so that onCreatePreferences can bind the widgets, set the switch
 * states and refresh the account entries. While the fragment is resumed, it listens for
 * shared-preference changes and turns each switch toggle into a stored flag, a PIN screen launch
 * or the collection dialog; choices made in that dialog may restart the app through
 * ActivityHandler. Clicks on the change-PIN and account entries go to ActivityLauncher and
 * UiHelper.
 */
package app.settings.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.DaldaNex.V.X.MiniSocial.Extras.PinLockLibrary.PinActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.PrivacySettings;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.PreferenceWidgets.CategoryPref;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.PreferenceWidgets.PreferenceCostumeWithoutIcon;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.PreferenceWidgets.SwitchPreferenceCustom;
import com.google.android.material.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import app.auth.BiometricAuth;

import app.navigation.ActivityLauncher;
import app.navigation.AppPreferences;
import app.navigation.UiHelper;

public class PrivacySettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, PreferenceManager.OnPreferenceTreeClickListener {

    /**
     * Preference widgets found by key in bindPreferences; they stay null until onCreatePreferences
     * has run.
     */
    public SwitchPreferenceCustom securityKeySwitch;
    public SwitchPreferenceCustom fingerprintSwitch;
    public SwitchPreferenceCustom dataConnectionSwitch;
    public PreferenceCostumeWithoutIcon changeKeyPreference;
    public PreferenceCostumeWithoutIcon logOutOnePreference;
    public PreferenceCostumeWithoutIcon logOutAllPreference;

    /**
     * Copies of the stored flags taken once in bindPreferences and read only by
     * initFingerprintState; later reads go straight to preferenceStore.
     */
    public String securityKeyState;
    public String fingerprintKeyState;
    public String dataConnectionState;

    /**
     * Set by attachActivity, together with preferenceStore and accountActions; all three must
     * exist before onCreatePreferences, because binding reads preferenceStore.
     */
    public PrivacySettings activity;
    public AppPreferences preferenceStore;
    public UiHelper accountActions;
    /**
     * Built only on Android M and newer in initFingerprintState; every use of it sits behind the
     * same SDK check.
     */
    public BiometricAuth fingerprintHelper;
    public CategoryPref mainCategory;

    /**
     * Held in a field so the button lambdas can dismiss it and onDestroy can close it.
     */
    public AlertDialog collectInfoDialog;
    /**
     * Cleared by each dialog button before it calls setChecked, so the change event that
     * setChecked may fire does not reopen the dialog; the dismiss listener sets it back to true.
     */
    public boolean canShowCollectDialog = true;
    /**
     * Created on the thread that builds the fragment; restartApp posts its delayed restart here.
     */
    public final Handler handler = new Handler();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The imported R is the Material one, so the app's own resources are written with their
        // full class path.
        setPreferencesFromResource(com.DaldaNex.V.X.MiniSocial.R.xml.privacy_preference, rootKey);
        // Order matters: bindPreferences fills the widget fields and state strings that
        // initFingerprintState and refreshAccountState then read.
        bindPreferences();
        initFingerprintState();
        refreshAccountState();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing null removes the dividers the preference list draws between rows.
        setDivider(null);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The switches are re-synced from storage before the listener is registered, so the
        // setChecked calls made here happen while this fragment is not yet listening.
        refreshSecurityState();
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Each case handles one toggled key; refreshAccountState runs afterwards for every key,
        // listed or not.
        switch (key) {
            case "FingerprintSecurityKey":
                // Below M there is no fingerprintHelper and the switch has been removed, so this
                // case does nothing there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Checks run from hardware to availability to enrolment. At any failure a
                    // checked switch is turned off and saved as false, and a snackbar is shown.
                    // When no hardware is found, the switch is instead disabled and given a
                    // summary string.
                    if (fingerprintHelper.isHardwareDetected()) {
                        if (fingerprintHelper.isAvailable()) {
                            if (fingerprintHelper.hasEnrolledFingerprints()) {
                                if (preferences.getBoolean(key, true)) {
                                    preferenceStore.saveString("FingerprintSecurityKey", "true");
                                    showSnackbar(getString(2131886314));
                                } else {
                                    preferenceStore.saveString("FingerprintSecurityKey", "false");
                                    showSnackbar(getString(2131886310));
                                }
                            } else {
                                showSnackbar(getString(2131886312));
                                if (fingerprintSwitch.isChecked()) {
                                    fingerprintSwitch.setChecked(false);
                                    preferenceStore.saveString("FingerprintSecurityKey", "false");
                                }
                            }
                        } else {
                            showSnackbar(getString(2131886311));
                            if (fingerprintSwitch.isChecked()) {
                                fingerprintSwitch.setChecked(false);
                                preferenceStore.saveString("FingerprintSecurityKey", "false");
                            }
                        }
                    } else {
                        if (fingerprintSwitch.isChecked()) {
                            fingerprintSwitch.setChecked(false);
                            preferenceStore.saveString("FingerprintSecurityKey", "false");
                        }
                        fingerprintSwitch.setEnabled(false);
                        fingerprintSwitch.setSummary(getString(2131886313));
                    }
                }
                break;
            case "SecurityKey":
                // Turning the PIN on does not save SecurityKey here. It opens PinActivity with the
                // extra "Create Pin" mapped to an empty string, and nothing is launched if
                // PinActivity.isForeground is already true.
                if (preferences.getBoolean(key, true)) {
                    new ActivityLauncher(activity).launchActivity(PinActivity.class, PinActivity.isForeground,
                            "Create Pin", "", com.DaldaNex.V.X.MiniSocial.R.anim.slide_in_right, com.DaldaNex.V.X.MiniSocial.R.anim.slide_out_left);
                } else {
                    // Turning the PIN off disables the change-PIN entry, unchecks and disables the
                    // fingerprint switch on M and newer, stores SecurityKey as false and clears
                    // the saved pass code.
                    changeKeyPreference.setEnabled(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        fingerprintSwitch.setEnabled(false);
                        if (fingerprintSwitch.isChecked()) {
                            fingerprintSwitch.setChecked(false);
                            preferenceStore.saveString("FingerprintSecurityKey", "false");
                        }
                    }
                    preferenceStore.saveString("SecurityKey", "false");
                    preferenceStore.saveString("PassCodeSave", "");
                }
                break;
            case "DataConnectionKey":
                // While the dialog is open, or right after one of its buttons sets the switch, the
                // flag is false and no second dialog is shown.
                if (canShowCollectDialog) {
                    showCollectInfoDialog();
                }
                break;
        }
        refreshAccountState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops change callbacks while the fragment is paused; onResume registers again.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Keys not listed here fall through with no action.
        switch (preference.getKey()) {
            case "ChangeSecurityKey":
                new ActivityLauncher(activity).launchActivity(PinActivity.class, PinActivity.isForeground,
                        "Change Pin", "", com.DaldaNex.V.X.MiniSocial.R.anim.slide_in_right, com.DaldaNex.V.X.MiniSocial.R.anim.slide_out_left);
                break;
            case "LogOutOneKey":
                accountActions.confirmRemoveAccount();
                break;
            case "LogOutAllKey":
                accountActions.logOutAllAccounts();
                break;
            case "RestoreAppKey":
                accountActions.showExitDialog();
                break;
        }
        // Returning false leaves the click unconsumed, so the preference's default handling still
        // runs.
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the fragment, and clearing the
        // field drops the stale reference.
        if (collectInfoDialog != null) {
            collectInfoDialog.dismiss();
            collectInfoDialog = null;
        }
    }

    @SuppressWarnings("ConstantConditions")
    public final void showCollectInfoDialog() {
        // Confirms a change of the data-collection switch. Each button compares the stored
        // AllowCollecting flag, and only a real change of that flag saves it and restarts the app.
        // For example, with "true" stored, the negative button saves the decline time, sets
        // mCollectInfoShowed to 0, stores "false" and restarts; with "false" stored, the same
        // button only shows a snackbar.
        MaterialAlertDialogBuilder builder = accountActions.createDialogBuilder();
        builder.setIcon(accountActions.getTintedIcon(2131230944));

        builder.setTitle(getString(2131886131)).setMessage(getString(2131886129));
        builder.setPositiveButton(getString(2131886149), (dialog, which) -> {
            collectInfoDialog.dismiss();
            if (preferenceStore.getString("AllowCollecting").equals("false")) {
                //agree
                preferenceStore.saveString("AllowCollecting", "true");
                restartApp();
            } else {
                showSnackbar(getString(2131886542));
            }
            canShowCollectDialog = false;
            // The switch is set to match the choice just made.
            dataConnectionSwitch.setChecked(true);
        });
        builder.setNegativeButton(getString(2131886136), (dialog, which) -> {
            collectInfoDialog.dismiss();
            if (preferenceStore.getString("AllowCollecting").equals("true")) {
                //decline
                preferenceStore.saveLong("mCollectInfoTime", System.currentTimeMillis());
                preferenceStore.saveInt("mCollectInfoShowed", 0);
                preferenceStore.saveString("AllowCollecting", "false");
                restartApp();
            } else {
                showSnackbar(getString(2131886541));
            }
            canShowCollectDialog = false;
            dataConnectionSwitch.setChecked(false);

        });
        // The neutral button changes nothing in storage; it only puts the switch back to the
        // stored flag, undoing the toggle that opened the dialog.
        builder.setNeutralButton(getString(2131886099), (dialog, which) -> {
            collectInfoDialog.dismiss();
            canShowCollectDialog = false;
            if (preferenceStore.getString("AllowCollecting").equals("true")) {
                dataConnectionSwitch.setChecked(true);
            } else {
                dataConnectionSwitch.setChecked(false);
            }
        });
        collectInfoDialog = builder.create();
        collectInfoDialog.setOnDismissListener(dialog -> canShowCollectDialog = true);
        // Neither the back key nor an outside tap closes the dialog, so it ends through one of the
        // three buttons or through onDestroy.
        collectInfoDialog.setCanceledOnTouchOutside(false);
        collectInfoDialog.setCancelable(false);
        // No dialog is shown for a finishing activity. The button colours are set in the show
        // listener, once the dialog's buttons exist.
        if (!activity.isFinishing()) {
            collectInfoDialog.setOnShowListener(dialog -> {
                collectInfoDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor(MainActivity.accentColor));
                collectInfoDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor(MainActivity.accentColor));
                collectInfoDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.parseColor(MainActivity.accentColor));
            });
            collectInfoDialog.show();
        }
    }

    public final void refreshSecurityState() {
        // Re-syncs the switches from the stored strings; only the exact string "true" counts as
        // on.
        if (preferenceStore.getString("SecurityKey").equals("true")) {
            securityKeySwitch.setChecked(true);
            changeKeyPreference.setEnabled(true);
        } else {
            securityKeySwitch.setChecked(false);
            changeKeyPreference.setEnabled(false);
        }
        if (preferenceStore.getString("AllowCollecting").equals("true")) {
            dataConnectionSwitch.setChecked(true);
        } else {
            dataConnectionSwitch.setChecked(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With the PIN on, an enabled fingerprint switch takes the stored fingerprint flag,
            // while a disabled one is only enabled and gets its checked state on the next call.
            // With the PIN off, the switch is disabled and, if checked, unchecked and saved as
            // false.
            if (preferenceStore.getString("SecurityKey").equals("true")) {
                if (fingerprintSwitch.isEnabled()) {
                    if (preferenceStore.getString("FingerprintSecurityKey").equals("true")) {
                        fingerprintSwitch.setChecked(true);
                    } else {
                        fingerprintSwitch.setChecked(false);
                    }
                } else {
                    fingerprintSwitch.setEnabled(true);
                }
            } else {
                fingerprintSwitch.setEnabled(false);
                if (fingerprintSwitch.isChecked()) {
                    fingerprintSwitch.setChecked(false);
                    preferenceStore.saveString("FingerprintSecurityKey", "false");
                }
            }
        }
    }

    public void refreshAccountState() {
        // Follows the stored SecurityKey, as refreshSecurityState does.
        if (preferenceStore.getString("SecurityKey").equals("true")) {
            changeKeyPreference.setEnabled(true);
        } else {
            changeKeyPreference.setEnabled(false);
        }
        // When C_User is not empty, the log-out entry's title gets the client name appended after
        // a space; otherwise both log-out entries are disabled.
        if (!preferenceStore.getString("C_User").equals("")) {
            logOutOnePreference.setTitle(getString(2131886210) + " " + preferenceStore.getString("ClientName"));
        } else {
            logOutOnePreference.setEnabled(false);
            logOutAllPreference.setEnabled(false);
        }
    }

    public final void restartApp() {
        // After 500 ms, finishAffinity closes this activity and those below it in the task with
        // the same affinity, then ActivityHandler starts as the root of a fresh, cleared task.
        handler.postDelayed(() -> {
            activity.finishAffinity();
            Intent restart = new Intent(activity, ActivityHandler.class);
            restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(restart);
            activity.overridePendingTransition(com.DaldaNex.V.X.MiniSocial.R.anim.slide_in_right, com.DaldaNex.V.X.MiniSocial.R.anim.slide_out_left);
        }, 500);
    }

    public final void showSnackbar(String text) {
        // A positive value such as 1500 is read by Snackbar as a duration in milliseconds;
        // snackbar_text comes from the Material R.
        final Snackbar snackBarA = Snackbar.make(getListView(), text, 1500);
        View snackView = snackBarA.getView();
        TextView textView = snackView.findViewById(R.id.snackbar_text);
        // Theme indices 1, 2, 5 and 6 use the accent background with contrast text; any other
        // index uses the main colour with the normal text colour.
        switch (accountActions.getThemeIndex()) {
            case 1:
            case 2:
            case 5:
            case 6:
                snackView.setBackgroundColor(Color.parseColor(MainActivity.accentColor));
                textView.setTextColor(Color.parseColor(MainActivity.contrastTextColor));
                break;
            default:
                snackView.setBackgroundColor(Color.parseColor(MainActivity.mainColor));
                textView.setTextColor(Color.parseColor(MainActivity.textColor));
                break;
        }
        snackBarA.show();
    }

    public final void initFingerprintState() {
        // Sets the three switches from the copies taken in bindPreferences.
        if (securityKeyState.equals("true")) {
            securityKeySwitch.setChecked(true);
        } else {
            securityKeySwitch.setChecked(false);
        }
        if (fingerprintKeyState.equals("true")) {
            fingerprintSwitch.setChecked(true);
        } else {
            fingerprintSwitch.setChecked(false);
        }
        if (dataConnectionState.equals("true")) {
            dataConnectionSwitch.setChecked(true);
        } else {
            dataConnectionSwitch.setChecked(false);
        }
        // On M and newer a BiometricAuth is built for the checks in onSharedPreferenceChanged;
        // older versions drop the fingerprint switch from the main category.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintHelper = new BiometricAuth.Builder(activity).build();
        } else {
            mainCategory.removePreference(fingerprintSwitch);
        }
    }

    public final void bindPreferences() {
        // The state strings are read before the widgets are looked up; both steps need the
        // preferenceStore built by attachActivity.
        securityKeyState = preferenceStore.getString("SecurityKey");
        fingerprintKeyState = preferenceStore.getString("FingerprintSecurityKey");
        dataConnectionState = preferenceStore.getString("DataConnectionKey");
        mainCategory = findPreference("MainSecurityCategory");
        securityKeySwitch = findPreference("SecurityKey");
        fingerprintSwitch = findPreference("FingerprintSecurityKey");
        dataConnectionSwitch = findPreference("DataConnectionKey");

        changeKeyPreference = findPreference("ChangeSecurityKey");
        logOutOnePreference = findPreference("LogOutOneKey");
        logOutAllPreference = findPreference("LogOutAllKey");
    }

    public void closeActivity() {
        // These slide animations run the reverse way of the ones used when PinActivity is opened.
        activity.finish();
        activity.overridePendingTransition(com.DaldaNex.V.X.MiniSocial.R.anim.slide_in_left, com.DaldaNex.V.X.MiniSocial.R.anim.slide_out_right);
    }

    public void attachActivity(PrivacySettings activity) {
        // Must run before the fragment creates its preferences, since every state read and account
        // action goes through the AppPreferences and UiHelper built here from the activity.
        this.activity = activity;
        preferenceStore = new AppPreferences(activity);
        accountActions = new UiHelper(activity);
    }


}
