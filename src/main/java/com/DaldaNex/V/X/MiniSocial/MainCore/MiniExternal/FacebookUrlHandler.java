/*
 * Hosts a single web page from the touch site in an in-app WebView, chosen from launch extras or
 * the intent's data, and reacts to what the page reports back. initVariables resolves and
 * normalises the start URL, initViews and applyToolbarTheme build and colour the screen, and
 * loadInitialPage loads the page before setupWebView installs the page clients. Injected scripts
 * report through JavaScript alerts tagged with a fixed prefix, which onJsAlert parses into URL
 * fields and button states. updateButtonState then drives the single floating button from those
 * states, and updateButtonForUrl picks which script to inject after each navigation. Lifecycle
 * callbacks replay pending work (reload, story close) flagged while another screen or sheet was in
 * front.
 */
package com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.WebViewHelpers.WebViewCore;
import com.DaldaNex.V.X.MiniSocial.Utility.Languages.Base.BaseActivityLanguage;
import com.DaldaNex.V.X.MiniSocial.Utility.Personalization.ImageHelper.MiniPhotoViewer;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.InternetProblem.NoInternetConnectionActivity;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.Permissions.PermissionController;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.ads.AdManager;
import app.download.ui.MediaDownloader;
import app.filechooser.FileChooserLauncher;
import app.firstsetup.dialog.FirstSetupPresenter;
import app.navigation.ActivityLauncher;
import app.navigation.KeyboardFabController;
import app.navigation.UiHelper;
import app.reconnect.activity.FacebookReconnectObserver;
import app.reveal.ViewAnimator;
import app.ui.options.dialog.OptionDialog;
import app.webscript.WebScripts;
import app.webscript.WebThemeInjector;
import app.webview.WebPageLoader;

import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the listener for both the option sheet and the media downloader, so onOptionSelected and
 * onDismissed can close a playing story once the user is done with a sheet.
 */
public class FacebookUrlHandler extends BaseActivityLanguage implements OptionDialog.OptionListener, MediaDownloader.DismissListener {

    /**
     * Created on the thread that runs onCreate, so its delayed tasks (keyboard listener, refresh
     * check) run on the UI thread.
     */
    public final Handler handler = new Handler();
    /**
     * Starts true and is only cleared inside stopRefreshAnimation; nothing in this class sets it
     * back, so the reveal after loading runs at most once per activity instance.
     */
    public boolean refreshPending = true;
    /**
     * Raw text after the FanPageAndProfile: prefix before cleaning; fanPageUrl only takes it once
     * it contains "http".
     */
    public String fanPageRaw = "";
    /**
     * Raw single-photo text kept apart from singlePhotoUrl for the same reason: half-cleaned
     * values never reach the button.
     */
    public String singlePhotoRaw = "";
    public String albumPhotoUrl = "";
    public String singleAndAlbumUrl = "";
    public String videoUrl = "";
    public String storyUrl = "";
    /**
     * URL the FanPageAndProfile button passes to the photo option sheet when tapped.
     */
    public String fanPageUrl = "";
    public String singlePhotoUrl = "";
    public String videoLink = "";
    public String storyLink = "";
    /**
     * Static, so other classes can ask whether an instance is between onStart and onStop; with
     * several instances the last stop wins.
     */
    public static boolean started = false;
    /**
     * Guards the KitKatUpload alert so the setup dialog shows once, until onResume on KitKat
     * rearms it.
     */
    public boolean kitKatPending = true;
    public String pageTitle = "";
    /**
     * Start URL from the launching intent, rewritten to the touch host; stays empty if the intent
     * carries neither a known extra nor data.
     */
    public String ComingUrl = "";
    /**
     * Latest URL seen by onPageStarted or doUpdateVisitedHistory; most URL checks in this class
     * read it, not WebView.getUrl().
     */
    public String currentUrl = "";
    public String lastUrl = "";
    public String jsCommand = "";
    /**
     * Last state passed to updateButtonState; starts empty so the first call always applies,
     * because no state name is contained in an empty string.
     */
    public String buttonState = "";
    /**
     * True while the button is meant to stay hidden ("HideButton" or "ScrollToBottom"); the scroll
     * callback then neither hides nor shows it.
     */
    public boolean fabHidden = false;
    public ActivityLauncher activityLauncher;
    public AdManager contentHelper;
    public UiHelper preferences;
    public WebViewCore webView;
    public FileChooserLauncher fileChooser;
    public SwipeRefreshLayout swipeRefresh;
    public ContentLoadingProgressBar progressBar;
    public FloatingActionButton fab;
    public WebScripts urlProvider;
    public WebThemeInjector storeHandler;
    public CoordinatorLayout coordinatorLayout;
    public Toolbar toolbar;
    /**
     * Counts resources since the last page start; once it reaches 3, every further resource
     * triggers script injection.
     */
    public int resourceLoadCount = 0;
    public ViewAnimator animationHelper;
    public OptionDialog optionDialog;
    /**
     * Set when the location prompt had to be refused for lack of permission, so onResume reloads
     * the page after the permission screen returns.
     */
    public boolean needsReload = false;

