package com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.Languages.Base.BaseActivityLanguage;

import app.navigation.UiHelper;
import app.ui.options.dialog.OptionDialog;

/**
 * What the settings screens MainBaseSettings, NotificationSettings, CustomizationSettings and
 * ExtraSettings share: a screen coloured like PrivacySettings that hosts its fragment F in
 * layout_settings_fragment. Each screen gives its title, makes its fragment, keeps its own
 * running flag and says how leaving goes through the fragment.
 */
public abstract class SettingsHost<F extends Fragment> extends BaseActivityLanguage implements OptionDialog.OptionListener {
    public final Handler handler = new Handler();
    public UiHelper uiHelper;
    public LinearLayout layout;
    public Toolbar toolbar;
    public F fragment;
    // The toolbar title's string resource
    private final int titleId;

    SettingsHost(int titleId) {
        this.titleId = titleId;
    }

    // Makes the fragment and hands it this screen, before the fragment creates its preferences
    abstract F createFragment();

    // Leaving goes through the fragment, which decides whether to close
    abstract void goBack();

    // The screen's static flag, true only between onStart and onStop
    abstract void setRunning(boolean running);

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
        // Home leaves as Back does
        if (item.getItemId() == android.R.id.home) goBack();
        return false;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onStart() {
        super.onStart();
        setRunning(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        setRunning(false);
    }

    public final void setupToolbar() {
        uiHelper.setStatusAndNavigationBarColor(this, 0, Color.parseColor(MainActivity.secondaryColor), false, 0);
        // Theme 5 gets the plain background colour; every other theme uses the option colour.
        if (uiHelper.getThemeIndex() == 5) {
            layout.setBackgroundColor(Color.parseColor(MainActivity.backgroundColor));
        } else layout.setBackgroundColor(Color.parseColor(MainActivity.backgroundOptionColor));
        toolbar.setTitle(getString(titleId));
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
        // Posted, so the fragment is committed after onCreate returns. createFragment hands the
        // fragment this screen before it creates its preferences.
        handler.post(() -> {
            fragment = createFragment();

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
