/*
 * Offline screen that shows a themed message with retry and Wi-Fi settings buttons and lets the
 * user test connectivity again. onCreate runs initHelpers, bindViews, applyTheme and setListeners
 * in that order, because theming and the listeners use the helpers and views set up before them. A
 * retry fades the main layout out and the offline layout in, asks UiHelper for a connectivity
 * result, then fades the offline layout out with an OfflineAnimationListener that receives this
 * activity and the result. The static isForeground flag records whether the screen is between
 * onStart and onStop.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.Tools.InternetProblem;

import android.animation.Animator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.Languages.Base.BaseActivityLanguage;
import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.reveal.ViewAnimator;
import app.navigation.UiHelper;
import app.ui.offline.OfflineAnimationListener;

import io.reactivex.observers.DisposableObserver;

public class NoInternetConnectionActivity extends BaseActivityLanguage {
    /**
     * Static, so other code can tell whether this screen is showing without holding a reference to
     * it.
     */
    public static boolean isForeground;
    /**
     * Created with no looper argument, so it posts to the thread that built the activity; the
     * delayed theming work and the retry result both go through it.
     */
    public final Handler handler = new Handler();
    public LottieAnimationView loadingAnimation;
    public TextView hintText, titleText, messageText;
    public CoordinatorLayout rootLayout;
    public LinearLayout mainLayout, offlineLayout;
    public ContentLoadingProgressBar progressBar;
    public UiHelper appHelper;
    public ViewAnimator animationHelper;
    public Button retryButton, wifiSettingsButton;
    /**
     * Chosen by applyTheme and passed to the Lottie loader; it is empty until applyTheme runs.
     */
    public String accentColor = "";
    /**
     * Cleared on the first retry tap so repeated taps cannot start overlapping check chains;
     * OfflineAnimationListener sets it back to true when the check finds no connection.
     */
    public boolean retryAllowed = true;

    /**
     * Starts the home screen, finishes every activity in this task's affinity, then ends the
     * process, so leaving this screen closes the app instead of going back.
     */
    public final void exitToHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finishAffinity();
        Runtime.getRuntime().exit(0);
    }

    /**
     * Colours the bars, background, buttons and texts from MainActivity's static colour strings
     * according to the theme index; each Color.parseColor call throws if its string is not a valid
     * colour.
     */
    public final void applyTheme() {
        this.appHelper.setStatusAndNavigationBarColor(
                NoInternetConnectionActivity.this,
                Color.parseColor(MainActivity.secondaryColor), Color.parseColor(MainActivity.backgroundColor),
                false, 0);
        this.rootLayout.setBackgroundColor(Color.parseColor(MainActivity.backgroundColor));

        String iconColor;
        // The default label falls through to case 0, so an index outside 0 to 6 gets theme 0
        // styling. Indices 2, 5 and 6 match case 1, and 3 and 4 match case 0, except that their
        // texts use the opposite-background colour.
        switch (appHelper.getThemeIndex()) {
            default:
            case 0:
                this.accentColor = MainActivity.contrastTextColor;
                iconColor = MainActivity.mainColor;
                this.appHelper.styleButton(retryButton, iconColor, MainActivity.textColor);
                this.appHelper.styleButton(wifiSettingsButton, MainActivity.mainColor, MainActivity.textColor);
                messageText.setTextColor(-0xbbbbbc);
                titleText.setTextColor(-0x777778);
                hintText.setTextColor(-0x777778);
                break;
            case 1:
                this.accentColor = MainActivity.textColor;
                iconColor = MainActivity.accentColor;
                this.appHelper.styleButton(retryButton, iconColor, MainActivity.contrastTextColor);
                this.appHelper.styleButton(wifiSettingsButton, MainActivity.accentColor, MainActivity.contrastTextColor);
                messageText.setTextColor(-0xbbbbbc);
                titleText.setTextColor(-0x777778);
                hintText.setTextColor(-0x777778);
                break;
            case 2:
            case 5:
            case 6:
                this.accentColor = MainActivity.textColor;
                iconColor = MainActivity.accentColor;
                this.appHelper.styleButton(retryButton, iconColor, MainActivity.contrastTextColor);
                this.appHelper.styleButton(wifiSettingsButton, MainActivity.accentColor, MainActivity.contrastTextColor);
                messageText.setTextColor(Color.parseColor(MainActivity.oppositeBackgroundColor));
                titleText.setTextColor(Color.parseColor(MainActivity.oppositeBackgroundColor));
                hintText.setTextColor(Color.parseColor(MainActivity.oppositeBackgroundColor));
                break;
            case 3:
            case 4:
                this.accentColor = MainActivity.contrastTextColor;
                iconColor = MainActivity.mainColor;
                this.appHelper.styleButton(retryButton, iconColor, MainActivity.textColor);
                this.appHelper.styleButton(wifiSettingsButton, MainActivity.mainColor, MainActivity.textColor);
                messageText.setTextColor(Color.parseColor(MainActivity.oppositeBackgroundColor));
                titleText.setTextColor(Color.parseColor(MainActivity.oppositeBackgroundColor));
                hintText.setTextColor(Color.parseColor(MainActivity.oppositeBackgroundColor));
                break;
        }
        this.loadingAnimation.setColorFilter(Color.parseColor(iconColor));
        final String cColor = iconColor;
        // Runs 500 ms later, after onCreate has returned: it loads the Lottie search animation
        // with the accent colour, tints the progress bar with the icon colour and fades it in over
        // 300 ms.
        this.handler.postDelayed(() -> {
            this.appHelper.loadLottieAnimation(loadingAnimation, true, "", R.raw.search,
                    R.drawable.ic_connect_no, false, accentColor, true, true,
                    Techniques.FadeInUp, true, (int) getResources().getDimension(R.dimen.letter_icon),
                    250, 250);
            this.progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(cColor),
                    PorterDuff.Mode.SRC_IN);
            this.animationHelper.showAndPlayTechnique(
                    this.progressBar, Techniques.FadeIn, 300);
        }, 500);
        this.titleText.setText(getString(R.string.offline));
        this.messageText.setText((getString(R.string.touch) +
                "\n" + getString(R.string.check_your_network)));
        this.hintText.setText(getString(R.string.no_internet_connection));
    }

    public final void bindViews() {
        this.rootLayout = findViewById(R.id.root_layout);
        this.mainLayout = findViewById(R.id.main_no_network_layout);
        this.offlineLayout = findViewById(R.id.offline_layout);
        this.loadingAnimation = findViewById(R.id.loading);
        this.hintText = findViewById(R.id.textHint);
        this.titleText = findViewById(R.id.title_text_connection);
        this.progressBar = findViewById(R.id.progress_view);
        this.retryButton = findViewById(R.id.btnRetry);
        this.wifiSettingsButton = findViewById(R.id.wifi_settings_btn);
        this.messageText = findViewById(R.id.message);
        // Starts invisible; the delayed call in applyTheme hands it to
        // UiHelper.loadLottieAnimation.
        this.loadingAnimation.setVisibility(View.INVISIBLE);
    }

    /**
     * Chains three 300 ms animations. The main layout fades out; when that ends, the layouts are
     * swapped and the offline layout fades in; only when that ends is the connectivity check
     * subscribed, so the check never starts during the transition.
     */
    public final void runRetryCheck() {
        YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mainLayout.setVisibility(View.GONE);
                offlineLayout.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        appHelper.checkInternetConnection().subscribe(new DisposableObserver<Boolean>() {
                            @Override
                            public void onError(Throwable t) {
                                // An error counts as no connection, so the same fade-out and
                                // listener run as for a false result.
                                onNext(false);
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onNext(Boolean connectionValue) {
                                String logTAG = "isConnection Available - " + connectionValue;

                                // Posting through the handler moves the result onto the handler's
                                // thread, whatever thread the observable emits on. After a further
                                // 300 ms the offline layout fades out, and the listener acts on
                                // connectionValue once that animation ends.
                                NoInternetConnectionActivity.this.handler.post(() ->
                                        NoInternetConnectionActivity.this.handler.postDelayed(() ->
                                                        YoYo.with(Techniques.FadeOut).
                                                                withListener(new OfflineAnimationListener(NoInternetConnectionActivity.this, connectionValue)).
                                                                duration(300).playOn(offlineLayout),
                                                300));
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                }).duration(300).playOn(offlineLayout);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).duration(300).playOn(mainLayout);
    }

    public final void setListeners() {
        this.retryButton.setOnClickListener((View v) -> {
            if (this.retryAllowed) {
                this.retryAllowed = false;
                runRetryCheck();
            }
        });
        // Opens the system Wi-Fi settings; it does not check or change retryAllowed, so it works
        // while a retry check is running.
        this.wifiSettingsButton.setOnClickListener((View v) ->
                startActivity(new Intent(
                        Settings.ACTION_WIFI_SETTINGS)));
    }

    public final void initHelpers() {
        this.appHelper = new UiHelper(NoInternetConnectionActivity.this);
        this.animationHelper = new ViewAnimator(NoInternetConnectionActivity.this);
    }

    @Override
    public void onBackPressed() {
        exitToHome();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ignores the orientation sensor, so turning the device does not rotate this screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.no_network_activity);
        initHelpers();
        bindViews();
        applyTheme();
        setListeners();
    }

    public void onStart() {
        super.onStart();
        isForeground = true;
    }

    public void onStop() {
        super.onStop();
        isForeground = false;
    }
}
