/*
 * Hosts a voice or video call page in a web view and adapts the device around it. onCreate reads
 * the call URL and call type from the launching intent, binds the views and helper objects, and
 * themes the toolbar and progress bar from MainActivity's colour strings. After a short delay it
 * loads the page and installs the web and chrome clients. Those clients re-inject page scripts
 * during loading, end the refresh indicator, close the activity when the page's close button
 * raises an alert, and check microphone and camera permission before granting page media requests.
 * A proximity listener, active between onResume and onPause, drives a screen-off wake lock and
 * blocks touches while the sensor reads near.
 */
package com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.MiniLive;

import android.animation.Animator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.WebViewHelpers.WebViewCore;
import com.DaldaNex.V.X.MiniSocial.Utility.Languages.Base.BaseActivityLanguage;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.InternetProblem.NoInternetConnectionActivity;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.Permissions.PermissionController;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.reconnect.videocall.VideoCallReconnectObserver;
import app.webview.WebPageLoader;
import app.ads.AdManager;
import app.reveal.ViewAnimator;
import app.navigation.ActivityLauncher;
import app.navigation.UiHelper;
import app.webscript.WebThemeInjector;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoCallActivity extends BaseActivityLanguage implements SensorEventListener {

    public LinearLayout backgroundLayout;
    public Toolbar toolbar;
    public WebViewCore webView;
    public SwipeRefreshLayout swipeRefresh;
    public ContentLoadingProgressBar progressBar;

    public UiHelper settings;
    public ViewAnimator animator;
    public ActivityLauncher navigator;
    public WebThemeInjector webViewHelper;
    public AdManager urlHelper;

    /**
     * Built while the activity is constructed on the main thread, so posted reloads and permission
     * grants run on the UI thread.
     */
    public final Handler handler = new Handler();
    /**
     * Stays empty when the intent has neither call extra.
     */
    public String comingUrl = "";

    public SensorManager sensorManager;
    public Sensor proximitySensor;
    /**
     * Stays null when no PowerManager is available; keepScreenOn and releaseScreenOn then fall
     * back to window attributes.
     */
    public PowerManager.WakeLock wakeLock;

    /**
     * One-shot gate: only finishSwipeRefresh sets it, and only to false, so the hide-and-reveal
     * runs at most once per activity instance.
     */
    public boolean refreshEnabled = true;
    /**
     * Set when the permission screen is launched and consumed by the next onResume.
     */
    public boolean reloadOnResume = false;
    /**
     * Set only by closeActivity, so onStop and onDestroy stop and destroy the web view only after
     * a deliberate close, not whenever the system stops the activity.
     */
    public boolean destroy = false;
    /**
     * True while the last proximity reading was exactly zero; dispatchTouchEvent reads it.
     */
    public boolean nearProximity = false;
    /**
     * Used as the toolbar title and compared with "Video Calling" to decide whether camera
     * permission is also required.
     */
    public String ComingType = "";
    /**
     * Static and shared by all instances; true between onStart and onStop.
     */
    public static boolean isForeground = false;

    /**
     * Counts resources loaded since the last onPageStarted.
     */
    public int loadCount = 0;

    /**
     * Must run first in onCreate: setView reads ComingType for the title, and setupComponents
     * loads comingUrl.
     */
    public final void setVariable() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        settings = new UiHelper(this);
        animator = new ViewAnimator(this);
        webViewHelper = new WebThemeInjector(this);
        navigator = new ActivityLauncher(this);
        urlHelper = new AdManager(this);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {

            // While held, this lock lets the system turn the screen off whenever the proximity
            // sensor reports near.
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "AppName:TurnOffScreen");

        }

        Intent incomingIntent = getIntent();
        if (incomingIntent != null && incomingIntent.getExtras() != null) {
            // VideoCall is tested first, so an intent carrying both extras is treated as a video
            // call and will require the camera.
            if (incomingIntent.hasExtra("VideoCall")) {
                comingUrl = incomingIntent.getExtras().getString("VideoCall");
                ComingType = "Video Calling";
            } else if (incomingIntent.hasExtra("PhoneCall")) {
                comingUrl = incomingIntent.getExtras().getString("PhoneCall");
                ComingType = "Normal Calling";
            }
        }
        String logMessage = "initVariable() - ComingUrl - " + comingUrl;

    }

    public final void setView() {

        setContentView(R.layout.activity_video_call);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(ComingType);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        backgroundLayout = findViewById(R.id.backgroundLayout);
        webView = findViewById(R.id.webView);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        progressBar = findViewById(R.id.progressBar);


    }

    /**
     * Needs the helpers from setVariable and the views from setView. Theme indexes 2, 3, 4 and 6
     * get the white popup theme, 5 picks by the darkness of mainColor, and every other index gets
     * black.
     */
    public final void applyThemeSettings() {

        // Color.parseColor throws IllegalArgumentException if a MainActivity colour string is
        // malformed, so this and the later parses rely on valid values.
        settings.setStatusAndNavigationBarColor(this, 0, Color.parseColor(MainActivity.secondaryColor), false, 0);

        switch (settings.getThemeIndex()) {

            case 2:
            case 3:
            case 4:
                toolbar.setPopupTheme(R.style.theme_of_white);
                break;

            case 5:
                if (settings.isDarkColor(Color.parseColor(MainActivity.mainColor))) {
                    toolbar.setPopupTheme(R.style.theme_of_black);
                } else {
                    toolbar.setPopupTheme(R.style.theme_of_white);
                }
                break;

            case 6:
                toolbar.setPopupTheme(R.style.theme_of_white);
                break;

            default:
                toolbar.setPopupTheme(R.style.theme_of_black);
                break;
        }

        toolbar.setBackgroundColor(Color.parseColor(MainActivity.mainColor));

        backgroundLayout.setBackgroundColor(Color.parseColor(MainActivity.backgroundColor));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(settings.createTintedDrawable(MainActivity.textColor));
            toolbar.setTitleTextColor(Color.parseColor(MainActivity.textColor));
            toolbar.setSubtitleTextColor(Color.parseColor(MainActivity.textColor));
        }

        if (toolbar.getOverflowIcon() != null) {
            // mutate() gives this toolbar its own drawable state so the tint does not spread to
            // other users of the same icon.
            Drawable drawable = toolbar.getOverflowIcon().mutate();
            int actionTextColor = Color.parseColor(MainActivity.textColor);
            drawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(actionTextColor, BlendModeCompat.SRC_ATOP));
            toolbar.setOverflowIcon(drawable);
        }
        int i = settings.getThemeIndex();
        // Example: theme index 5 tints the spinner with accentColor, while index 3 uses mainColor.
        String colorFour = ((i == 1) || i == 2 || i == 5 || i == 6) ? MainActivity.accentColor : MainActivity.mainColor;
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(colorFour), PorterDuff.Mode.SRC_IN);
        animator.showAndPlayTechnique(progressBar, Techniques.FadeIn, 300);


    }

    /**
     * Waits 100 ms, then posts once more so loading and client setup run together in a single
     * main-thread task after layout.
     */
    public final void setupComponents() {
        webView.postDelayed(() -> webView.post(() -> {
            new WebPageLoader(this, webView, swipeRefresh, Boolean.FALSE).loadPage(comingUrl);
            setupWebView();
        }), 100);
    }

    /**
     * Called from both onPageFinished and onLoadResource; refreshEnabled makes only the first call
     * stop the spinner and, 300 ms later, hide the progress bar and reveal the page.
     */
    public final void finishSwipeRefresh() {
        swipeRefresh.post(() -> {
            if (refreshEnabled) {
                refreshEnabled = false;
                swipeRefresh.setRefreshing(false);

                swipeRefresh.postDelayed(() -> {
                    if (webView != null) {
                        progressBar.setVisibility(View.GONE);
                        animator.revealShow(swipeRefresh, swipeRefresh, 400, 2.0, 2.0);
                    }
                }, 300);
            }
        });
    }

    /**
     * In both branches the web view fades out over 150 ms and the no-internet screen opens when
     * the fade ends; with stopRefreshing the spinner also stops and the fade starts 300 ms later.
     */
    public void hideWebViewAndShowNoInternet(boolean stopRefreshing) {
        if (stopRefreshing) {
            swipeRefresh.setRefreshing(false);
            YoYo.with(Techniques.FadeOut).delay(300).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    showNoInternetScreen();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            }).duration(150).playOn(webView);
        } else {
            YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    showNoInternetScreen();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            }).duration(150).playOn(webView);
        }
    }

    /**
     * Passes that activity's static isForeground flag and empty text arguments to the launcher.
     */
    public final void showNoInternetScreen() {
        navigator.launchActivity(NoInternetConnectionActivity.class, NoInternetConnectionActivity.isForeground, "", "", R.anim.activity_pop_enter, R.anim.activity_pop_exit);
    }

    /**
     * destroy is set before finish() so that onStop and onDestroy, which run afterwards, see it.
     * Back, the home button and the page's close alert all end here.
     */
    public final void closeActivity() {
        destroy = true;
        finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    /**
     * Run on every page start and history update because the injected script only affects the
     * document loaded at that time.
     */
    public final void applyWebTheme() {
        webViewHelper.injectButtonFix(webView);
    }

    /**
     * The connectivity check and any follow-up are left to VideoCallReconnectObserver; posting
     * lets the refresh listener or onResume return first.
     */
    public void reloadPage() {
        handler.post(() -> settings.checkInternetConnection().subscribe(new VideoCallReconnectObserver(this)));
    }

    // Hooks the call page's close button so that tapping it raises an alert handled in onJsAlert
    public final void injectCloseButtonListener() {
        // The alert text carries the VideoCallAlertClose: prefix and the CloseListenerTapped value
        // that onJsAlert matches, so changing either string here means changing it there too.
        webView.loadUrl("javascript: (function() {    function CloseButtonFunction() {        var CloseButton = document.querySelector('div.tmim2xmv > div > div > div > div:nth-child(2) > button');        if (typeof CloseButton !== 'undefined' && CloseButton !== null) {            CloseButton.removeEventListener('click', CloseButtonFunctionEvent);            CloseButton.addEventListener('click', CloseButtonFunctionEvent);        }    }    function CloseButtonFunctionEvent() {        alert('VideoCallAlertClose: CloseListenerTapped');    }    CloseButtonFunction();})()");
    }

    /**
     * Called on a near reading. With a wake lock, acquiring it lets the system blank the screen;
     * without one, the window is kept on with brightness forced to zero.
     */
    public final void keepScreenOn(WindowManager.LayoutParams params) {
        if (wakeLock != null) {
            // Acquired without a timeout; releaseScreenOn and onStop are the places that release
            // it.
            wakeLock.acquire();
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            params.screenBrightness = 0.0f;
            getWindow().setAttributes(params);
        }
    }

    /**
     * Called on a far reading; a screenBrightness of -1 returns the window to the user's preferred
     * brightness.
     */
    public final void releaseScreenOn(WindowManager.LayoutParams params) {
        // The isHeld check matters because releasing a wake lock that is not held throws a
        // RuntimeException.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            params.screenBrightness = -1.0f;
            getWindow().setAttributes(params);
        }
    }

    /**
     * Shows the spinner until finishSwipeRefresh runs, and routes pull-to-refresh to reloadPage.
     */
    public final void setupWebView() {
        webView.setSwipeRefreshEnableOrDisable(false);
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setOnRefreshListener(this::reloadPage);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                String logMessage = "doUpdateVisitedHistory - " + url;
                applyWebTheme();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                injectCloseButtonListener();
                // Example: the first three resources raise loadCount from 0 to 3, and the fourth
                // and later ones call finishSwipeRefresh, so the spinner can end before
                // onPageFinished.
                if (loadCount >= 3) {
                    finishSwipeRefresh();
                } else {
                    loadCount++;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String logMessage = "onPageFinished - " + url;
                finishSwipeRefresh();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                view.setVisibility(View.VISIBLE);
                String logMessage = "onPageStarted - " + url;
                // Resetting here makes each new page wait for three more resources.
                loadCount = 0;
                applyWebTheme();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hides the failed page and fades the toolbar title in; the spinner is stopped
                // only if it is still running.
                view.setVisibility(View.INVISIBLE);
                animator.playTechnique(settings.findToolbarTextView(toolbar), Techniques.FadeIn, 300);
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String logMessage = "shouldOverrideUrlLoading - " + url;
                // Returning false lets the web view load every URL itself.
                return false;
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String errorMessage = "- onConsoleMessage -  : Error is: " + consoleMessage.message();
                String lineMessage = "- onConsoleMessage -  at line: " + consoleMessage.lineNumber();
                String sourceMessage = "- onConsoleMessage -  with sourceID: " + consoleMessage.sourceId();
                // Returning true marks each console message as handled.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The loop stops with index 0 when the message contains the prefix and otherwise
                // ends at 1. Example: "VideoCallAlertClose: CloseListenerTapped" leaves index 0,
                // matcher.end() falls just after the colon, the trimmed value is
                // "CloseListenerTapped", and the activity closes.
                String[] alertPrefixes = {"VideoCallAlertClose:"};
                int index;
                // Find the first known prefix contained in the alert message
                for (index = 0; index < 1 && !message.contains(alertPrefixes[index]); index++) {
                }
                if (index == 0) {
                    // The prefix is used as a regular expression, which works because it has no
                    // regex metacharacters.
                    Matcher matcher = Pattern.compile(alertPrefixes[0]).matcher(message);
                    if (matcher.find()) {
                        String alertValue = message.substring(matcher.end()).trim();
                        if (alertValue.contains("CloseListenerTapped")) {
                            closeActivity();
                        }
                        String logMessage = "onJsAlert - VideoCallAlertClose - " + alertValue;
                    }
                }
                // Every alert, matched or not, is confirmed and true is returned, so the page's
                // alert() returns and no dialog is shown.
                result.confirm();
                return true;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // RECORD_AUDIO, and CAMERA for a video call, are checked here. Without them the web
                // request is neither granted nor denied; the page is reloaded on return from
                // PermissionController so it can ask again.
                String missing = ContextCompat.checkSelfPermission(VideoCallActivity.this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED ? "RECORD_AUDIO"
                        : ComingType.equals("Video Calling") && ContextCompat.checkSelfPermission(VideoCallActivity.this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED ? "CAMERA" : null;
                // RECORD_AUDIO is checked first, so an audio call never asks for the camera; the
                // missing permission name goes as both text arguments.
                if (missing != null) {
                    reloadOnResume = true;
                    new ActivityLauncher(VideoCallActivity.this)
                            .launchActivity(PermissionController.class, PermissionController.isChatHeadBubbleAvailable, missing, missing,
                                    R.anim.activity_in_enter, R.anim.activity_in_exit);
                } else {
                    handler.post(() -> {
                        // PermissionRequest exists from API 21, so on older versions the request
                        // is neither granted nor denied.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Grants the requested resources only to a page whose origin matches
                            // the call URL.
                            if (isCallOrigin(request.getOrigin())) {
                                request.grant(request.getResources());
                            } else {
                                request.deny();
                            }
                        }
                    });
                }
            }
        });
    }

    private boolean isCallOrigin(Uri origin) {
        if (origin == null || comingUrl == null) {
            return false;
        }
        Uri callUri = Uri.parse(comingUrl);
        return origin.getHost() != null
                && origin.getHost().equalsIgnoreCase(callUri.getHost())
                && origin.getScheme() != null
                && origin.getScheme().equalsIgnoreCase(callUri.getScheme());
    }

    /**
     * Returning true consumes the event before any view sees it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are swallowed while the phone is held near the face
        return nearProximity || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * The order matters: variables, then views, then theme, then the delayed page load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVariable();
        setView();
        applyThemeSettings();
        setupComponents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items.
        return true;
    }

    /**
     * The web view is destroyed only after closeActivity; any other destruction leaves it alone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (destroy) {
            webView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            closeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops proximity updates while paused, so the screen and touch state stay as the last
        // reading left them.
        sensorManager.unregisterListener(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on every resume. A pending reloadOnResume, set when the permission
        // screen was opened, reloads the page so it can request media again.
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (reloadOnResume) {
            reloadOnResume = false;
            reloadPage();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        String logMessage = "onSensorChanged() - distance - " + event.values[0];
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Only an exact zero counts as near. Example: a reading of 0.0 blanks the screen and
            // blocks touches, while 5.0 releases the lock and allows touches.
            if (event.values[0] == 0.0f) {
                keepScreenOn(params);
                nearProximity = true;
            } else {
                releaseScreenOn(params);
                nearProximity = false;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isForeground = true;
    }

    /**
     * Clears the foreground flag and releases a held wake lock so the screen-off lock is not kept
     * while the call is hidden; loading is stopped only after a deliberate close.
     */
    @Override
    public void onStop() {
        super.onStop();
        isForeground = false;
        if (destroy) {
            webView.stopLoading();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Passes results straight to the superclass and handles none here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
