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
 * What MainBaseSettings, NotificationSettings, CustomizationSettings and ExtraSettings share: each
 * hosts one settings fragment in layout_settings_fragment, colours its bars like PrivacySettings
 * and leaves through the fragment. Each screen gives its fragment, title, leaving call, its own
 * static "open" flag and its option sheet handling.
 */
public abstract class SettingsScreen<F extends Fragment> extends BaseActivityLanguage implements OptionDialog.OptionListener {
    public final Handler handler = new Handler();
    public UiHelper uiHelper;
    public LinearLayout layout;
    public Toolbar toolbar;
    public F fragment;

    /**
     * Makes the screen's fragment and hands it this screen; that must happen before the fragment
     * creates its preferences.
     */
    public abstract F createFragment();

    /**
     * Asks the fragment to leave; it decides whether the screen closes.
     */
    public abstract void leaveScreen();

    /**
     * The string resource shown as the toolbar title.
     */
    public abstract int getTitleId();

    /**
     * Sets the screen's own static flag that launchers read to skip a second copy of it.
     */
    public abstract void setOpen(boolean open);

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
        // Leaving goes through the fragment, which stays null until the task posted in
        // showFragment has run.
        if (item.getItemId() == android.R.id.home) leaveScreen();
        return false;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity closes only if the fragment closes it.
        leaveScreen();
    }

    @Override
    public void onStart() {
        super.onStart();
        setOpen(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        setOpen(false);
    }

    public final void setupToolbar() {
        uiHelper.setStatusAndNavigationBarColor(this, 0, Color.parseColor(MainActivity.secondaryColor), false, 0);
        // Theme 5 gets the plain background colour; every other theme uses the option colour.
        if (uiHelper.getThemeIndex() == 5) {
            layout.setBackgroundColor(Color.parseColor(MainActivity.backgroundColor));
        } else layout.setBackgroundColor(Color.parseColor(MainActivity.backgroundOptionColor));
        toolbar.setTitle(getString(getTitleId()));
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
        // Posted, so the fragment is committed after onCreate returns.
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
