package com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities;

import com.DaldaNex.V.X.MiniSocial.R;

import app.settings.preferences.SettingsFragment;

/**
 * Extra (web) settings screen that hosts SettingsFragment, coloured like PrivacySettings.
 * Leaving asks for a restart when a setting changed.
 */
public class ExtraSettings extends SettingsHost<SettingsFragment> {
    /**
     * True only between onStart and onStop, so launchers skip a second copy of this screen.
     */
    public static boolean isRunning = false;

    public ExtraSettings() {
        super(R.string.Extra_settings);
    }

    @Override
    SettingsFragment createFragment() {
        SettingsFragment created = new SettingsFragment();
        created.initialize(this);
        return created;
    }

    @Override
    void goBack() {
        fragment.finishIfUnchanged();
    }

    @Override
    void setRunning(boolean running) {
        isRunning = running;
    }

    @Override
    public void onOptionSelected(String main_string, String secondary_string, boolean ResumeContent) {
        // The browser and text size sheets save their titles; show them at once.
        if (fragment != null) fragment.updateSummaries();
    }
}
