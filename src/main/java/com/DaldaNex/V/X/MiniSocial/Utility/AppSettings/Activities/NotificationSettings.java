package com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities;

import com.DaldaNex.V.X.MiniSocial.R;

import app.settings.preferences.NotificationSettingsFragment;

/**
 * Notification settings screen that hosts NotificationSettingsFragment (see SettingsScreen).
 * Option sheet results refresh the fragment's summaries at once.
 */
public class NotificationSettings extends SettingsScreen<NotificationSettingsFragment> {
    /**
     * True only between onStart and onStop, so launchers skip a second copy of this screen.
     */
    public static boolean isRunning = false;

    @Override
    public NotificationSettingsFragment createFragment() {
        NotificationSettingsFragment notificationFragment = new NotificationSettingsFragment();
        notificationFragment.init(this);
        return notificationFragment;
    }

    @Override
    public void leaveScreen() {
        fragment.goBack();
    }

    @Override
    public int getTitleId() {
        return R.string.Notification_settings;
    }

    @Override
    public void setOpen(boolean open) {
        isRunning = open;
    }

    @Override
    public void onOptionSelected(String main_string, String secondary_string, boolean ResumeContent) {
        // The interval and LED colour sheets save their titles; show them without waiting for a
        // resume.
        if (fragment != null) fragment.refreshSummaries();
    }
}
