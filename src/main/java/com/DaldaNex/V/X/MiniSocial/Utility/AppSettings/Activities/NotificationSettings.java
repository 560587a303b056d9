package com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities;

import com.DaldaNex.V.X.MiniSocial.R;

import app.settings.preferences.NotificationSettingsFragment;

/**
 * Notification settings screen that hosts NotificationSettingsFragment, coloured like
 * PrivacySettings. Option sheet results refresh the fragment's summaries at once.
 */
public class NotificationSettings extends SettingsHost<NotificationSettingsFragment> {
    /**
     * True only between onStart and onStop, so launchers skip a second copy of this screen.
     */
    public static boolean isRunning = false;

    public NotificationSettings() {
        super(R.string.Notification_settings);
    }

    @Override
    NotificationSettingsFragment createFragment() {
        NotificationSettingsFragment created = new NotificationSettingsFragment();
        created.init(this);
        return created;
    }

    @Override
    void goBack() {
        fragment.goBack();
    }

    @Override
    void setRunning(boolean running) {
        isRunning = running;
    }

    @Override
    public void onOptionSelected(String main_string, String secondary_string, boolean ResumeContent) {
        // The interval and LED colour sheets save their titles; show them without waiting for a
        // resume.
        if (fragment != null) fragment.refreshSummaries();
    }
}
