package com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.Languages.Base.BaseActivityLanguage;

import app.navigation.UiHelper;
import app.settings.preferences.MainSettingsFragment;
import app.ui.options.dialog.OptionDialog;

/**
 * Root settings screen that hosts MainSettingsFragment in layout_settings_fragment, coloured like
 * PrivacySettings. It also receives the language sheet's result and restarts the app with it.
 */
public class MainBaseSettings extends BaseActivityLanguage implements OptionDialog.OptionListener {
    /**
     * True only between onStart and onStop, so launchers skip a second copy of this screen.
     */
    public static boolean isActive = false;
    public final Handler handler = new Handler();
    public UiHelper uiHelper;
    public LinearLayout layout;
    public Toolbar toolbar;
    public MainSettingsFragment fragment;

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
        // Leaving goes through the fragment, which closes an open dialog first.
        if (item.getItemId() == android.R.id.home) fragment.goBack();
        return false;
    }

    @Override
    public void onBackPressed() {
        fragment.goBack();
    }

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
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

    public final void setupToolbar() {
        uiHelper.setStatusAndNavigationBarColor(this, 0, Color.parseColor(MainActivity.secondaryColor), false, 0);
        // Theme 5 gets the plain background colour; every other theme uses the option colour.
        if (uiHelper.getThemeIndex() == 5) {
            layout.setBackgroundColor(Color.parseColor(MainActivity.backgroundColor));
        } else layout.setBackgroundColor(Color.parseColor(MainActivity.backgroundOptionColor));
        toolbar.setTitle(getString(R.string.Main_settings));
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
            fragment = new MainSettingsFragment();
            fragment.init(this);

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
