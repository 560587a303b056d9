/*
 * Hosts a WebView that opens the search URL passed in by the launching Intent and keeps it on the
 * bookmarks, home and search pages of the touch site. Every other site link is forwarded to
 * FacebookUrlHandler, and the view steps back. Page scripts report media and upload links through
 * JavaScript alerts, which onJsAlert parses into fields and turns into download dialogs or viewer
 * screens. The page is revealed only once the bookmarks search page has been seen and a load
 * callback follows. The shared flags refreshPending, searchLoaded, loadCount and currentUrl tie
 * the client callbacks, onResume and the dialog listeners together.
 */
package com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.view.ContextMenu;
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

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.WebViewHelpers.WebViewCore;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.Languages.Base.BaseActivityLanguage;
import com.DaldaNex.V.X.MiniSocial.Utility.Personalization.ImageHelper.MiniPhotoViewer;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.InternetProblem.NoInternetConnectionActivity;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.Permissions.PermissionController;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.ads.AdManager;
import app.reveal.ViewAnimator;
import app.filechooser.FileChooserLauncher;
import app.ui.options.dialog.OptionDialog;
import app.firstsetup.dialog.FirstSetupPresenter;
import app.download.ui.MediaDownloader;
import app.webscript.WebScripts;
import app.webscript.WebThemeInjector;
import app.navigation.ActivityLauncher;
import app.navigation.UiHelper;
import app.webview.WebPageLoader;
import app.reconnect.activity.SearchReconnectObserver;

import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives option and dismiss callbacks from the media dialogs it opens, and uses them to close an
 * open story or to defer that close until the activity resumes.
 */
