/*
 * Runs the app's intro slides. onCreate refreshes ad-consent state, builds four slides, picks
 * title, background, button and status colours from the theme index, and passes slides, colours,
 * font and button style to IntroActivity. requestConsentInfo first copies stored values from
 * preferences into ConsentManager's static fields, then starts an asynchronous update whose
 * callback writes both ConsentManager and preferences, so code running right after it in onCreate
 * sees the stored values. The static isRunning flag follows onStart and onStop, and what the back
 * press does depends on the stored "AppIntroPref" value.
 */
package com.DaldaNex.V.X.MiniSocial.Extras.AppIntro;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import app.intro.slides.IntroActivity;
import app.intro.slides.SlideItem;
import app.ads.ConsentManager;
import app.navigation.AppPreferences;
import app.navigation.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class AppIntro extends IntroActivity {

    public AppPreferences preferences;
    /**
     * Static, so shared across instances and readable without a reference; true from onStart to
     * onStop.
     */
    public static boolean isRunning;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixes the orientation so it ignores the rotation sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        preferences = new AppPreferences(this);

        requestConsentInfo();

        // Built from the values requestConsentInfo loaded from preferences, since its network
        // callback cannot have run yet on this thread.
        String fullScreenAdStatus = "FullScreenAd = User is from EU - " + ConsentManager.userFromEU +
                " Show Non PersonalizedAd - " + ConsentManager.showNonPersonalizedAds;

        UiHelper styleHelper = new UiHelper(this);
        // The first slide passes 0 where the others pass an R.raw animation resource.
        SlideItem slideItem1 = new SlideItem(getString(R.string.welcome_slide_title), getString(R.string.welcome_slide_text), 0, R.drawable.app_intro_banner, true);
        SlideItem slideItem2 = new SlideItem(getString(R.string.animation_slide_title), getString(R.string.animation_slide_text), R.raw.love_anim, R.drawable.sn_logo, true);
        SlideItem slideItem3 = new SlideItem(getString(R.string.design_slide_title), getString(R.string.design_slide_text), R.raw.art, R.drawable.c_e, true);
        SlideItem slideItem4 = new SlideItem(getString(R.string.security_slide_title), getString(R.string.security_slide_text), R.raw.tips, R.drawable.songs, true);

        // The theme index picks the colour set. Cases 2 and 3 share a branch; cases 1, 2-4 and 6
        // differ only in background (DKGRAY, backgroundColor, backgroundOptionColor); case 5 uses
        // backgroundOptionTextColor for descriptions and backgroundOptionColor for the background.
        // Any other index, 0 for example, takes the default branch.
        int theme = styleHelper.getThemeIndex(), titleTextColor, backgroundColor, statusBarColor;
        String buttonIconColor, buttonTextColor;
        List<Integer> outlines = new ArrayList<>();

        switch (theme) {
            case 1:
                // MainActivity's colour fields are strings parsed here; a malformed one makes
                // Color.parseColor throw IllegalArgumentException and aborts onCreate.
                slideItem1.setDescriptionColor(Color.parseColor(MainActivity.textColor));
                slideItem2.setDescriptionColor(Color.parseColor(MainActivity.textColor));
                slideItem3.setDescriptionColor(Color.parseColor(MainActivity.textColor));
                slideItem4.setDescriptionColor(Color.parseColor(MainActivity.textColor));
                titleTextColor = Color.parseColor(MainActivity.accentColor);
                backgroundColor = Color.DKGRAY;
                buttonIconColor = MainActivity.accentColor;
                buttonTextColor = MainActivity.secondaryColor;
                statusBarColor = Color.parseColor(MainActivity.mainColor);
                break;
            case 3:
            case 2:
                slideItem1.setDescriptionColor(Color.parseColor(MainActivity.textColor));
                slideItem2.setDescriptionColor(Color.parseColor(MainActivity.textColor));
                slideItem3.setDescriptionColor(Color.parseColor(MainActivity.textColor));
                slideItem4.setDescriptionColor(Color.parseColor(MainActivity.textColor));
                titleTextColor = Color.parseColor(MainActivity.accentColor);
                backgroundColor = Color.parseColor(MainActivity.backgroundColor);
                buttonIconColor = MainActivity.accentColor;
                buttonTextColor = MainActivity.secondaryColor;
                statusBarColor = Color.parseColor(MainActivity.mainColor);
                break;

            case 4:
                slideItem1.setDescriptionColor(Color.parseColor(MainActivity.textColor));
                slideItem2.setDescriptionColor(Color.parseColor(MainActivity.textColor));
                slideItem3.setDescriptionColor(Color.parseColor(MainActivity.textColor));
                slideItem4.setDescriptionColor(Color.parseColor(MainActivity.textColor));
                titleTextColor = Color.parseColor(MainActivity.accentColor);
                backgroundColor = Color.parseColor(MainActivity.backgroundColor);
                buttonIconColor = MainActivity.accentColor;
                buttonTextColor = MainActivity.secondaryColor;
                statusBarColor = Color.parseColor(MainActivity.mainColor);
                break;

            case 5:
                slideItem1.setDescriptionColor(Color.parseColor(MainActivity.backgroundOptionTextColor));
                slideItem2.setDescriptionColor(Color.parseColor(MainActivity.backgroundOptionTextColor));
                slideItem3.setDescriptionColor(Color.parseColor(MainActivity.backgroundOptionTextColor));
                slideItem4.setDescriptionColor(Color.parseColor(MainActivity.backgroundOptionTextColor));
                titleTextColor = Color.parseColor(MainActivity.accentColor);
                backgroundColor = Color.parseColor(MainActivity.backgroundOptionColor);
                buttonIconColor = MainActivity.accentColor;
                buttonTextColor = MainActivity.secondaryColor;
                statusBarColor = Color.parseColor(MainActivity.mainColor);
                break;

            case 6:
                slideItem1.setDescriptionColor(Color.parseColor(MainActivity.textColor));
                slideItem2.setDescriptionColor(Color.parseColor(MainActivity.textColor));
                slideItem3.setDescriptionColor(Color.parseColor(MainActivity.textColor));
                slideItem4.setDescriptionColor(Color.parseColor(MainActivity.textColor));
                titleTextColor = Color.parseColor(MainActivity.accentColor);
                backgroundColor = Color.parseColor(MainActivity.backgroundOptionColor);
                buttonIconColor = MainActivity.accentColor;
                buttonTextColor = MainActivity.secondaryColor;
                statusBarColor = Color.parseColor(MainActivity.mainColor);
                break;
            default:
                slideItem1.setDescriptionColor(Color.parseColor(MainActivity.textColor));
                slideItem2.setDescriptionColor(Color.parseColor(MainActivity.textColor));
                slideItem3.setDescriptionColor(Color.parseColor(MainActivity.textColor));
                slideItem4.setDescriptionColor(Color.parseColor(MainActivity.textColor));
                titleTextColor = Color.parseColor(MainActivity.mainColor);
                backgroundColor = Color.DKGRAY;
                buttonIconColor = MainActivity.backgroundOptionColor;
                buttonTextColor = MainActivity.mainColor;
                // buttonTextColor is mainColor at this point, so the status colour matches the
                // other branches.
                statusBarColor = Color.parseColor(buttonTextColor);
        }
        List<SlideItem> slideItems = new ArrayList<>();
        slideItems.add(slideItem1);
        slideItems.add(slideItem2);
        slideItems.add(slideItem3);
        slideItems.add(slideItem4);

        // Title and background colours are the same on all four slides; only descriptions were set
        // per branch.
        for (SlideItem slideItem : slideItems) {
            slideItem.setTitleColor(titleTextColor);
            slideItem.setBackgroundColor(backgroundColor);
        }

        setButtonText(getString(R.string.get_started));
        styleButton(buttonIconColor, buttonTextColor);

        showBottomBar();
        // Four equal entries, matching the four slides added above.
        outlines.add(statusBarColor);
        outlines.add(statusBarColor);
        outlines.add(statusBarColor);
        outlines.add(statusBarColor);
        setBackgroundColors(outlines);
        setTypeface(ResourcesCompat.getFont(this, R.font.exo2));
        setSlides(slideItems);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // recreate reruns onCreate, which rereads the theme and strings and sends another consent
        // request.
        recreate();
    }

    @Override
    public void onBackPressed() {
        // With a stored value of "true", back opens the launcher's home screen and finishes this
        // activity; otherwise it only finishes, with the bottom_out exit animation.
        if (preferences.getString("AppIntroPref").equals("true")) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            finish();
        } else {
            finish();
            overridePendingTransition(R.anim.no_animation, R.anim.bottom_out);
        }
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

    public final void requestConsentInfo() {
        // Stored values are loaded first so ConsentManager holds something even if the update
        // fails or has not returned yet.
        ConsentManager.userFromEU = preferences.getBoolean("mIsUserFromEU");
        ConsentManager.showNonPersonalizedAds = preferences.getBoolean("mShowNonPersonalizedAdRequests");
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {getString(R.string.publisher_id)};
        // The SDK reports back through this listener, after the request completes, with the
        // outcome for the publisher ID from resources.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                String consentLog = "User's consent status successfully updated: " + consentStatus;
                ConsentInformation consentInformation = ConsentInformation.getInstance(AppIntro.this);

                // An EEA location and an unknown location are both treated as EU.
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {

                    ConsentManager.userFromEU = true;

                    preferences.saveBoolean("mIsUserFromEU", true);

                    // UNKNOWN leaves showNonPersonalizedAds at its stored value; only
                    // NON_PERSONALIZED and PERSONALIZED change it, in memory and in preferences.
                    if (!(consentStatus == ConsentStatus.UNKNOWN)) {
                        if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                            ConsentManager.showNonPersonalizedAds = true;

                            preferences.saveBoolean("mShowNonPersonalizedAdRequests", true);
                        } else if (consentStatus == ConsentStatus.PERSONALIZED) {
                            ConsentManager.showNonPersonalizedAds = false;

                            preferences.saveBoolean("mShowNonPersonalizedAdRequests", false);
                        }
                    }

                } else {

                    // Outside the EEA only the EU flag changes; the non-personalized setting keeps
                    // its previous value.
                    ConsentManager.userFromEU = false;

                    preferences.saveBoolean("mIsUserFromEU", false);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {
                // On failure nothing is updated, so the values loaded from preferences stay in
                // effect.
                String consentLog = "User's consent status failed to update: " + s;
            }
        });

    }
}
