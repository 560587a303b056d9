package com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities;

import android.content.Intent;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.R;

import app.settings.preferences.MainSettingsFragment;

/**
 * Root settings screen that hosts MainSettingsFragment in layout_settings_fragment, coloured like
 * PrivacySettings. It also receives the language sheet's result and restarts the app with it.
 */
public class MainBaseSettings extends SettingsHost<MainSettingsFragment> {
    /**
     * True only between onStart and onStop, so launchers skip a second copy of this screen.
     */
    public static boolean isActive = false;

    public MainBaseSettings() {
        super(R.string.Main_settings);
    }

    @Override
    MainSettingsFragment createFragment() {
        MainSettingsFragment created = new MainSettingsFragment();
        created.init(this);
        return created;
    }

    // The fragment closes an open dialog first
    @Override
    void goBack() {
        fragment.goBack();
    }

    @Override
    void setRunning(boolean running) {
        isActive = running;
    }

    @Override
    public void onOptionSelected(String main_string, String secondary_string, boolean ResumeContent) {
        // A new language takes effect only in recreated screens, so the app restarts from
        // ActivityHandler in a fresh task, as the first setup does.
        if (ResumeContent && main_string.equals("LanguageDialog")) {
            handler.postDelayed(() -> {
                finishAffinity();
                Intent intent = new Intent(this, ActivityHandler.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }, 300);
        }
    }
}
