/*
 * Lets the user paste or type a Facebook link and, if it passes isFacebookUrl, opens it in
 * FacebookUrlHandler. onCreate runs bindViews first because applyTheme, setupClickListeners and
 * setupAds all use the views and helpers it assigns. Colors come from static fields of
 * MainActivity, and the theme index picks whether controls use the accent or the main color.
 * setupAds creates a banner ad, which is then paused, resumed and destroyed in step with the
 * activity's lifecycle.
 */
package com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.FacebookUrlHandler;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.Languages.Base.BaseActivityLanguage;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.ads.AdManager;
import app.navigation.ActivityLauncher;
import app.navigation.LogHelper;
import app.navigation.UiHelper;

public class SpecialSearchActivity extends BaseActivityLanguage {

    /**
     * True between onStart and onStop.
     */
    public static boolean isForeground = false;

    public UiHelper themeManager;
    public ActivityLauncher navigator;
    public AppCompatEditText mUrlEditText;
    public CoordinatorLayout mCoordinatorLayout;
    public LinearLayout mMainRelativeLayout;
    public ImageView closeButton;
    public AdManager adsHelper;
    public AdView adView;
    public TextView titleText;
    public Toolbar toolbar;
    public Button pasteButton, searchButton;
    public NestedScrollView scrollView;

    public final void bindViews() {
        themeManager = new UiHelper(this);
        navigator = new ActivityLauncher(this);
        adsHelper = new AdManager(this);

        scrollView = findViewById(R.id.main_nsv_view);

        toolbar = findViewById(R.id.main_toolbar);

        mCoordinatorLayout = findViewById(R.id.main_coordinator);

        mMainRelativeLayout = findViewById(R.id.main_editTextChoiceRootView);
        mUrlEditText = findViewById(R.id.main_editTextChoice);
        closeButton = findViewById(R.id.main_closeImageButton);
        titleText = findViewById(R.id.main_tv_title);

        pasteButton = findViewById(R.id.main_btn_paste);
        searchButton = findViewById(R.id.main_btn_search);

        // The toolbar is set as the action bar here and again in applyTheme after its title is
        // set.
        setSupportActionBar(toolbar);
    }

    public final void applyTheme() {
        // The status bar goes transparent and the navigation bar takes
        // MainActivity.secondaryColor.
        themeManager.setStatusAndNavigationBarColor(this, Color.TRANSPARENT, Color.parseColor(MainActivity.secondaryColor), false, 0);

        toolbar.setTitle(getString(R.string.Fb_Special_Search_Intent_title));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(themeManager.getTintedVectorIcon(R.drawable.back_arrow, MainActivity.textColor));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setTitleTextColor(Color.parseColor(MainActivity.textColor));

        toolbar.setBackgroundColor(Color.parseColor(MainActivity.mainColor));

        scrollView.setBackgroundColor(Color.parseColor(MainActivity.backgroundColor));

        titleText.setTextColor(Color.parseColor(MainActivity.oppositeBackgroundColor));

        int themeIndex = themeManager.getThemeIndex();
        // Theme indexes 1, 2, 5 and 6 style the input box and buttons with accentColor and
        // contrastTextColor; every other index uses mainColor and textColor. In both branches the
        // hint color is the box color shaded by -0.5.
        if (themeIndex == 1 || themeIndex == 2 || themeIndex == 5 || themeIndex == 6) {
            mMainRelativeLayout.setBackground(themeManager.getColoredDrawable(R.drawable.rounded_full, Color.parseColor(MainActivity.accentColor)));
            mUrlEditText.setBackground(themeManager.createPressedDrawable(MainActivity.accentColor));

            mUrlEditText.setTextColor(Color.parseColor(MainActivity.contrastTextColor));
            mUrlEditText.setHintTextColor(themeManager.shadeColor(Color.parseColor(MainActivity.accentColor), -0.5d));

            closeButton.setColorFilter(Color.parseColor(MainActivity.contrastTextColor));
            closeButton.setImageResource(R.drawable.ic_close_black);

            themeManager.styleButton(pasteButton, MainActivity.accentColor, MainActivity.contrastTextColor);
            themeManager.styleButton(searchButton, MainActivity.accentColor, MainActivity.contrastTextColor);

        } else {
            mMainRelativeLayout.setBackground(themeManager.getColoredDrawable(R.drawable.rounded_full, Color.parseColor(MainActivity.mainColor)));
            mUrlEditText.setBackground(themeManager.createPressedDrawable(MainActivity.mainColor));

            mUrlEditText.setTextColor(Color.parseColor(MainActivity.textColor));
            mUrlEditText.setHintTextColor(themeManager.shadeColor(Color.parseColor(MainActivity.mainColor), -0.5d));

            closeButton.setColorFilter(Color.parseColor(MainActivity.textColor));
            closeButton.setImageResource(R.drawable.ic_close_black);

            themeManager.styleButton(pasteButton, MainActivity.mainColor, MainActivity.textColor);
            themeManager.styleButton(searchButton, MainActivity.mainColor, MainActivity.textColor);
        }
    }

