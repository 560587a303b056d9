package com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities;

import com.DaldaNex.V.X.MiniSocial.R;

import app.settings.preferences.ThemeSettingsFragment;

/**
 * Appearance settings screen that hosts ThemeSettingsFragment, coloured like PrivacySettings.
 * Leaving asks for a restart when anything changed.
 */
public class CustomizationSettings extends SettingsHost<ThemeSettingsFragment> {
    /**
     * True only between onStart and onStop, so launchers skip a second copy of this screen.
     */
    public static boolean isRunning = false;

    public CustomizationSettings() {
        super(R.string.Appearance_settings);
    }

    @Override
    ThemeSettingsFragment createFragment() {
        ThemeSettingsFragment created = new ThemeSettingsFragment();
        created.attachActivity(this);
        return created;
    }

    @Override
    void goBack() {
        fragment.finishOrConfirm();
    }

    @Override
    void setRunning(boolean running) {
        isRunning = running;
    }

    @Override
    public void onOptionSelected(String main_string, String secondary_string, boolean ResumeContent) {
        if (fragment == null) return;
        // A theme picked in the sheet is only saved as ThemeKey; the live colours and
        // MainThemeSwitchColor are rebuilt from it here, as the first setup does.
        if (ResumeContent && secondary_string.equals("ThemeKey")) {
            fragment.applyThemeMode();
            fragment.updatePreferenceStates();
        }
        fragment.updateSummaries();
    }
}
