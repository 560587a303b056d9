package com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities;

import com.DaldaNex.V.X.MiniSocial.R;

import app.settings.preferences.ThemeSettingsFragment;

/**
 * Appearance settings screen that hosts ThemeSettingsFragment (see SettingsScreen).
 * Leaving asks for a restart when anything changed.
 */
public class CustomizationSettings extends SettingsScreen<ThemeSettingsFragment> {
    /**
     * True only between onStart and onStop, so launchers skip a second copy of this screen.
     */
    public static boolean isRunning = false;

    @Override
    public ThemeSettingsFragment createFragment() {
        ThemeSettingsFragment themeFragment = new ThemeSettingsFragment();
        themeFragment.attachActivity(this);
        return themeFragment;
    }

    @Override
    public void leaveScreen() {
        fragment.finishOrConfirm();
    }

    @Override
    public int getTitleId() {
        return R.string.Appearance_settings;
    }

    @Override
    public void setOpen(boolean open) {
        isRunning = open;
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
