package com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities;

import com.DaldaNex.V.X.MiniSocial.R;

import app.settings.preferences.SettingsFragment;

/**
 * Extra (web) settings screen that hosts SettingsFragment (see SettingsScreen).
 * Leaving asks for a restart when a setting changed.
 */
public class ExtraSettings extends SettingsScreen<SettingsFragment> {
    /**
     * True only between onStart and onStop, so launchers skip a second copy of this screen.
     */
    public static boolean isRunning = false;

    @Override
    public SettingsFragment createFragment() {
        SettingsFragment extraFragment = new SettingsFragment();
        extraFragment.initialize(this);
        return extraFragment;
    }

    @Override
    public void leaveScreen() {
        fragment.finishIfUnchanged();
    }

    @Override
    public int getTitleId() {
        return R.string.Extra_settings;
    }

    @Override
    public void setOpen(boolean open) {
        isRunning = open;
    }

    @Override
    public void onOptionSelected(String main_string, String secondary_string, boolean ResumeContent) {
        // The browser and text size sheets save their titles; show them at once.
        if (fragment != null) fragment.updateSummaries();
    }
}
