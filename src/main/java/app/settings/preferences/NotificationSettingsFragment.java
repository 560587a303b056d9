/*
 * Drives the notification settings screen. It binds the notification and message switches and
 * their dependent rows from notification_base_preference, keeps a "true"/"false" string copy of
 * each switch in the AppPreferences store, and greys out the dependent rows whenever a master
 * switch is off. On Android O and later it hides either the in-app sound, vibration and LED rows
 * or the system-channel row, depending on whether the matching notification channel exists. Sound
 * rows open the system ringtone picker and store the chosen URI string when the result returns.
 * init must run before onCreatePreferences, and the shared-preference listener is attached only
 * between onResume and onPause.
 */
package app.settings.preferences;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.NotificationSettings;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.PreferenceWidgets.CategoryPref;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.PreferenceWidgets.PreferenceCostumeWithoutIcon;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.PreferenceWidgets.SwitchPreferenceCustom;

import app.navigation.AppPreferences;
import app.ui.options.dialog.OptionDialog;

public class NotificationSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener,
        PreferenceManager.OnPreferenceTreeClickListener {

    /**
     * String-based store created in init; it holds the "true"/"false" copies of each switch, the
     * ringtone URI strings, and the option indices and titles read by the sheets and summaries.
     */
    public AppPreferences settingsStore;
    public NotificationSettings settingsActivity;
    public NotificationManager notificationManager;
    public CategoryPref notificationCategory;
    public CategoryPref messagesCategory;


    public SwitchPreferenceCustom notificationSwitch;
    public SwitchPreferenceCustom notificationVibrationSwitch;
    public SwitchPreferenceCustom notificationLedSwitch;
    public SwitchPreferenceCustom messagesSwitch;
    public SwitchPreferenceCustom messagesVibrationSwitch;
    public SwitchPreferenceCustom messagesLedSwitch;

    /**
     * Cached copies of the stored switch strings; updateEnabledStates reads them, and
     * onSharedPreferenceChanged rewrites each one before saving it back to the store.
     */
    public String notificationState;
    public String notificationVibrationState;
    public String notificationLedState;
    public String messagesState;
    public String messagesVibrationState;
    public String messagesLedState;

    public PreferenceCostumeWithoutIcon checkPref, colorLedPref, soundPref, extraSettingPref;
    public PreferenceCostumeWithoutIcon messagesColorLedPref, messagesSoundPref, messagesExtraSettingPref;

    /**
     * Must run before loadSwitchStates and updateEnabledStates, which compare these cached strings
     * without looking them up again. No row is null-checked here, so every key must exist in the
     * XML with the type it is cast to.
     */
    public final void bindPreferences() {
        notificationState = settingsStore.getString("NotificationKey");
        notificationVibrationState = settingsStore.getString("NotificationVibrationKey");
        notificationLedState = settingsStore.getString("NotificationLedKey");

        messagesState = settingsStore.getString("MessagesKey");
        messagesVibrationState = settingsStore.getString("MessagesVibrationKey");
        messagesLedState = settingsStore.getString("MessagesLedKey");

        notificationCategory = (CategoryPref) findPreference("MainNotificationCategory");
        messagesCategory = (CategoryPref) findPreference("MainMessageNotificationCategory");

        notificationSwitch = (SwitchPreferenceCustom) findPreference("NotificationKey");
        notificationVibrationSwitch = (SwitchPreferenceCustom) findPreference("NotificationVibrationKey");
        notificationLedSwitch = (SwitchPreferenceCustom) findPreference("NotificationLedKey");

        messagesSwitch = (SwitchPreferenceCustom) findPreference("MessagesKey");
        messagesVibrationSwitch = (SwitchPreferenceCustom) findPreference("MessagesVibrationKey");
        messagesLedSwitch = (SwitchPreferenceCustom) findPreference("MessagesLedKey");


        checkPref = (PreferenceCostumeWithoutIcon) findPreference("NotificationCheckKey");
        colorLedPref = (PreferenceCostumeWithoutIcon) findPreference("NotificationColorLed");
        soundPref = (PreferenceCostumeWithoutIcon) findPreference("NotificationSoundKey");
        extraSettingPref = (PreferenceCostumeWithoutIcon) findPreference("NotificationExtraSettingKey");
        messagesColorLedPref = (PreferenceCostumeWithoutIcon) findPreference("MessagesColorLed");
        messagesSoundPref = (PreferenceCostumeWithoutIcon) findPreference("MessagesSoundKey");
        messagesExtraSettingPref = (PreferenceCostumeWithoutIcon) findPreference("MessageExtraSettingKey");

    }

    public void goBack() {
        settingsActivity.finish();
        settingsActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void init(NotificationSettings accountSettings) {
        settingsActivity = accountSettings;
        settingsStore = new AppPreferences(settingsActivity);
        // Fetched once here for the channel lookups in removeChannelPrefs.
        notificationManager = (NotificationManager) settingsActivity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Order matters: rows are bound, checked and enabled while all of them are still attached,
        // and only then are the channel-dependent ones removed. The fields keep references to
        // removed rows, so later setEnabled calls on them still succeed without null checks.
        setPreferencesFromResource(R.xml.notification_base_preference, rootKey);
        bindPreferences();
        loadSwitchStates();
        updateEnabledStates();
        removeChannelPrefs();
    }

    public final void removeChannelPrefs() {
        // From Android O, sound, vibration and light belong to a notification channel once it
        // exists, so the in-app rows are dropped and only the row that opens the system channel
        // page stays; without the channel the reverse applies. Example: if "NormalNotification_ID"
        // exists but "NormalMessage_ID" does not, the notification category keeps only its
        // extra-settings row among these, while the message category keeps its vibration, LED,
        // color and sound rows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel("NormalNotification_ID") == null) {
                notificationCategory.removePreference(extraSettingPref);
            } else {
                notificationCategory.removePreference(notificationVibrationSwitch);
                notificationCategory.removePreference(notificationLedSwitch);
                notificationCategory.removePreference(colorLedPref);
                notificationCategory.removePreference(soundPref);
            }

            if (notificationManager.getNotificationChannel("NormalMessage_ID") == null) {
                messagesCategory.removePreference(messagesExtraSettingPref);
            } else {
                messagesCategory.removePreference(messagesVibrationSwitch);
                messagesCategory.removePreference(messagesLedSwitch);
                messagesCategory.removePreference(messagesColorLedPref);
                messagesCategory.removePreference(messagesSoundPref);
            }
        } else {
            // Before Android O there are no channels, so both extra-settings rows are removed and
            // the in-app rows stay.
            notificationCategory.removePreference(extraSettingPref);
            messagesCategory.removePreference(messagesExtraSettingPref);
        }
    }

    public final void openChannelSettings(String chanId) {
        // Below Android O this does nothing; on those versions removeChannelPrefs removes the rows
        // that call it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, settingsActivity.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, chanId);
            startActivity(intent);
            settingsActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }
    }

    /**
     * Only the exact string "true" checks a switch; any other stored value, such as "false" or an
     * empty string, leaves it unchecked. These calls run during onCreatePreferences, before
     * onResume attaches the change listener, so they do not reach onSharedPreferenceChanged.
     */
    public final void loadSwitchStates() {
        //<:::::: NORMAL NOTIFICATIONS ::::::>
        if (notificationState.equals("true"))
            notificationSwitch.setChecked(true);
        else notificationSwitch.setChecked(false);

        if (notificationVibrationState.equals("true"))
            notificationVibrationSwitch.setChecked(true);
        else notificationVibrationSwitch.setChecked(false);

        if (notificationLedState.equals("true"))
            notificationLedSwitch.setChecked(true);
        else notificationLedSwitch.setChecked(false);

        //<:::::: MESSAGE NOTIFICATIONS ::::::>
        if (messagesState.equals("true"))
            messagesSwitch.setChecked(true);
        else messagesSwitch.setChecked(false);

        if (messagesVibrationState.equals("true"))
            messagesVibrationSwitch.setChecked(true);
        else messagesVibrationSwitch.setChecked(false);

        if (messagesLedState.equals("true"))
            messagesLedSwitch.setChecked(true);
        else messagesLedSwitch.setChecked(false);

        //RingTones
        updateRingtoneSummary(soundPref, "NotificationSoundKey");
        updateRingtoneSummary(messagesSoundPref, "MessagesSoundKey");
    }

    /**
     * Each master switch gates the five rows under it: vibration, LED, LED color, sound and the
     * system-channel row. The result depends only on the cached strings, so repeated calls are
     * harmless; for example, messagesState "false" disables all five message rows and leaves the
     * notification rows as their own state sets them.
     */
    public void updateEnabledStates() {
        //<:::::: NORMAL NOTIFICATIONS ::::::>
        if (!notificationState.equals("true")) {
            notificationVibrationSwitch.setEnabled(false);
            notificationLedSwitch.setEnabled(false);
            colorLedPref.setEnabled(false);
            soundPref.setEnabled(false);
            extraSettingPref.setEnabled(false);
        } else {
            notificationVibrationSwitch.setEnabled(true);
            notificationLedSwitch.setEnabled(true);
            colorLedPref.setEnabled(true);
            soundPref.setEnabled(true);
            extraSettingPref.setEnabled(true);
        }

        // <:::::: MESSAGE NOTIFICATIONS ::::::>
        if (!messagesState.equals("true")) {
            messagesVibrationSwitch.setEnabled(false);
            messagesLedSwitch.setEnabled(false);
            messagesColorLedPref.setEnabled(false);
            messagesSoundPref.setEnabled(false);
            messagesExtraSettingPref.setEnabled(false);
        } else {
            messagesVibrationSwitch.setEnabled(true);
            messagesLedSwitch.setEnabled(true);
            messagesColorLedPref.setEnabled(true);
            messagesSoundPref.setEnabled(true);
            messagesExtraSettingPref.setEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching here pairs with the registration in onResume, so preference changes made while
        // the screen is paused do not reach onSharedPreferenceChanged.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String logMessage = "onPreferenceClick - " + preference.getKey();

        // Only option, sound and channel rows are handled here. Switch rows fall through and are
        // processed in onSharedPreferenceChanged once their value is written. Returning false in
        // every case reports the click as not handled.
        switch (preference.getKey()) {
            case "NotificationCheckKey":
                // Each option sheet is given the int saved under its own key in the store as its
                // starting value.
                OptionDialog optionDialog = new OptionDialog(settingsActivity,
                        "NormalListItem",
                        "NotificationCheckKey",
                        "null");
                optionDialog.showSheet(settingsStore.getInt("NotificationCheckKey"));
                break;
            case "NotificationColorLed":
                OptionDialog optionDialog1 = new OptionDialog(settingsActivity,
                        "NormalListItem",
                        "NotificationColorLed",
                        "null");
                optionDialog1.showSheet(settingsStore.getInt("NotificationColorLed"));
                break;
            case "NotificationSoundKey":
                // Request code 111 ties the picker result back to the notification sound; 222 is
                // used for message sounds.
                openRingtonePicker(111, getString(R.string.setting_notification_ringtone_title),
                        "NotificationSoundKey");
                break;

            case "NotificationExtraSettingKey":
                openChannelSettings("NormalNotification_ID");
                break;
            case "MessagesColorLed":
                OptionDialog optionDialog11 = new OptionDialog(settingsActivity,
                        "NormalListItem",
                        "MessagesColorLed",
                        "null");
                optionDialog11.showSheet(settingsStore.getInt("MessagesColorLed"));
                break;
            case "MessagesSoundKey":
                openRingtonePicker(222, getString(R.string.setting_Messages_ringtone_title),
                        "MessagesSoundKey");
                break;

            case "MessageExtraSettingKey":
                openChannelSettings("NormalMessage_ID");
                break;
        }
        return false;
    }

    public final void openRingtonePicker(int requestCode, String title,
                                         String which) {
        // The picker is limited to notification sounds, uses the given title, and starts from the
        // URI currently saved under which; onActivityResult writes that same key when the request
        // code returns.
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, title);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(settingsStore.getString(which)));
        startActivityForResult(intent, requestCode);
        settingsActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed pick with a non-null URI is saved. Cancelling, or choosing silence,
        // which the picker reports as a null URI, leaves the previous sound in place. Example:
        // request 222 with a picked URI stores its string under "MessagesSoundKey" and refreshes
        // that row's summary.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                settingsStore.saveString("NotificationSoundKey", uri.toString());
                updateRingtoneSummary(soundPref, "NotificationSoundKey");
            }
        }

        if (requestCode == 222 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                settingsStore.saveString("MessagesSoundKey", uri.toString());
                updateRingtoneSummary(messagesSoundPref, "MessagesSoundKey");
            }
        }
    }

    public final void updateRingtoneSummary(PreferenceCostumeWithoutIcon ringtonePref, String what) {
        // The saved string is parsed back into a URI and resolved to a ringtone only so that its
        // title can be shown as the summary.
        Ringtone ringtone = RingtoneManager.getRingtone(settingsActivity,
                Uri.parse(settingsStore.getString(what)));
        // No sound saved yet ("") gives no ringtone on newer systems; the summary then stays empty.
        if (ringtone != null) ringtonePref.setSummary(ringtone.getTitle(settingsActivity));
    }

    /**
     * The color and check rows show separate "...Title" entries from the store, not the indices
     * their sheets open with; each row is null-checked before use.
     */
    public void refreshSummaries() {
        if (colorLedPref != null) {
            colorLedPref.setSummary(settingsStore.getString("NotificationColorLedTitle"));
        }
        if (messagesColorLedPref != null) {
            messagesColorLedPref.setSummary(settingsStore.getString("MessagesColorLedTitle"));
        }
        if (checkPref != null) {
            checkPref.setSummary(settingsStore.getString("NotificationCheckKeyTitle"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Summaries are refreshed before the listener is attached, on every return to the
        // foreground.
        refreshSummaries();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        String logMessage = "onSharedPreferenceChanged - " + key;

        // Each switch key follows the same pattern: read the boolean, treating a missing value as
        // true; update the cached string and the switch; then copy the string into the store.
        // Example: turning message vibration off sets messagesVibrationState to "false" and saves
        // "false" under "MessagesVibrationKey".
        switch (key) {
            //<:::::: NORMAL NOTIFICATIONS ::::::>
            case "NotificationKey":
                if (sharedPreferences.getBoolean(key, true)) {
                    notificationState = "true";
                    notificationSwitch.setChecked(true);
                } else {
                    notificationState = "false";
                    notificationSwitch.setChecked(false);
                }
                settingsStore.saveString("NotificationKey", notificationState);
                break;

            case "NotificationVibrationKey":
                if (sharedPreferences.getBoolean(key, true)) {
                    notificationVibrationState = "true";
                    notificationVibrationSwitch.setChecked(true);
                } else {
                    notificationVibrationState = "false";
                    notificationVibrationSwitch.setChecked(false);
                }
                settingsStore.saveString("NotificationVibrationKey", notificationVibrationState);
                break;

            case "NotificationLedKey":
                if (sharedPreferences.getBoolean(key, true)) {
                    notificationLedState = "true";
                    notificationLedSwitch.setChecked(true);
                } else {
                    notificationLedState = "false";
                    notificationLedSwitch.setChecked(false);
                }
                settingsStore.saveString("NotificationLedKey", notificationLedState);
                break;
            //<:::::: MESSAGE NOTIFICATIONS ::::::>
            case "MessagesKey":
                if (sharedPreferences.getBoolean(key, true)) {
                    messagesState = "true";
                    messagesSwitch.setChecked(true);
                } else {
                    messagesState = "false";
                    messagesSwitch.setChecked(false);
                }
                settingsStore.saveString("MessagesKey", messagesState);
                break;

            case "MessagesVibrationKey":
                if (sharedPreferences.getBoolean(key, true)) {
                    messagesVibrationState = "true";
                    messagesVibrationSwitch.setChecked(true);
                } else {
                    messagesVibrationState = "false";
                    messagesVibrationSwitch.setChecked(false);
                }
                settingsStore.saveString("MessagesVibrationKey", messagesVibrationState);
                break;

            case "MessagesLedKey":
                if (sharedPreferences.getBoolean(key, true)) {
                    messagesLedState = "true";
                    messagesLedSwitch.setChecked(true);
                } else {
                    messagesLedState = "false";
                    messagesLedSwitch.setChecked(false);
                }
                settingsStore.saveString("MessagesLedKey", messagesLedState);
                break;
        }

        // Runs for every key, including keys without a case, so the dependent rows always follow
        // the latest master switch states.
        updateEnabledStates();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Removes the separators between rows, as on the main settings screen.
        setDivider(null);
    }

}
