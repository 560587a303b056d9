package com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.Languages.Base.BaseActivityLanguage;

import app.navigation.UiHelper;
import app.settings.preferences.SettingsFragment;
import app.ui.options.dialog.OptionDialog;

/**
 * Extra (web) settings screen that hosts SettingsFragment, coloured like PrivacySettings.
 * Leaving asks for a restart when a setting changed.
 */
public class ExtraSettings extends BaseActivityLanguage implements OptionDialog.OptionListener {
    /**
     * True only between onStart and onStop, so launchers skip a second copy of this screen.
     */
    public static boolean isRunning = false;
    public final Handler handler = new Handler();
    public UiHelper uiHelper;
    public LinearLayout layout;
    public Toolbar toolbar;
    public SettingsFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iso_act_settings_fragment);
        // The helper and the views must exist before setupToolbar reads them.
        initUiHelper();
        findViews();
        setupToolbar();
        showFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving goes through the fragment, which decides whether to close.
        if (item.getItemId() == android.R.id.home) fragment.finishIfUnchanged();
        return false;
    }

    @Override
    public void onBackPressed() {
        fragment.finishIfUnchanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        isRunning = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isRunning = false;
    }

    @Override
    public void onOptionSelected(String main_string, String secondary_string, boolean ResumeContent) {
        // The browser and text size sheets save their titles; show them at once.
        if (fragment != null) fragment.updateSummaries();
    }

    public final void setupToolbar() {
        uiHelper.setStatusAndNavigationBarColor(this, 0, Color.parseColor(MainActivity.secondaryColor), false, 0);
        // Theme 5 gets the plain background colour; every other theme uses the option colour.
        if (uiHelper.getThemeIndex() == 5) {
            layout.setBackgroundColor(Color.parseColor(MainActivity.backgroundColor));
        } else layout.setBackgroundColor(Color.parseColor(MainActivity.backgroundOptionColor));
        toolbar.setTitle(getString(R.string.Extra_settings));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(uiHelper.getTintedVectorIcon(R.drawable.icon_back, MainActivity.textColor));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitleTextColor(Color.parseColor(MainActivity.textColor));
        toolbar.setBackgroundColor(Color.parseColor(MainActivity.mainColor));
    }

    public final void findViews() {
        layout = findViewById(R.id.layout_settings_fragment);
        toolbar = findViewById(R.id.toolbar);
    }

    public final void showFragment() {
        // Posted, so the fragment is committed after onCreate returns. init must run before the
        // fragment creates its preferences.
        handler.post(() -> {
            fragment = new SettingsFragment();
            fragment.initialize(this);

            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                    .replace(R.id.layout_settings_fragment, fragment)
                    .commit();
        });
    }

    public final void initUiHelper() {
        uiHelper = new UiHelper(this);
    }
}