    public final void closeActivity() {
        finish();
        overridePendingTransition(R.anim.scale_up, R.anim.scale_down);
    }

    // Accepts Facebook links only when they point somewhere other than the home feed
    public final boolean isFacebookUrl(String url) {
        // The prefix check is case-sensitive and requires https, so an http link or one with an
        // upper-case host fails here.
        if (!url.startsWith("https://www.facebook.com/") && !url.startsWith("https://touch.facebook.com/") && !url.startsWith("https://m.facebook.com/")) {
            return false;
        }

        // A link with an accepted prefix still fails if it is exactly a bare host or contains
        // ?sk=h_chr, ?sk=h_nor or /home.php anywhere. For example, any path ending in /home.php is
        // rejected.
        return !url.equals("https://www.facebook.com/") &&
                !url.equals("https://touch.facebook.com/") &&
                !url.equals("https://m.facebook.com/") &&
                !url.contains("?sk=h_chr") &&
                !url.contains("?sk=h_nor") &&
                !url.contains("/home.php");
    }

    public final void setupClickListeners() {
        closeButton.setOnClickListener(v -> {
            if (mUrlEditText.getText() != null) {
                mUrlEditText.getText()
                        .clear();
            }
        });

        pasteButton.setOnClickListener(v -> {
            // Existing text is cleared first, so a rejected clipboard leaves the field empty
            // rather than holding the old link.
            if (mUrlEditText.getText() != null && mUrlEditText.getText().length() > 0) {
                mUrlEditText.getText()
                        .clear();
            }

            new LogHelper("SpecialSearchActivityLog", "ReturnLinkBoolean(mMultiHelperClass.readFromClipboard() - " + isFacebookUrl(themeManager.getClipboardText()));

            // An empty clipboard and a non-matching one get different messages; only a matching
            // link is copied into the field.
            if (themeManager.getClipboardText().equals("")) {
                themeManager.showSnackbar(mCoordinatorLayout, getString(R.string.no_clipboard_url));
            } else if (!isFacebookUrl(themeManager.getClipboardText())) {
                themeManager.showSnackbar(mCoordinatorLayout, getString(R.string.no_correct_url));
            } else {
                mUrlEditText.setText(themeManager.getClipboardText());
            }
        });

        searchButton.setOnClickListener(v -> {
            if (mUrlEditText.getText() != null) {
                // An empty field shows the same message as an empty clipboard; an invalid entry is
                // reported and then cleared.
                if (mUrlEditText.getText().length() == 0) {
                    themeManager.showSnackbar(mCoordinatorLayout, getString(R.string.no_clipboard_url));
                } else if (!isFacebookUrl(mUrlEditText.getText().toString())) {
                    themeManager.showSnackbar(mCoordinatorLayout, getString(R.string.no_correct_url));
                    mUrlEditText.getText()
                            .clear();
                } else {

                    // The link is passed to FacebookUrlHandler under the extra key
                    // "FacebookUrlHandler_URL".
                    navigator.launchActivity(FacebookUrlHandler.class, FacebookUrlHandler.started, "FacebookUrlHandler_URL", mUrlEditText.getText()
                            .toString(), R.anim.zoom_in, R.anim.zoom_out);
                }
            }
        });
    }

    /**
     * The view is added to its container before initBannerView receives both.
     */
    public final void setupAds() {
        // The ad uses the MEDIUM_RECTANGLE size and the unit id from banner_ad_unit_id2.
        LinearLayout adContainer = findViewById(R.id.main_adView_layout_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id2));
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adContainer.addView(adView);
        adsHelper.initBannerView(adView, adContainer, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.url_choice_edittext_layout);

        bindViews();
        applyTheme();
        setupClickListeners();
        setupAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen the same way as back, with the scale animation.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before super.onDestroy, paused before super.onPause and resumed
        // after super.onResume.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        // On API 28 and newer, WebView.setDataDirectorySuffix gives a process its own WebView data
        // directory. It must run before any WebView exists in that process, otherwise it throws
        // IllegalStateException. It is applied only when the process name contains
        // NotificationService or MessageService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String title = "getProcessName() - " + themeManager.getCurrentProcessName(this);

            if (themeManager.getCurrentProcessName(this).contains("NotificationService") || themeManager.getCurrentProcessName(this)
                    .contains("MessageService")) {

                try {
                    WebView.setDataDirectorySuffix("SpecialSearchActivity");
                } catch (IllegalStateException mIllegalStateException) {

                    // When the suffix can no longer be set, the activities of this task are
                    // finished and a toast reports the multi-process error.
                    finishAffinity();
                    themeManager.showStyledToast(getString(R.string.multi_process_error));

                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isForeground = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isForeground = false;
    }
}