public class SearchActivity extends BaseActivityLanguage implements OptionDialog.OptionListener,
        MediaDownloader.DismissListener {
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the activity, which is the main thread; refreshPage uses it to post the connectivity check.
     */
    public final Handler handler = new Handler();
    public UiHelper themeHelper;
    public Toolbar toolbar;
    public CoordinatorLayout coordinatorLayout;
    public ContentLoadingProgressBar progressBar;
    public AdManager downloadHelper;
    public WebViewCore webView;
    public ActivityLauncher activityLauncher;
    /**
     * Stays true until refreshAfterDelay runs its reveal, which makes the reveal happen at most
     * once; nothing in this class sets it back to true.
     */
    public boolean refreshPending = true;
    /**
     * Set by handleUrl the first time the bookmarks search URL is reached; the reveal in
     * refreshAfterDelay waits for it.
     */
    public boolean searchLoaded = false;
    public ViewAnimator animationHelper;
    public SwipeRefreshLayout swipeRefresh;
    public WebScripts urlHelper;
    /**
     * These hold the most recent value extracted from each tagged alert message in onJsAlert; each
     * new alert with the same tag overwrites it.
     */
    public String fanPageUrl = "", singlePhotoUrl = "", albumPhotoUrl = "";
    public String singleAndAlbumUrl = "", miniVideoUrl = "", storySrcUrl = "";
    public String videoDialogUrl = "", storyDialogUrl = "";
    /**
     * Updated only when the cleaned value contains "http", so they keep the last usable link even
     * after a later alert yields an unusable one.
     */
    public String fanPageLink, singlePhotoLink;
    public FileChooserLauncher fileChooserController;
    /**
     * Guards the one-time KitKat dialog in onJsAlert; onResume sets it back to true on KitKat
     * devices, so the dialog can appear again after each resume.
     */
    public boolean kitKatNotShown = true;
    /**
     * currentUrl is written by onPageStarted and doUpdateVisitedHistory, and read by the story
     * checks, the bookmarks click and onBackPressed; comingUrl stays empty when the Intent carries
     * no search URL.
     */
    public String comingUrl = "", currentUrl = "", kitKatUrl = "";
    /**
     * Counts resource loads since the last page start; onLoadResource injects its scripts only
     * after three loads have been counted.
     */
    public int loadCount = 0;
    public WebThemeInjector webHelper;
    public String kitKatUpload = "";
    /**
     * Both are consumed and cleared in onResume: reloadPending reloads the page and
     * downloadPending runs the story close script.
     */
    public boolean reloadPending = false, downloadPending = false;
    /**
     * Keeps the most recently shown dialog so onConfigurationChanged can restore it and onDestroy
     * can release its ad view.
     */
    public OptionDialog mediaDialog;
    /**
     * Static and true only between onStart and onStop, so other classes can tell whether this
     * screen is currently started.
     */
    public static boolean isVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // The order matters: helpers and comingUrl must exist before the views are themed, and
        // setupWebView needs both the bound WebView and comingUrl.
        initVariables();
        bindViews();
        applyTheme();
        setupWebView();
    }

    /**
     * Initializes the helpers and reads the incoming search URL
     */
    public final void initVariables() {
        themeHelper = new UiHelper(this);
        animationHelper = new ViewAnimator(this);
        webHelper = new WebThemeInjector(SearchActivity.this);
        urlHelper = new WebScripts();
        activityLauncher = new ActivityLauncher(SearchActivity.this);
        downloadHelper = new AdManager(this);

        Intent intent = getIntent();
        // The extra is read only when it is present; otherwise comingUrl keeps its empty default,
        // and that empty value is what setupWebView later loads.
        if (intent != null && intent.getExtras() != null && intent.hasExtra("Search_Url")) {
            try {
                comingUrl = intent.getExtras().getString("Search_Url");
            } catch (NullPointerException ignored) {
            }
        }
        String check = "initVariable() - ComingUrl - " + comingUrl;
    }

    /**
     * Once the search page is loaded, stops the refresh indicator and reveals the page
     * after a short delay
     */
    public final void refreshAfterDelay() {
        // Posting defers the check to the UI queue. Because refreshPending is cleared before the
        // delayed reveal, the many calls from onLoadResource and onPageFinished produce only one
        // reveal.
        swipeRefresh.post(() -> {
            if (refreshPending && searchLoaded) {
                refreshPending = false;
                swipeRefresh.setRefreshing(false);
                // After a 300 ms pause the progress bar is hidden and the swipe layout is
                // revealed; the null check guards against the view having been released in the
                // meantime.
                swipeRefresh.postDelayed(() -> {
                    if (webView != null) {
                        progressBar.setVisibility(View.GONE);
                        /* Reveals the loaded page */
                        animationHelper.revealShow(swipeRefresh, swipeRefresh, 400, 2.00, 2.00);
                        // This repeats the click that handleUrl performs, so the bookmarks list is
                        // opened once more after the reveal if the view is still on a bookmarks
                        // page.
                        if (currentUrl.startsWith("https://touch.facebook.com/bookmarks")) {
                            /* Click on the search jewel to open the bookmarks list */
                            urlHelper.clickElement(webView, "#search_jewel", "_59tg");
                        }
                    }
                }, 300);
            }
        });
    }

    /**
     * Fades out the web view and shows no internet activity
     */
    public void fadeOutWebView(boolean noInternet) {
        // Both branches fade the WebView out over 150 ms and open the no-internet screen when the
        // animation ends; only the noInternet branch also stops the refresh spinner and waits 300
        // ms before starting.
        if (noInternet) {
            swipeRefresh.setRefreshing(false);
            YoYo.with(Techniques.FadeOut).delay(300).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    showNoInternetActivity();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).duration(150).playOn(webView);
        } else {
            YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    showNoInternetActivity();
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
     * Opens the No Internet Connection activity
     */
    public final void showNoInternetActivity() {
        // Opens the no-internet screen with an empty extra key and value, together with its pop
        // enter and exit animations.
        activityLauncher.launchActivity(
                NoInternetConnectionActivity.class,
                NoInternetConnectionActivity.isForeground,
                "",
                "", R.anim.activity_pop_enter, R.anim.activity_pop_exit);
    }

    @Override
    public void onOptionSelected(String incomeString, String savePath, boolean hasProblem) {
        String checks = "DisMisListener - income_String - " + incomeString + "secondary_string - " + savePath
                + "ReturnUpdatedUrl() - " + currentUrl + " - ResumeContent - " + hasProblem;

        // A reported problem while viewing a story, excluding the settings and preview pages,
        // closes the story at once. Without a problem, downloadPending defers the same close
        // script to onResume, which runs after the download screen returns.
        if (hasProblem) {
            if ((currentUrl.contains("https://touch.facebook.com/stories/") ||
                    currentUrl.contains("https://touch.facebook.com/story/view/"))
                    && !(currentUrl.contains("https://touch.facebook.com/stories/settings/")
                    || currentUrl.contains("https://touch.facebook.com/stories/preview/"))) {
                webView.loadUrl(urlHelper.storyCloseScript());
            }
        } else {
            downloadPending = true;
        }
    }

    @Override
    public void onDismissed(boolean hasProblem) {
        String checks = "MiniDownloadClassDisMisListener - " + hasProblem;
        // Cleared first so that onResume does not run the story close script a second time after
        // this dismissal.
        downloadPending = false;

        // Same story URL test as onOptionSelected: a problem on a story page, other than settings
        // or preview, closes the story immediately.
        if (hasProblem) {
            if ((currentUrl.contains("https://touch.facebook.com/stories/") ||
                    currentUrl.contains("https://touch.facebook.com/story/view/"))
                    && !(currentUrl.contains("https://touch.facebook.com/stories/settings/")
                    || currentUrl.contains("https://touch.facebook.com/stories/preview/"))) {
                webView.loadUrl(urlHelper.storyCloseScript());
            }
        }
    }

    /**
     * overridePendingTransition must follow finish() for the close animations to apply to this
     * exit.
     */
    public final void closeActivity() {
        finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu shows but contains no items of its
        // own; only the home button is handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in bindViews, closes the activity with the close
        // animation instead of navigating up.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Colours come from MainActivity's static colour strings through Color.parseColor, which
     * throws IllegalArgumentException on a malformed string, so those values must hold parseable
     * colours before this runs.
     */
    public final void applyTheme() {
        themeHelper.setStatusAndNavigationBarColor(this, 0, Color.parseColor(MainActivity.secondaryColor),
                false, 0);

        // Theme indices 2, 3, 4 and 6 use the dark popup menu, and 5 chooses between light and
        // dark from the main colour; any other index gets the light popup.
        int themeIndex = themeHelper.getThemeIndex();
        if (themeIndex == 2) {
            toolbar.setPopupTheme(R.style.MainDarkPopMenTheme);
        } else if (themeIndex == 3) {
            toolbar.setPopupTheme(R.style.MainDarkPopMenTheme);
        } else if (themeIndex == 4) {
            toolbar.setPopupTheme(R.style.MainDarkPopMenTheme);
        } else if (themeIndex == 5) {
            // When isDarkColor reports the main colour as dark, the light popup is chosen, and
            // otherwise the dark one.
            if (themeHelper.isDarkColor(Color.parseColor(MainActivity.mainColor))) {
                /* Light toolbar */
                toolbar.setPopupTheme(R.style.MainLightPopMenTheme);
            } else {
                /* Dark toolbar */
                toolbar.setPopupTheme(R.style.MainDarkPopMenTheme);
            }
        } else if (themeIndex == 6) {
            toolbar.setPopupTheme(R.style.MainDarkPopMenTheme);
        } else {
            toolbar.setPopupTheme(R.style.MainLightPopMenTheme);
        }

        toolbar.setBackgroundColor(Color.parseColor(MainActivity.mainColor));
        coordinatorLayout.setBackgroundColor(Color.parseColor(MainActivity.backgroundColor));

        // The up indicator and the title colours are set only when setSupportActionBar in
        // bindViews has produced an action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(themeHelper.createTintedDrawable(MainActivity.textColor));
            toolbar.setTitleTextColor(Color.parseColor(MainActivity.textColor));
            toolbar.setSubtitleTextColor(Color.parseColor(MainActivity.textColor));
        }

        /* Dot Menu Color changed */
        if (toolbar.getOverflowIcon() != null) {
            // mutate() gives this toolbar its own drawable state, so the tint does not leak into
            // other users of the same overflow icon resource.
            Drawable drawable = toolbar.getOverflowIcon().mutate();
            drawable.setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.parseColor(MainActivity.textColor), BlendModeCompat.SRC_ATOP
                    )
            );
            toolbar.setOverflowIcon(drawable);
        }

        themeIndex = themeHelper.getThemeIndex();
        final String progressColor;
        // For indices 1, 2, 5 and 6 the spinner uses the accent colour, and for all others the
        // main colour; for example, index 3 gives mainColor.
        if (themeIndex == 1 || themeIndex == 2 || themeIndex == 5 || themeIndex == 6) {
            progressColor = MainActivity.accentColor;
        } else {
            progressColor = MainActivity.mainColor;
        }

        progressBar.getIndeterminateDrawable().setColorFilter(
                Color.parseColor(progressColor), android.graphics.PorterDuff.Mode.SRC_IN);
        // Fades the progress bar in over 300 ms; it stays visible until refreshAfterDelay hides
        // it.
        animationHelper.showAndPlayTechnique(progressBar, Techniques.FadeIn, 300);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // fileChooserController is created in setupWebClients, which runs about 100 ms after
        // onCreate, so this forwarding depends on that having happened first.
        fileChooserController.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Injects the page styles into the web view
     */
    public final void reloadWebView() {
        // This does not reload the page: it only re-injects the theme styles. It is called on
        // every page start and every history update, because each navigation needs the styles
        // again.
        webHelper.injectStyles(webView, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // The deferred story close runs first, then the pending reload; each flag is cleared
            // before it is acted on, so a resume uses it only once.
            if (downloadPending) {
                downloadPending = false;
                webView.loadUrl(urlHelper.storyCloseScript());
            }
            if (reloadPending) {
                reloadPending = false;
                webView.reload();
            }
        }
        // On KitKat the dialog flag is re-armed whenever it was used, so the next KitKat upload
        // alert shows the dialog again.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && !kitKatNotShown) {
            kitKatNotShown = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isVisible = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isVisible = false;
    }

    public final void bindViews() {
        // The title and up button are set before the other views are looked up; applyTheme relies
        // on the toolbar being installed as the action bar here.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.search_string));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        coordinatorLayout = findViewById(R.id.activity_search_coordinator_layout);
        webView = findViewById(R.id.activity_search_web_view);
        swipeRefresh = findViewById(R.id.activity_search_swipe_refresh_layout);
        progressBar = findViewById(R.id.actives_search_progress_bar);
    }

    /**
     * Wired to swipe-to-refresh in setupWebClients. The connectivity check is posted to the main
     * handler, and its result goes to a SearchReconnectObserver built on this activity.
     */
    public void refreshPage() {
        /* Checks the internet connection before reloading the page */
        handler.post(() -> themeHelper.checkInternetConnection().subscribe(new SearchReconnectObserver(SearchActivity.this)));
    }

    /**
     * Shows a mini dialog with the download options of a photo or video
     */
    public void showMediaDialog(String purpose, String namePath, String isReturnUrl) {
        // Each call replaces the stored dialog, so only the latest one is restored on rotation or
        // has its ad released in onDestroy.
        mediaDialog = new OptionDialog(SearchActivity.this, purpose, namePath, isReturnUrl);
        mediaDialog.showSheet(-1);
    }

    public final void setupWebView() {

        // The work runs on the UI thread about 100 ms after onCreate. The page load is started
        // before the clients are installed, but both happen within the same UI task.
        webView.postDelayed(() -> webView.post(() -> {
            registerForContextMenu(webView);
            WebPageLoader loader = new WebPageLoader(SearchActivity.this, webView,swipeRefresh, true);
            loader.loadPage(comingUrl);
           setupWebClients();
         }), 100);


    }

    /**
     * Called from doUpdateVisitedHistory, once for each navigation.
     */
    public final void handleUrl(String url) {
        // searchLoaded moves from false to true only once and never back, which opens the reveal
        // gate in refreshAfterDelay.
        if (url.startsWith("https://touch.facebook.com/bookmarks?soft=search") && !searchLoaded) {
            searchLoaded = true;
        }

        // Only the bookmarks, home and search pages stay in this view; bookmarks and home also get
        // the search element clicked so its list opens.
        if (url.startsWith("https://touch.facebook.com/bookmarks")
                || url.startsWith("https://touch.facebook.com/home.php")
                || url.startsWith("https://touch.facebook.com/search")
                || url.startsWith("https://touch.facebook.com/graphsearch")) {
            if (url.startsWith("https://touch.facebook.com/bookmarks") || url.startsWith("https://touch.facebook.com/home.php")) {
                /* Click on the search jewel to open the bookmarks list */
                urlHelper.clickElement(webView, "#search_jewel", "_59tg");
            }
        } else {
            // Any other URL is passed to FacebookUrlHandler under the key FacebookUrlHandler_URL.
            // The goBack is posted so it runs after this history callback returns, which brings
            // this view back to the previous page.
            activityLauncher.launchActivity(
                    FacebookUrlHandler.class,
                    FacebookUrlHandler.started,
                    "FacebookUrlHandler_URL",
                    url,
                    R.anim.activity_in_enter, R.anim.activity_in_exit);
            webView.post(() -> webView.goBack());
        }
    }

    public final void setupWebClients() {
        // The spinner is shown from the start of loading and is stopped by refreshAfterDelay or
        // onReceivedError.
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setOnRefreshListener(this::refreshPage);
        webView.setSwipeRefreshEnableOrDisable(false);

        // Must exist before any chooser callback or onActivityResult arrives; both the legacy and
        // the current chooser paths go through it.
        fileChooserController = new FileChooserLauncher(SearchActivity.this);
        webView.setWebChromeClient(new WebChromeClient() {

            // These overloads are not overrides of the public API; older WebView versions find
            // them by name. The capture argument is ignored, and the accept type defaults to an
            // empty string.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooserLegacy(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooserLegacy(uploadMsg, acceptType);
            }

            public void openFileChooserLegacy(ValueCallback<Uri> filePath, String acceptType) {
                fileChooserController.openLegacyChooser(filePath, acceptType, false);
            }

            // For Lollipop 5.0+ Devices
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                final String currentVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && fileChooserParams != null
                        && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0
                        ? (!TextUtils.isEmpty(fileChooserParams.getAcceptTypes()[0]) ? fileChooserParams.getAcceptTypes()[0] : "*/*") : "";

                // Ask for the missing permissions before opening the chooser
                if (ContextCompat.checkSelfPermission(SearchActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    activityLauncher.launchActivity(
                            PermissionController.class,
                            PermissionController.isChatHeadBubbleAvailable,
                            "CAMERA",
                            "CAMERA", R.anim.activity_in_enter, R.anim.activity_in_exit);
                    return false;
                } else if (ContextCompat.checkSelfPermission(SearchActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    activityLauncher.launchActivity(
                            PermissionController.class,
                            PermissionController.isChatHeadBubbleAvailable,
                            "READ_EXTERNAL_STORAGE",
                            "READ_EXTERNAL_STORAGE", R.anim.activity_in_enter, R.anim.activity_in_exit);
                    return false;
                } else {
                    fileChooserController.openChooser(currentVersion, filePathCallback, false);
                    return true;
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // The message details are put into local strings only. Returning true marks the
                // console message as handled, so the WebView does not log it itself.
                String error = "- onConsoleMessage -  : Error is: " + consoleMessage.message();
                String lineNumber = "- onConsoleMessage -  at line: " + consoleMessage.lineNumber();
                String sourceID = "- onConsoleMessage -  with sourceID: " + consoleMessage.sourceId();
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The origin is granted without being retained, and only when the app holds
                // location permission. reloadPending makes onResume reload the page after the
                // permission screen closes.
                if (ContextCompat.checkSelfPermission(SearchActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, false, false);
                    reloadPending = true;
                    activityLauncher.launchActivity(
                            PermissionController.class,
                            PermissionController.isChatHeadBubbleAvailable,
                            "ACCESS_FINE_LOCATION",
                            "ACCESS_FINE_LOCATION", R.anim.activity_in_enter, R.anim.activity_in_exit);
                } else {
                    themeHelper.checkGpsEnabled();
                    callback.invoke(origin, true, false);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Pattern pattern;
                Matcher matcher;
                // The tags are tested in array order and the first one contained in the message
                // wins; a message holding two tags is handled only as the earlier one.
                String[] all = new String[]{
                        "FacebookSwipeScript:",
                        "FanPageAndProfile:",
                        "FacebookSinglePhoto:",
                        "FacebookAlbumPhoto:",
                        "FacebookSingleAndAlbum:",
                        "MiniVideo:",
                        "FacebookStorySrc:",
                        "KitKatUpload:"
                };

                int index;
                // If no tag matches, index ends at all.length (8), no case runs, and the alert is
                // still confirmed below.
                for (index = 0; index < all.length; index++) {
                    if (message.contains(all[index])) break;
                }

                switch (index) {
                    case 0:
                        // Each tag is made of letters and a colon only, so compiling it as a regex
                        // matches it literally. Because the case was picked by contains, find
                        // succeeds, and the value is the trimmed text after the first occurrence;
                        // "MiniVideo:  abc " gives "abc".
                        pattern = Pattern.compile(all[0]);
                        matcher = pattern.matcher(message);
                        if (matcher.find()) {
                            // The value that follows the swipe-script tag is stored in
                            // kitKatUpload.
                            kitKatUpload = message.substring(matcher.end()).trim();
                        } else {
                            kitKatUpload = "Empty";
                        }
                        String checks0 = "onJsAlert() - FacebookSwipeScript - " + kitKatUpload;
                        break;

                    case 1:
                        pattern = Pattern.compile(all[1]);
                        matcher = pattern.matcher(message);
                        if (matcher.find()) {
                            fanPageUrl = message.substring(matcher.end()).trim();
                        } else {
                            fanPageUrl = "";
                        }

                        // The cleanup removes every "url" substring, then every parenthesis and
                        // quote: url("abc") becomes ("abc") and then abc. The same cleanup is
                        // applied to single photos in case 2.
                        if (!fanPageUrl.equals("")) {
                            fanPageUrl = fanPageUrl.replaceAll("url", "");
                            fanPageUrl = fanPageUrl.replaceAll("[()\"]", "");
                            fanPageUrl = fanPageUrl.replaceAll("\"", "");
                            if (fanPageUrl.contains("http")) {
                                fanPageLink = fanPageUrl;
                            }
                        }
                        String checks1 = "onJsAlert() - FanPageAndProfile - " + fanPageUrl;
                        break;

                    case 2:
                        pattern = Pattern.compile(all[2]);
                        matcher = pattern.matcher(message);
                        if (matcher.find()) {
                            singlePhotoUrl = message.substring(matcher.end()).trim();
                        } else {
                            singlePhotoUrl = "";
                        }

                        if (!singlePhotoUrl.equals("")) {
                            singlePhotoUrl = singlePhotoUrl.replaceAll("url", "");
                            singlePhotoUrl = singlePhotoUrl.replaceAll("[()\"]", "");
                            singlePhotoUrl = singlePhotoUrl.replaceAll("\"", "");
                            if (singlePhotoUrl.contains("http")) {
                                singlePhotoLink = singlePhotoUrl;
                            }
                        }
                        String url5 = "onJsAlert() - FacebookSinglePhoto - " + singlePhotoUrl;
                        break;

                    case 3:
                        pattern = Pattern.compile(all[3]);
                        matcher = pattern.matcher(message);
                        if (matcher.find()) {
                            albumPhotoUrl = message.substring(matcher.end()).trim();
                        } else {
                            albumPhotoUrl = "";
                        }
                        // An album photo value containing "http" opens the photo download dialog
                        // right away, without any cleanup.
                        if (!albumPhotoUrl.equals("") && albumPhotoUrl.contains("http")) {
                            showMediaDialog("PhotoDialog", "null", albumPhotoUrl);
                        }
                        String checks = "onJsAlert() - FacebookAlbumPhoto - " + albumPhotoUrl;
                        break;

                    case 4:
                        pattern = Pattern.compile(all[4]);
                        matcher = pattern.matcher(message);
                        if (matcher.find()) {
                            // The single-and-album value is only stored; no dialog is opened for
                            // it here.
                            singleAndAlbumUrl = message.substring(matcher.end()).trim();
                        } else {
                            singleAndAlbumUrl = "";
                        }
                        String url6 = "onJsAlert() - FacebookSingleAndAlbum - " + singleAndAlbumUrl;
                        break;

                    case 5:
                        pattern = Pattern.compile(all[5]);
                        matcher = pattern.matcher(message);
                        if (matcher.find()) {
                            miniVideoUrl = message.substring(matcher.end()).trim();
                        } else {
                            miniVideoUrl = "Empty";
                        }

                        // A video link containing "http" is copied to videoDialogUrl and opens the
                        // video download dialog.
                        if (!miniVideoUrl.equals("") && miniVideoUrl.contains("http")) {
                            videoDialogUrl = miniVideoUrl;
                            showMediaDialog("VideoDialog", "null", videoDialogUrl);
                        }
                        String url7 = "onJsAlert() - FacebookMiniVideo - " + miniVideoUrl;
                        break;

                    case 6:
                        pattern = Pattern.compile(all[6]);
                        matcher = pattern.matcher(message);
                        if (matcher.find()) {
                            storySrcUrl = message.substring(matcher.end()).trim();
                        } else {
                            storySrcUrl = "Empty";
                        }

                        // A story media link containing "http" is copied to storyDialogUrl and
                        // shown in the photo dialog.
                        if (!storySrcUrl.equals("") && storySrcUrl.contains("http")) {
                            storyDialogUrl = storySrcUrl;
                            showMediaDialog("PhotoDialog", "null", storyDialogUrl);
                        }
                        String url8 = "onJsAlert() - FacebookStorySrc - " + storySrcUrl;
                        break;

                    case 7:
                        pattern = Pattern.compile(all[7]);
                        matcher = pattern.matcher(message);
                        if (matcher.find()) {
                            kitKatUrl = message.substring(matcher.end()).trim();
                        } else {
                            kitKatUrl = "Empty";
                        }

                        // The KitKat upload message opens the first-setup dialog once, until
                        // onResume re-arms kitKatNotShown.
                        if (kitKatNotShown) {
                            kitKatNotShown = false;
                            FirstSetupPresenter presenter = new FirstSetupPresenter(SearchActivity.this);
                            presenter.show(
                                    "KitKatMode",
                                    getString(R.string.kit_Kat_Mode_Message),
                                    true,
                                    false);
                        }
                        String url9 = "KitKatUpload - " + kitKatUrl;
                }

                // Confirming lets the page's alert() call return. Returning true stops the WebView
                // from showing its own dialog, so these messages never appear to the user.
                result.confirm();
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageCommitVisible(WebView view, String url) {
            }


            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // On KitKat and later the callback URL is used directly, while older versions read
                // it from the view. Styles are then re-injected before handleUrl decides whether
                // the page stays in this view.
                super.doUpdateVisitedHistory(view, url, isReload);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    currentUrl = url;
                } else if (view != null && view.getUrl() != null) {
                    currentUrl = view.getUrl();
                }

                String url2 = "doUpdateVisitedHistory - " + currentUrl;
                reloadWebView();
                handleUrl(currentUrl);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // The first three resource loads after a page start are only counted. From the
                // fourth onward, every load re-injects the inline-video script, and on KitKat the
                // upload script too, and calls refreshAfterDelay, so the scripts run many times
                // per page.
                if (loadCount >= 3) {
                    webView.loadUrl(urlHelper.videoInlineScript());
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        webView.loadUrl(urlHelper.kitKatUploadScript());
                    }
                    refreshAfterDelay();
                } else {
                    loadCount++;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This is a second trigger for the reveal; refreshAfterDelay still does nothing
                // until searchLoaded is true.
                super.onPageFinished(view, url);
                String url1 = "onPageFinished - " + url;
                refreshAfterDelay();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Making the view visible undoes the hiding done by onReceivedError. Resetting
                // loadCount restarts the three-load wait before the scripts are injected again.
                super.onPageStarted(view, url, favicon);
                view.setVisibility(View.VISIBLE);
                String url2 = "onPageStarted - " + url;
                currentUrl = url;
                loadCount = 0;
                reloadWebView();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                /* Let us make web view invisible and fade out toolbar title */
                view.setVisibility(View.INVISIBLE);
                animationHelper.playTechnique(
                        themeHelper.findToolbarTextView(toolbar),
                        Techniques.FadeOut,
                        300
                );
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String url2 = "shouldOverrideUrlLoading - " + url;
                // In this check && binds tighter than ||, so the activity finishes when the URL
                // contains "cancel_" anywhere, or contains "&discard" without "save?". Other touch
                // or m. links open in FacebookUrlHandler, and returning true stops this view from
                // loading them.
                if (url.startsWith("https://touch.facebook.com/") || url.startsWith("https://m.facebook.com/")) {
                    if (url.contains("cancel_") || url.contains("&discard") && !url.contains("save?")) {
                        finish();
                        overridePendingTransition(R.anim.activity_out_enter, R.anim.activity_out_exit);
                    } else {
                        activityLauncher.launchActivity(
                                FacebookUrlHandler.class,
                                FacebookUrlHandler.started,
                                "FacebookUrlHandler_URL",
                                url,
                                R.anim.activity_in_enter, R.anim.activity_in_exit);
                    }
                    return true;
                } else if (url.startsWith("https://www.facebook.com/")) {
                    // Desktop links are rewritten to the touch host and loaded in this view, so
                    // they pass through this method again under the first branch.
                    view.loadUrl(url.replaceAll("https://www.facebook.com/",
                            "https://touch.facebook.com/"));
                    return true;
                } if (url.contains("fbcdn.net")) {
                    // Links to the CDN host open the photo download dialog instead of being
                    // navigated to.
                    mediaDialog = new OptionDialog(SearchActivity.this, "PhotoDialog", "null", url);
                    mediaDialog.showSheet(-1);
                    return true;
                } else if (url.contains("https://play.google.com")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("intent://")) {
                    try {
                        // The parsed Intent gets the BROWSABLE category, and its explicit
                        // component and selector are cleared, so only apps that accept browsable
                        // links can receive it. A parse failure or a missing handler shows a toast
                        // instead.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.setComponent(null);
                            intent.setSelector(null);
                            view.getContext().startActivity(intent);
                        }
                    } catch (URISyntaxException | ActivityNotFoundException e) {
                        themeHelper.showStyledToast(getString(R.string.activity_not_found_error));
                    }
                    return true;
                } else {
                    // Any remaining URL is dispatched by its scheme: market links go to a store
                    // app, and the default branch handles dialer, GIF and browser links.
                    switch (Uri.parse(url).getScheme()) {
                        case "market":
                            // If no app handles the market link, the store's web page is loaded
                            // from the link's host and query; a details link with query id=x
                            // therefore ends in apps/details?id=x.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                ((Activity) view.getContext()).startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Uri uri = Uri.parse(url);
                                view.loadUrl("http://play.google.com/store/apps/"
                                        + uri.getHost() + "?" + uri.getQuery());
                            }
                            break;
                        default: {
                            // Phone links open the dialer without placing a call. GIFs open in
                            // MiniPhotoViewer under the GifPhoto key, and everything else goes to
                            // openBrowserLink.
                            if (url.startsWith("tel:")) {
                                Intent intentForCall = new Intent(Intent.ACTION_DIAL);
                                intentForCall.setData(Uri.parse(url));
                                startActivity(intentForCall);
                            } else if (url.endsWith(".gif")) {
                                activityLauncher.launchActivity(
                                        MiniPhotoViewer.class,
                                        MiniPhotoViewer.isForeground,
                                        "GifPhoto",
                                        url, 0, 0);
                            } else {
                                themeHelper.openBrowserLink(url);
                            }
                            break;
                        }
                    }
                }
                // Every branch ends up returning true, so this WebView never loads an overridden
                // URL itself; the only loads come from the explicit loadUrl calls above.
                return true;
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        String webViewHitResult;
        // A long press without link or image data returns before anything is done.
        if (webView != null && webView.getHitTestResult().getExtra() != null) {
            webViewHitResult = webView.getHitTestResult().getExtra();
        } else {
            return;
        }
        // Types 7 and 8 are WebView.HitTestResult.SRC_ANCHOR_TYPE and SRC_IMAGE_ANCHOR_TYPE, so
        // only links and linked images are handled.
        if (webView.getHitTestResult().getType() == 7
                || webView.getHitTestResult().getType() == 8) {
            if (webViewHitResult != null) {
                String url3 = "webViewHitResult - " + webViewHitResult;
                // Video patterns are tested before photo patterns, so a link matching both, such
                // as one containing ".mp4" and ".jpg", opens the video dialog.
                if (webViewHitResult.contains("https://video")
                        || webViewHitResult.endsWith("fbcdn.net/hvideo") || webViewHitResult.contains(".mp4")
                        || webViewHitResult.endsWith("https://video-frt") || webViewHitResult.contains("https://fbcdn")) {
                    showMediaDialog("VideoDialog", "null", webViewHitResult);

                } else if (webViewHitResult.endsWith("png")
                        || webViewHitResult.endsWith("jpeg") || webViewHitResult.endsWith("jpg")
                        || webViewHitResult.contains("https://fbcdn-photos") || webViewHitResult.contains(".jpg")
                        || webViewHitResult.contains(".jpeg") || webViewHitResult.contains(".png")
                        || webViewHitResult.contains("rsrc.php")) {
                    // Image links open in MiniPhotoViewer under the NormalPhoto key.
                    activityLauncher.launchActivity(
                            MiniPhotoViewer.class,
                            MiniPhotoViewer.isForeground,
                            "NormalPhoto",
                            webViewHitResult, 0, 0);
                } else if (webViewHitResult.startsWith("https://lm.facebook.com/")) {
                    // Links on the lm. host open through openBrowserLink.
                    themeHelper.openBrowserLink(webViewHitResult);
                } else if (!webViewHitResult.equals("https://touch.facebook.com/")
                        && !webViewHitResult.equals("https://touch.facebook.com/home.php?sk=h_chr#")
                        && !webViewHitResult.equals("https://touch.facebook.com/home.php?sk=h_nor#")
                        && webViewHitResult.contains("facebook.com/")) {
                    // The home-feed prefix up to '#' is replaced by the site root, so any text
                    // after '#' becomes the path. If there is no '#', replace finds nothing and
                    // the link is passed on unchanged.
                    if (webViewHitResult.startsWith("https://touch.facebook.com/home.php?sk=h_chr")) {
                        webViewHitResult = webViewHitResult.replace("https://touch.facebook.com/home.php?sk=h_chr#", "https://touch.facebook.com/");
                    } else if (webViewHitResult.startsWith("https://touch.facebook.com/home.php?sk=h_nor")) {
                        webViewHitResult = webViewHitResult.replace("https://touch.facebook.com/home.php?sk=h_nor#", "https://touch.facebook.com/");
                    }
                    // The site root and the two bare home-feed links are excluded above, so
                    // long-pressing them opens nothing.
                    activityLauncher.launchActivity(
                            FacebookUrlHandler.class,
                            FacebookUrlHandler.started,
                            "FacebookUrlHandler_URL",
                            webViewHitResult,
                            R.anim.activity_in_enter, R.anim.activity_in_exit
                    );
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // if dialog is displayed restore its current state in the new orientation
        if (mediaDialog != null) {
            mediaDialog.restoreSheet();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the last stored dialog's ad is released, because earlier dialogs are no longer
        // referenced.
        if (mediaDialog != null && mediaDialog.getAdView() != null) {
            mediaDialog.getAdView().destroyNativeAd();
        }
    }

    @Override
    public void onBackPressed() {
        // The bookmarks search page counts as this screen's root: back there closes the activity
        // even if the WebView still has history.
        if (webView.canGoBack() && !currentUrl.equals("https://touch.facebook.com/bookmarks?soft=search")) {
            webView.goBack();
        } else {
            closeActivity();
        }
    }
}