    /**
     * Set when an option was chosen without a refresh; cleared by onResume (which then closes the
     * story) or by onDismissed.
     */
    public boolean resumeStory = false;
    /**
     * Set after any page finishes or on a back press; updateButtonForUrl then closes the screen if
     * the home page comes up.
     */
    public boolean backPressed = false;
    /**
     * When true, infectSite injects only the light style; set by the no-style extra or when a
     * sticker or help page starts loading.
     */
    public boolean withoutStyle = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the extras and helpers must exist before the views are themed and before
        // loadInitialPage reads ComingUrl.
        initVariables();
        initViews();
        applyToolbarTheme();
        loadInitialPage();
    }

    public final void initVariables() {
        preferences = new UiHelper(this);
        animationHelper = new ViewAnimator(this);
        storeHandler = new WebThemeInjector(this);
        urlProvider = new WebScripts();
        activityLauncher = new ActivityLauncher(this);
        contentHelper = new AdManager(this);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("FacebookUrlHandler_URL")) {
                ComingUrl = intent.getExtras().getString("FacebookUrlHandler_URL");
                if (ComingUrl != null) {
                    if (ComingUrl.startsWith("https://www.facebook.com/")) {
                        ComingUrl = ComingUrl.replaceAll("https://www.facebook.com/", "https://touch.facebook.com/");
                    } else if (ComingUrl.startsWith("https://m.facebook.com/")) {
                        ComingUrl = ComingUrl.replaceAll("https://m.facebook.com/", "https://touch.facebook.com/");
                    }
                }
            } else if (intent.hasExtra("FacebookUrlHandler_URL_Without_Style")) {
                ComingUrl = intent.getExtras().getString("FacebookUrlHandler_URL_Without_Style");
                if (ComingUrl != null) {
                    if (ComingUrl.startsWith("https://www.facebook.com/")) {
                        ComingUrl = ComingUrl.replaceAll("https://www.facebook.com/", "https://touch.facebook.com/");
                    } else if (ComingUrl.startsWith("https://m.facebook.com/")) {
                        ComingUrl = ComingUrl.replaceAll("https://m.facebook.com/", "https://touch.facebook.com/");
                    }
                }
                withoutStyle = true;
            } else if (intent.hasExtra("FacebookUrlHandler_External_URL")) {
                ComingUrl = intent.getExtras().getString("FacebookUrlHandler_External_URL");
                preferences.openBrowserLink(ComingUrl);
                closeWithAnimation();
            } else {
                Uri urlData = intent.getData();
                if (urlData != null) {
                    ComingUrl = String.valueOf(urlData);
                    if (ComingUrl.startsWith("https://www.facebook.com/")) {
                        ComingUrl = ComingUrl.replaceAll("https://www.facebook.com/", "https://touch.facebook.com/");
                    } else if (ComingUrl.startsWith("https://m.facebook.com/")) {
                        ComingUrl = ComingUrl.replaceAll("https://m.facebook.com/", "https://touch.facebook.com/");
                    }
                }
            }
        }
    }

    public final void initViews() {
        setContentView(R.layout.mini_facebook_data_activity);

        // The title is blanked so the bar stays empty until onPageFinished finds a usable page
        // title.
        toolbar = (Toolbar) findViewById(R.id.mainToolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        coordinatorLayout = findViewById(R.id.CoordinatorID);
        webView = findViewById(R.id.mini_info_web_view);
        swipeRefresh = findViewById(R.id.mini_swipe_refresh_data);
        progressBar = findViewById(R.id.progress_data_bar);
        fab = findViewById(R.id.mini_hidden_fab);
    }

    /**
     * Posts to the refresh layout so it runs after pending layout work, then waits 300 ms before
     * hiding the progress bar and revealing the content with a 400 ms animation.
     */
    public final void stopRefreshAnimation() {
        swipeRefresh.post(() -> {
            if (refreshPending) {
                refreshPending = false;
                swipeRefresh.setRefreshing(false);
                swipeRefresh.postDelayed(() -> {
                    // Re-checked inside the delayed task, since the view may be gone by the time
                    // it runs.
                    if (webView != null) {
                        progressBar.setVisibility(View.GONE);
                        animationHelper.revealShow(swipeRefresh, swipeRefresh, 400, 2.00, 2.00);
                    }
                }, 300);
            }
        });
    }

    public final void applyToolbarTheme() {
        // All colours come from hex strings held as statics on MainActivity and go through
        // Color.parseColor, so each must be a valid colour string when this runs.
        preferences.setStatusAndNavigationBarColor(this, 0, Color.parseColor(MainActivity.secondaryColor), false, 0);
        applyPopupTheme();
        toolbar.setBackgroundColor(Color.parseColor(MainActivity.mainColor));
        coordinatorLayout.setBackgroundColor(Color.parseColor(MainActivity.backgroundColor));

        if (getSupportActionBar() != null) {
            Drawable navIcon = preferences.createTintedDrawable(MainActivity.textColor);
            getSupportActionBar().setHomeAsUpIndicator(navIcon);

            toolbar.setTitleTextColor(Color.parseColor(MainActivity.textColor));
            toolbar.setSubtitleTextColor(Color.parseColor(MainActivity.textColor));
        }
        // The overflow icon is mutated before tinting so the colour filter does not spread to
        // other users of the same drawable.
        if (toolbar.getOverflowIcon() != null) {
            Drawable overflowIcon = toolbar.getOverflowIcon().mutate();
            int myColor = Color.parseColor(MainActivity.textColor);
            overflowIcon.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(myColor, BlendModeCompat.SRC_ATOP));
            toolbar.setOverflowIcon(overflowIcon);
        }

        applyFabTheme(fab);
        // Invisible rather than gone, so it keeps its place; updateButtonState later makes it
        // visible for any state other than "HideButton".
        fab.setVisibility(View.INVISIBLE);
        updateButtonState("HideButton");

        // Waits 500 ms before attaching the keyboard listener that moves the button when the soft
        // keyboard opens.
        handler.postDelayed(() -> new KeyboardFabController(this, webView, null, fab).attachKeyboardListener(webView), 500);

        String progressColor = MainActivity.mainColor;
        int themeIndex = preferences.getThemeIndex();
        // Theme indices 1, 2, 5 and 6 use the accent colour, matching applyFabTheme and
        // setFabIcon; all others use the main colour.
        if (themeIndex == 1 || themeIndex == 2 || themeIndex == 5 || themeIndex == 6) {
            progressColor = MainActivity.accentColor;
        }
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(progressColor), PorterDuff.Mode.SRC_IN);
        animationHelper.showAndPlayTechnique(progressBar, Techniques.FadeIn, 300);
    }

    /**
     * Chooses the overflow menu style from the theme index: 2, 3, 4 and 6 get the light popup, 5
     * checks whether the main colour is dark, and every other index gets the dark popup.
     */
    private void applyPopupTheme() {
        int theme_int = preferences.getThemeIndex();
        if (theme_int == 2 || theme_int == 3 || theme_int == 4) {
            toolbar.setPopupTheme(R.style.ClubThemeOverFlowLight);
        } else if (theme_int == 5) {
            if (preferences.isDarkColor(Color.parseColor(MainActivity.mainColor))) {
                toolbar.setPopupTheme(R.style.ClubThemeOverFlowDark);
            } else {
                toolbar.setPopupTheme(R.style.ClubThemeOverFlowLight);
            }
        } else if (theme_int == 6) {
            toolbar.setPopupTheme(R.style.ClubThemeOverFlowLight);
        } else {
            toolbar.setPopupTheme(R.style.ClubThemeOverFlowDark);
        }
    }

    /**
     * Fills the button with the accent or main colour and builds its ripple from the text colour
     * with a fixed alpha byte placed in front.
     */
    public final void applyFabTheme(FloatingActionButton fab) {
        int themeIndex = preferences.getThemeIndex();
        boolean useContrast = themeIndex == 1 || themeIndex == 2 || themeIndex == 5 || themeIndex == 6;

        String main = useContrast ? MainActivity.accentColor : MainActivity.mainColor;
        String text = useContrast ? MainActivity.contrastTextColor : MainActivity.textColor;

        fab.setSupportBackgroundTintList(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled}},
                new int[]{Color.parseColor(main), Color.parseColor(text)}));
        // Assumes a "#RRGGBB" text colour: "#FFFFFF" becomes "#5AFFFFFF", an ARGB string with the
        // same RGB and alpha 0x5A.
        fab.setRippleColor(Color.parseColor("#5A" + text.substring(1)));
    }

    /**
     * Sets the icon and tints it with the contrast or normal text colour, using the same theme
     * rule as applyFabTheme so icon and fill stay readable together.
     */
    public final void setFabIcon(FloatingActionButton fab, int drawableRes) {
        fab.setImageResource(drawableRes);
        int themeIndex = preferences.getThemeIndex();
        boolean useContrast = themeIndex == 1 || themeIndex == 2 || themeIndex == 5 || themeIndex == 6;
        String iconColor = useContrast ? MainActivity.contrastTextColor : MainActivity.textColor;
        fab.setColorFilter(Color.parseColor(iconColor));
    }


    /**
     * Waits 100 ms, then posts again to the WebView's queue; the page clients are installed in the
     * same UI-thread task right after loadPage is called.
     */
    public final void loadInitialPage() {
        webView.postDelayed(() -> webView.post(() -> {
            WebPageLoader loader = new WebPageLoader(this, webView, swipeRefresh, true);
            loader.loadPage(ComingUrl);
            setupWebView();
        }), 100);
    }

    /**
     * Shows the refresh spinner at once; it is cleared by stopRefreshAnimation, by onReceivedError
     * or by hideWebViewAnimated.
     */
    public final void setupWebView() {
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setOnRefreshListener(this::onRefreshRequested);
        webView.setOnScrollChangedCallback((view, nowX, nowY, oldX, oldY) -> {
            // Hides the button on a downward scroll past 200 px and shows it on any upward scroll;
            // fabHidden keeps both from touching a button meant to stay hidden.
            if (nowY > oldY && nowY > 200) {
                if (fab != null && !fab.isOrWillBeHidden()) {
                    if (!fabHidden) {
                        fab.hide();
                    }
                }
            } else if (nowY < oldY) {
                if (fab != null && fab.isOrWillBeHidden()) {
                    if (!fabHidden) {
                        fab.show();
                    }
                }
            }
        });

        fileChooser = new FileChooserLauncher(this);
        webView.setWebChromeClient(new WebChromeClient() {
            // Legacy chooser entry points for older WebViews without accept types; both go through
            // openChooser.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openChooser(uploadMsg, "");
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openChooser(uploadMsg, acceptType);
            }

            public void openChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                fileChooser.openLegacyChooser(uploadMsg, acceptType, false);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                String[] prefixes = {"FacebookSwipeScript:", "FanPageAndProfile:", "FacebookSinglePhoto:", "FacebookAlbumPhoto:", "FacebookSingleAndAlbum:", "MiniVideo:", "FacebookStorySrc:", "KitKatUpload:"};
                int matchIdx;
                for (matchIdx = 0; matchIdx < prefixes.length; matchIdx++) {
                    if (message.contains(prefixes[matchIdx])) {
                        break;
                    }
                }
                switch (matchIdx) {
                    case 0:
                        // The text after the first prefix match is the payload, e.g.
                        // "FacebookSwipeScript: BottomArrived" gives jsCommand "BottomArrived".
                        Matcher m = Pattern.compile(prefixes[0]).matcher(message);
                        if (m.find()) {
                            jsCommand = message.substring(m.end()).trim();
                        } else {
                            jsCommand = "Empty";
                        }
                        // Scroll reports only move the button on message thread pages; elsewhere
                        // they are stored but ignored.
                        if (currentUrl.contains("/messages/read/") || currentUrl.contains("click_type=buddylist")) {
                            if (jsCommand.contains("LoadOldMessages")) {
                                updateButtonState("ScrollToBottom");
                            } else if (jsCommand.contains("ScrollingTop")) {
                                updateButtonState("ScrollToBottom");
                            } else if (jsCommand.contains("BottomArrived")) {
                                updateButtonState("HideButton");
                            }
                        }
                        break;
                    case 1:
                        m = Pattern.compile(prefixes[1]).matcher(message);
                        if (m.find()) {
                            fanPageRaw = message.substring(m.end()).trim();
                        } else {
                            fanPageRaw = "";
                        }
                        if (!fanPageRaw.equals("")) {
                            fanPageRaw = fanPageRaw.replaceAll("url", "");
                            fanPageRaw = fanPageRaw.replaceAll("[()\"]", "");
                            fanPageRaw = fanPageRaw.replaceAll("\"", "");
                            if (fanPageRaw.contains("http")) {
                                fanPageUrl = fanPageRaw;
                                updateButtonState("FanPageAndProfile");
                            }
                        }
                        break;
                    case 2:
                        m = Pattern.compile(prefixes[2]).matcher(message);
                        if (m.find()) {
                            singlePhotoRaw = message.substring(m.end()).trim();
                        } else {
                            singlePhotoRaw = "";
                        }
                        if (!singlePhotoRaw.equals("")) {
                            singlePhotoRaw = singlePhotoRaw.replaceAll("url", "");
                            singlePhotoRaw = singlePhotoRaw.replaceAll("[()\"]", "");
                            singlePhotoRaw = singlePhotoRaw.replaceAll("\"", "");
                            if (singlePhotoRaw.contains("http")) {
                                singlePhotoUrl = singlePhotoRaw;
                                updateButtonState("FacebookSinglePhoto");
                            }
                        }
                        break;
                    case 3:
                        m = Pattern.compile(prefixes[3]).matcher(message);
                        if (m.find()) {
                            albumPhotoUrl = message.substring(m.end()).trim();
                        } else {
                            albumPhotoUrl = "";
                        }
                        // A value with "http" is a photo source and opens the sheet at once; the
                        // marker "isAlbumInfectAllPhotos" instead arms the album button so the
                        // user can pick a photo.
                        if (!albumPhotoUrl.equals("")) {
                            if (albumPhotoUrl.contains("http")) {
                                showOptionDialog("PhotoDialog", "null", albumPhotoUrl);
                            } else if (albumPhotoUrl.startsWith("isAlbumInfectAllPhotos")) {
                                updateButtonState("FacebookAlbumPhoto");
                            }
                        }
                        break;
                    // Only stored; no button or dialog follows from it here.
                    case 4:
                        m = Pattern.compile(prefixes[4]).matcher(message);
                        if (m.find()) {
                            singleAndAlbumUrl = message.substring(m.end()).trim();
                        } else {
                            singleAndAlbumUrl = "";
                        }
                        break;
                    case 5:
                        m = Pattern.compile(prefixes[5]).matcher(message);
                        if (m.find()) {
                            videoUrl = message.substring(m.end()).trim();
                        } else {
                            videoUrl = "Empty";
                        }
                        if (!videoUrl.equals("")) {
                            if (videoUrl.contains("http")) {
                                videoLink = videoUrl;
                                showOptionDialog("VideoDialog", "null", videoLink);
                            }
                        }
                        break;
                    case 6:
                        m = Pattern.compile(prefixes[6]).matcher(message);
                        if (m.find()) {
                            storyUrl = message.substring(m.end()).trim();
                        } else {
                            storyUrl = "Empty";
                        }
                        if (!storyUrl.equals("")) {
                            if (storyUrl.contains("http")) {
                                storyLink = storyUrl;
                                showOptionDialog("PhotoDialog", "null", storyLink);
                            }
                        }
                        break;
                    case 7:
                        m = Pattern.compile(prefixes[7]).matcher(message);
                        if (m.find()) {
                            lastUrl = message.substring(m.end()).trim();
                        } else {
                            lastUrl = "Empty";
                        }
                        // Shows the setup dialog once per arming of kitKatPending; lastUrl keeps
                        // the payload.
                        if (kitKatPending) {
                            kitKatPending = false;
                            FirstSetupPresenter interstitialAdHelper = new FirstSetupPresenter(FacebookUrlHandler.this);
                            interstitialAdHelper.show("KitKatMode", getString(R.string.checking_info), true, false);
                        }
                        break;
                }
                // The alert is confirmed and true is returned, so the page's script goes on and no
                // dialog box is shown for it.
                result.confirm();
                return true;
            }


            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Without fine location the page is refused this time and the permission screen
                // opens; needsReload makes onResume reload so the page can ask again.
                int permissionStatus = ContextCompat.checkSelfPermission(FacebookUrlHandler.this, Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, false, false);
                    needsReload = true;
                    activityLauncher.launchActivity(PermissionController.class, PermissionController.isChatHeadBubbleAvailable, "ACCESS_FINE_LOCATION", "ACCESS_FINE_LOCATION", R.anim.left_activity_animation_in, R.anim.activity_in_exit);
                } else {
                    // With permission granted the GPS state is checked, then the origin is allowed
                    // without the WebView keeping the choice.
                    preferences.checkGpsEnabled();
                    callback.invoke(origin, true, false);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
                String acceptTypes = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                        acceptTypes = TextUtils.isEmpty(fileChooserParams.getAcceptTypes()[0]) ? "*/*" : fileChooserParams.getAcceptTypes()[0];
                    }
                }
                // Camera is checked before storage, so one attempt opens at most one permission
                // screen; false is returned and the chooser is not shown for this attempt.
                if (ContextCompat.checkSelfPermission(FacebookUrlHandler.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    activityLauncher.launchActivity(PermissionController.class, PermissionController.isChatHeadBubbleAvailable, "CAMERA", "CAMERA", R.anim.left_activity_animation_in, R.anim.activity_in_exit);
                    return false;
                } else if (ContextCompat.checkSelfPermission(FacebookUrlHandler.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    activityLauncher.launchActivity(PermissionController.class, PermissionController.isChatHeadBubbleAvailable, "READ_EXTERNAL_STORAGE", "READ_EXTERNAL_STORAGE", R.anim.left_activity_animation_in, R.anim.activity_in_exit);
                    return false;
                }
                fileChooser.openChooser(acceptTypes, callback, false);
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks every console message as handled, so page console output is
                // not passed on.
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Undoes the invisibility set by onReceivedError when a new load starts.
                view.setVisibility(View.VISIBLE);
                currentUrl = url;
                // Sticker and help pages switch to the light style, and the flag stays set for the
                // rest of this activity.
                if (currentUrl.contains("stickers/") || currentUrl.contains("facebook.com/help")) {
                    withoutStyle = true;
                }
                // Resets the resource counter so injection waits for the first three resources of
                // this page.
                resourceLoadCount = 0;
                infectSite();
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    currentUrl = url;
                } else {
                    if (view != null) {
                        if (view.getUrl() != null) {
                            currentUrl = view.getUrl();
                        }
                    }
                }
                infectSite();
                updateButtonForUrl(currentUrl);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
            }


            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // The first three resources of a page only raise the count; from the fourth on,
                // every resource injects the inline video script (and on KitKat the upload script)
                // and calls stopRefreshAnimation.
                if (resourceLoadCount >= 3) {
                    webView.loadUrl(urlProvider.videoInlineScript());
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        webView.loadUrl(urlProvider.kitKatUploadScript());
                    }
                    stopRefreshAnimation();
                } else {
                    resourceLoadCount++;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Titles that are URLs or just the plain site name are skipped, so the toolbar
                // keeps the last useful title.
                if (view.getTitle() != null) {
                    if (!view.getTitle().startsWith("https")) {
                        if (!view.getTitle().equals("Facebook")) {
                            toolbar.setTitle(view.getTitle());
                            // The title fades in only when it differs from the one shown before.
                            if (!pageTitle.equals(view.getTitle())) {
                                animationHelper.playTechnique(preferences.findToolbarTextView(toolbar), Techniques.FadeIn, 300);
                            }
                            pageTitle = view.getTitle();
                            // Clears the back list each time a new titled page finishes, which
                            // narrows what canGoBack in onBackPressed can still reach.
                            webView.clearHistory();
                        }
                    }
                }
                // Landing on the home page closes this screen.
                if (currentUrl.equals("https://touch.facebook.com/home.php")) {
                    closeWithAnimation();
                }

                backPressed = true;

                stopRefreshAnimation();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.setVisibility(View.INVISIBLE);
                animationHelper.playTechnique(preferences.findToolbarTextView(toolbar), Techniques.FadeOut, 300);
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Touch and m host pages load in the WebView itself (false); cancel or discard
                // links close the screen, unless a discard link also carries "save?".
                if (url.startsWith("https://touch.facebook.com/") || url.startsWith("https://m.facebook.com/")) {
                    if (url.contains("cancel_") || (url.contains("&discard") && !url.contains("save?"))) {
                        finish();
                        overridePendingTransition(R.anim.top_activity_animation_in, R.anim.activity_out_exit);
                        return true;
                    }
                    return false;
                } else if (url.startsWith("https://www.facebook.com/")) {
                    final String touchUrl = url.replaceAll("https://www.facebook.com/", "https://touch.facebook.com/");
                    view.loadUrl(touchUrl);
                } else if (url.contains("fbcdn.net")) {
                    showOptionDialog("PhotoDialog", "null", url);
                } else if (url.startsWith("https://play.google.com")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("intent://")) {
                    // The category is added and the component and selector are cleared, so only
                    // activities that accept browsable intents can receive it; parse or launch
                    // failures show a toast.
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            view.getContext().startActivity(intent);
                        }
                    } catch (URISyntaxException | ActivityNotFoundException e) {
                        preferences.showStyledToast(getString(R.string.intent_open_failed));
                    }
                } else {
                    // The scheme decides the rest; market links open the store app, tel links open
                    // the dialer, GIF links open the photo viewer and anything else goes to the
                    // browser.
                    String scheme = Uri.parse(url).getScheme();
                    switch (scheme) {
                        case "market":
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                ((Activity) view.getContext()).startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Uri uri = Uri.parse(url);
                                view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
                            }
                            break;
                        default:
                            if (url.startsWith("tel:")) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } else if (url.endsWith(".gif")) {
                                activityLauncher.launchActivity(MiniPhotoViewer.class, MiniPhotoViewer.isForeground, "GifPhoto", url, 0, 0);
                            } else {
                                preferences.openBrowserLink(url);
                            }
                            break;
                    }
                }
                // Every branch except the touch or m host one returns true, so the WebView never
                // loads those URLs itself.
                return true;
            }

        });
    }

    /**
     * Reinjected on each page start and history update, because a new document drops styles added
     * to the previous one.
     */
    public final void infectSite() {
        if (withoutStyle) {
            storeHandler.injectLight(webView);
        } else {
            storeHandler.injectStyles(webView, false);
        }
    }

    /**
     * Runs after each history update: flags message refreshes, may close the screen, turns swipe
     * refresh off on message threads, then picks a script by URL.
     */
    public final void updateButtonForUrl(String url) {
        if (url.contains("stickers/")) {
            MessageOneActivity.refreshNeeded = true;
        }

        // A thread list link asks the message screen to refresh and closes this one.
        if (url.contains("trigger%3Athread_list_thread")) {
            MessageOneActivity.refreshNeeded = true;
            closeWithAnimation();
        }

        if (backPressed) {
            if (url.contains("https://touch.facebook.com/home.php")) {
                closeWithAnimation();
            }
        }

        // Message threads get the swipe script, whose alerts drive the scroll button, and lose
        // pull-to-refresh; every other page hides the button.
        if ((url.contains("/messages/read/")) || (url.contains("click_type=buddylist"))) {
            webView.loadUrl(urlProvider.swipeLoadScript());
            webView.setSwipeRefreshEnableOrDisable(false);
        } else {
            webView.setSwipeRefreshEnableOrDisable(true);
            updateButtonState("HideButton");
        }

        // The composer page returns early, so none of the page scripts below are injected.
        if (url.startsWith("https://touch.facebook.com/composer/mbasic")) {
            return;
        }

        // Story pages other than settings and preview get the story button.
        if (((url.contains("https://touch.facebook.com/stories/")) || (url.contains("https://touch.facebook.com/story/view/")))
                && (!url.contains("https://touch.facebook.com/stories/settings/")) && (!url.contains("https://touch.facebook.com/stories/preview/"))) {
            updateButtonState("StoryButton");
        } else if ((url.contains("photo")) && (!url.contains("posts"))) {
            updateButtonState("HideButton");
            webView.postDelayed(() -> webView.loadUrl(urlProvider.singlePhotoScript()), 200);
        } else if (url.contains("photo_id") && url.contains("posts")) {
            webView.postDelayed(() -> webView.loadUrl(urlProvider.albumPhotoScript()), 200);
        } else {
            updateButtonState("HideButton");
            // The fan page and profile script runs only off the listed main sections and message
            // pages.
            if (!url.equals("https://touch.facebook.com/")) {
                if (!url.equals("https://touch.facebook.com/home.php")) {
                    if (!url.equals("https://touch.facebook.com/friends/center/friends/")) {
                        if (!url.equals("https://touch.facebook.com/watch/")) {
                            if (!url.equals("https://touch.facebook.com/notifications.php")) {
                                if (!url.equals("https://touch.facebook.com/home.php?soft=bookmarks")) {
                                    if (!url.startsWith("https://touch.facebook.com/nt/?id=gaming")) {
                                        if (!url.startsWith("https://touch.facebook.com/local_surface/")) {
                                            if (!url.contains("https://touch.facebook.com/messages/")) {
                                                webView.loadUrl(urlProvider.fanPageProfileScript());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fades the WebView out over 150 ms and then opens the no-internet screen; when loading is
     * true the spinner stops first and the fade starts 300 ms later.
     */
    public void hideWebViewAnimated(boolean loading) {
        if (!loading) {
            YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    openNoInternetScreen();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).duration(150).playOn(webView);
        } else {
            swipeRefresh.setRefreshing(false);
            YoYo.with(Techniques.FadeOut).delay(300).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    openNoInternetScreen();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).duration(150).playOn(webView);
        }
    }

    /**
     * The empty strings are the extra name and value passed to the launcher.
     */
    public final void openNoInternetScreen() {
        activityLauncher.launchActivity(NoInternetConnectionActivity.class, NoInternetConnectionActivity.isForeground, "", "", R.anim.activity_pop_enter, R.anim.activity_pop_exit);
    }

    /**
     * Acts only when the new state is not contained in the current one, so repeated calls with the
     * same state do not re-bind the click listener.
     */
    public void updateButtonState(String state) {
        if (!buttonState.contains(state)) {
            buttonState = state;
            switch (state) {
                case "ScrollToBottom":
                    // Keeps the scroll callback from touching the button, yet the block after the
                    // switch shows it, since this state is not "HideButton".
                    fabHidden = true;
                    setFabIcon(fab, R.drawable.ic_round_keyboard_arrow_down_24);
                    fab.setOnClickListener(v -> {
                        webView.loadUrl(urlProvider.scrollToBottomScript());
                    });
                    break;
                case "FanPageAndProfile":
                    setFabIcon(fab, R.drawable.ic_more_vert_white_24dp);
                    fab.setOnClickListener(v -> {
                        // Waits 300 ms before opening the sheet with the fan page URL captured by
                        // onJsAlert.
                        webView.postDelayed(() -> showOptionDialog("PhotoDialog", "null", fanPageUrl), 300);
                    });
                    break;
                case "FacebookSinglePhoto":
                    setFabIcon(fab, 2131231092);
                    fab.setOnClickListener(v -> {
                        // Re-runs the single-photo script, then opens the sheet 300 ms later with
                        // whatever singlePhotoUrl holds by then.
                        webView.loadUrl(urlProvider.singlePhotoScript());
                        webView.postDelayed(() -> showOptionDialog("PhotoDialog", "null", singlePhotoUrl), 300);
                    });
                    break;
                case "FacebookAlbumPhoto":
                    setFabIcon(fab, R.drawable.ic_facebook_album_view_white_24dp);
                    fab.setOnClickListener(v -> {
                        // Re-runs the album script and asks the user to tap a photo; the tap comes
                        // back as an alert and opens the sheet.
                        webView.loadUrl(urlProvider.albumPhotoScript());
                        webView.postDelayed(() -> preferences.showSnackbar(coordinatorLayout, "Touch the Photo"), 300);
                    });
                    break;
                case "StoryButton":
                    setFabIcon(fab, 2131231092);
                    fab.setOnClickListener(v -> {
                        webView.loadUrl(urlProvider.storySourceScript());
                    });
                    break;
                case "HideButton":
                    fabHidden = true;
                    fab.hide();
                    break;
            }
            // Every state but "HideButton" makes the button visible and lets the scroll callback
            // manage it again.
            if (!buttonState.contains("HideButton")) {
                fabHidden = false;
                if (fab.isOrWillBeHidden()) {
                    fab.show();
                }
                if (fab.getVisibility() == View.INVISIBLE) {
                    fab.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Kept in a field so configuration changes can restore the sheet and onDestroy can release its
     * ad.
     */
    public void showOptionDialog(String type, String value, String url) {
        optionDialog = new OptionDialog(this, type, value, url);
        optionDialog.showSheet(-1);
    }

    /**
     * Finishes with the close animation pair; used by every path that leaves this screen except
     * cancel links and external browser launches.
     */
    public final void closeWithAnimation() {
        finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    public void onRefreshRequested() {
        // Pull-to-refresh checks the connection first; the observer receives the result.
        handler.post(() -> preferences.checkInternetConnection().subscribe(new FacebookReconnectObserver(FacebookUrlHandler.this)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no overflow menu items are added here.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passes chooser results on to the launcher that opened the picker.
        fileChooser.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Set before the check, so a later home-page navigation also closes the screen.
        backPressed = true;
        // Goes back in the WebView while it can and the home page is not showing; otherwise the
        // screen closes.
        if (webView.canGoBack() && !currentUrl.equals("https://touch.facebook.com/home.php") && !currentUrl.equals("https://m.facebook.com/home.php")) {
            webView.goBack();
        } else {
            closeWithAnimation();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (optionDialog != null) {
            // Rebuilds an open sheet after a rotation or other configuration change.
            optionDialog.restoreSheet();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeWithAnimation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // Runs the pending story close and reload requested while another screen or sheet was
            // in front; both flags are cleared first so each runs once.
            if (resumeStory) {
                resumeStory = false;
                webView.loadUrl(urlProvider.storyCloseScript());
            }
            if (needsReload) {
                needsReload = false;
                webView.reload();
            }
        }
        // On KitKat, rearms the setup dialog after each resume.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            if (!kitKatPending) {
                kitKatPending = true;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (optionDialog != null) {
            // Releases the native ad of the last opened sheet, if it has one.
            if (optionDialog.getAdView() != null) {
                optionDialog.getAdView().destroyNativeAd();
            }
        }
    }

    @Override
    public void onOptionSelected(String incomeString, String secondaryString, boolean willRefresh) {
        if (willRefresh) {
            if ((currentUrl.contains("https://touch.facebook.com/stories/")) || (currentUrl.contains("https://touch.facebook.com/story/view/"))) {
                if ((!currentUrl.contains("https://touch.facebook.com/stories/settings/")) && (!currentUrl.contains("https://touch.facebook.com/stories/preview/"))) {
                    webView.loadUrl(urlProvider.storyCloseScript());
                }
            }
        } else {
            resumeStory = true;
        }
    }

    @Override
    public void onDismissed(boolean isDismiss_Cancel) {
        resumeStory = false;
        if (isDismiss_Cancel) {
            if ((currentUrl.contains("https://touch.facebook.com/stories/")) || (currentUrl.contains("https://touch.facebook.com/story/view/"))) {
                if ((!currentUrl.contains("https://touch.facebook.com/stories/settings/")) && (!currentUrl.contains("https://touch.facebook.com/stories/preview/"))) {
                    webView.loadUrl(urlProvider.storyCloseScript());
                }
            }
        }
    }
}
