/*
 * Acts as the launch screen that decides which activity opens first. onCreate writes default
 * preferences on an io thread, then routes on the main thread by the flags AppIntroPref,
 * FirstSetupClass, SplashScreenKey and C_User. When the splash animation applies,
 * applyThemeAndNavigate loads the stored colors and tints the bars, background and logo. It then
 * launches the next screen after two chained delays; otherwise the next screen opens at once.
 * Every route ends by finishing this activity.
 */
package com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.DaldaNex.V.X.MiniSocial.Extras.AppIntro.AppIntro;
import com.DaldaNex.V.X.MiniSocial.Extras.AppIntro.FirstSetupView.FirstSetupClass;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.LoginActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.Languages.Base.BaseActivityLanguage;
import com.daimajia.androidanimations.library.Techniques;

import app.reveal.ViewAnimator;
import app.navigation.ActivityLauncher;
import app.navigation.AppPreferences;
import app.navigation.UiHelper;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class ActivityHandler extends BaseActivityLanguage {

    public ActivityLauncher navigator;
    public ViewAnimator animationHelper;
    public AppPreferences preferences;
    public UiHelper themeManager;
    public Handler handler;
    public CoordinatorLayout rootLayout;
    public ImageView logoView;

    /**
     * Defaults that applyThemeAndNavigate falls back to when stored colors are empty or reading
     * them throws.
     */
    public String mainColor = "#ff3b5998";
    public String secondaryColor = "#ff2F477A";
    public String accentColor = "#ffE91E63";
    public String textColor = "#ffffff";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore (UiHelper.showExitDialog) wiped the data and starts the splash with EXIT: the app
        // ends here, so that its next start reads the wiped data, not the values held in memory
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finishAffinity();
            // exit(0) does not return, so nothing below runs for an EXIT intent.
            Runtime.getRuntime().exit(0);
        }
        setContentView(R.layout.splashscreen_layout);

        preferences = new AppPreferences(this);
        navigator = new ActivityLauncher(this);
        handler = new Handler();
        animationHelper = new ViewAnimator(this);
        themeManager = new UiHelper(this);

        rootLayout = findViewById(R.id.main_splash_root_view);
        logoView = findViewById(R.id.splash_img_view);

        // initDefaults must complete before the routing in onComplete() reads any preference. If it throws,
        // onError() is empty, so no screen is launched.
        Observable.create(mEmitter -> {
            try {

                preferences.initDefaults();
                // The routing in onComplete() starts activities and finishes the splash: it runs on the main thread
                handler.post(mEmitter::onComplete);
            } catch (Exception e) {
                mEmitter.onError(e);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<Object>() {
            @Override
            public void onNext(Object mO) {
                String title = "onNext - " + mO;
            }

            @Override
            public void onError(Throwable mThrowable) {
            }

            @Override
            public void onComplete() {
                // The animated splash only runs when the splash screen setting is on or not yet set
                if (preferences.getString("AppIntroPref").equals("true")) {
                    if (preferences.getString("SplashScreenKey").equals("true") || preferences.getString("SplashScreenKey").equals("")) {
                        applyThemeAndNavigate();
                    } else {
                        navigator.launchActivity(AppIntro.class, false, null, null, R.anim.zoom_in, R.anim.zoom_out);
                        ActivityHandler.this.finish();
                    }
                } else if (preferences.getString("FirstSetupClass").equals("true")) {
                    navigator.launchActivity(FirstSetupClass.class, false, null, null, R.anim.zoom_in, R.anim.zoom_out);
                    ActivityHandler.this.finish();
                } else {
                    // Splash turned off: an empty C_User opens the login screen and any other
                    // value opens MainActivity, both without the animation.
                    if (!preferences.getString("SplashScreenKey").equals("true") && !preferences.getString("SplashScreenKey").equals("")) {

                        if (preferences.getString("C_User").equals("")) {
                            navigator.launchActivity(LoginActivity.class, false, "LoginActivity", "https://touch.facebook.com/login", R.anim.zoom_in, R.anim.zoom_out);
                        } else {
                            navigator.launchActivity(MainActivity.class, false, "", "", R.anim.fade_in, R.anim.fade_out);
                        }
                        ActivityHandler.this.finish();
                    } else {
                        applyThemeAndNavigate();
                    }
                }
            }
        });
    }

    public final void applyThemeAndNavigate() {
        // Stored in a static field of MainActivity rather than on this activity.
        MainActivity.themeSwitchColor = preferences.getString("MainThemeSwitchColor");

        try {
            mainColor = preferences.getString("MainColorKey");
            secondaryColor = preferences.getString("SecondaryColorKey");
            accentColor = preferences.getString("ColorAccentColorKey");
            textColor = preferences.getString("TextColorKey");

        } catch (StringIndexOutOfBoundsException mStringIndexOutOfBoundsException) {
            mainColor = "#ff3b5998";
            secondaryColor = "#ff2F477A";
            accentColor = "#ffE91E63";
            textColor = "#ffffff";
        }

        // If any one of the four colors is empty, all four are reset together, so stored and
        // default colors are never mixed.
        if ((mainColor.equals("") || secondaryColor.equals("") || accentColor.equals("") || textColor.equals(""))) {
            mainColor = "#ff3b5998";
            secondaryColor = "#ff2F477A";
            accentColor = "#ffE91E63";
            textColor = "#ffffff";
        }

        // Posted even though onComplete already runs on the main thread, so the view changes run
        // in a later message of the main looper.
        handler.post(() -> {

            String title = "WhichThemeIsActive: " + themeManager.getThemeIndex();

            // Theme index 1 tints the logo with the accent color; every other index uses the text
            // color.
            if (themeManager.getThemeIndex() != 1) {
                logoView.setColorFilter(Color.parseColor(textColor));
            } else {
                logoView.setColorFilter(Color.parseColor(accentColor));
            }

            logoView.setImageResource(R.drawable.facebook_logo);

            // The bars and the background animate over 200 ms from the default main color to the
            // stored one.
            themeManager.setStatusAndNavigationBarColor(this, Color.parseColor("#ff3b5998"), Color.parseColor(mainColor), true, 200);

            themeManager.fadeBackgroundColor(rootLayout, Color.parseColor("#ff3b5998"), Color.parseColor(mainColor), 200);

            // Timeline after the post: at 200 ms the logo fades in over 250 ms, and at 450 ms the
            // next activity is launched and the splash finished.
            handler.postDelayed(() -> {

                animationHelper.showAndPlayTechnique(logoView, Techniques.FadeIn, 250);

                handler.postDelayed(() -> {

                    // Same order as onComplete: intro, then first setup, then login when C_User is
                    // empty, else MainActivity.
                    if (preferences.getString("AppIntroPref").equals("true")) {
                        navigator.launchActivity(AppIntro.class, false, null, null, R.anim.zoom_in, R.anim.zoom_out);
                    } else if (preferences.getString("FirstSetupClass").equals("true")) {
                        navigator.launchActivity(FirstSetupClass.class, false, null, null, R.anim.zoom_in, R.anim.zoom_out);
                    } else if (preferences.getString("C_User").equals("")) {
                        navigator.launchActivity(LoginActivity.class, false, "LoginActivity", "https://touch.facebook.com/login", R.anim.zoom_in, R.anim.zoom_out);
                    } else {
                        navigator.launchActivity(MainActivity.class, false, "", "", R.anim.fade_in, R.anim.fade_out);
                    }
                    ActivityHandler.this.finish();
                }, 250);
            }, 200);
        });

    }
}
