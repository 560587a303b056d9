/*
 * Hosts the privacy settings screen. onCreate inflates the container layout, builds a UiHelper and
 * looks up the views. It then paints the status bar, background and toolbar from colour strings
 * held on MainActivity, and posts the creation of a PrivacySettingsFragment into the container.
 * The fragment receives a reference back to this activity, and both the toolbar's up arrow and the
 * back key hand closing over to its closeActivity. The static isActive flag is true only between
 * onStart and onStop.
 */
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
import app.settings.preferences.PrivacySettingsFragment;
import app.ui.options.dialog.OptionDialog;

public class PrivacySettings extends BaseActivityLanguage implements OptionDialog.OptionListener {
    /**
     * Static, so it can be read without an instance; set in onStart and cleared in onStop.
     */
    public static boolean isActive = false;
    public final Handler handler = new Handler();
    public UiHelper uiHelper;
    public LinearLayout layout;
    public Toolbar toolbar;
    public PrivacySettingsFragment fragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iso_act_settings_fragment);
        // Order matters: setupToolbar reads uiHelper, layout and toolbar, so initUiHelper and
        // findViews must run before it.
        initUiHelper();
        findViews();
        setupToolbar();
        showFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Relies on fragment already having been created by the runnable posted in showFragment;
        // returning false leaves the event unconsumed.
        if (item.getItemId() == android.R.id.home) fragment.closeActivity();
        return false;


    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling never runs and closing is left
        // entirely to the fragment.
        fragment.closeActivity();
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
        String finalText = " /income_String - " + main_string + " /secondary_string - "
                + secondary_string + " /ResumeContent - " + ResumeContent;


    }

    public final void setupToolbar() {


        // Every colour here is a hex string on MainActivity passed through Color.parseColor, which
        // throws IllegalArgumentException for a malformed string.
        uiHelper.setStatusAndNavigationBarColor(this, 0, Color.parseColor(MainActivity.secondaryColor),false,0);
        // Theme 5 gets its own background colour, backgroundColor; every other theme uses backgroundOptionColor.
        if (uiHelper.getThemeIndex() == 5) {
            layout.setBackgroundColor(Color.parseColor(MainActivity.backgroundColor));
        } else layout.setBackgroundColor(Color.parseColor(MainActivity.backgroundOptionColor));
        toolbar.setTitle(getString(R.string.Privacy_settings));
        // The toolbar has to be installed as the action bar first, so the up indicator and
        // home-as-up below apply to it.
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
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    public final void showFragment() {

        // Posting defers the transaction until after onCreate returns, on a later turn of the main
        // looper; until then fragment stays null.
        handler.post(() -> {
            fragment = new PrivacySettingsFragment();
            // The fragment gets this activity before the transaction is committed.
            fragment.attachActivity(this);

            // replace swaps whatever sits in layout_settings_fragment for the new fragment, using
            // the slide_in_left and slide_out_right animations.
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
