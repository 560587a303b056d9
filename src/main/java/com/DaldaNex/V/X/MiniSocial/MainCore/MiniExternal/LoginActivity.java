package com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.AutoLoginPackage.AutoLogin;
import com.DaldaNex.V.X.MiniSocial.MainCore.WebViewHelpers.WebViewCore;
import com.DaldaNex.V.X.MiniSocial.Utility.Languages.Base.BaseActivityLanguage;
import com.DaldaNex.V.X.MiniSocial.Utility.Personalization.ImageHelper.MiniPhotoViewer;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.InternetProblem.NoInternetConnectionActivity;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.Permissions.PermissionController;
import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.reconnect.activity.LoginReconnectObserver;
import app.ads.AdManager;
import app.reveal.ViewAnimator;
import app.navigation.ActivityLauncher;
import app.navigation.AppPreferences;
import app.navigation.WebCookieManager;
import app.navigation.UiHelper;
import app.user.data.UserDatabaseHelper;
import app.webscript.WebThemeInjector;
import app.webscript.WebScripts;
import app.filechooser.FileChooserLauncher;
import app.webview.WebPageLoader;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivityLanguage {
    /**
     * Static, so it is shared by all instances. It is true between onStart and onStop.
     */
    public static boolean isForeground;
    private ViewAnimator animator;
    private ActivityLauncher launcher;
    private AdManager adManager;
    private LinearLayout loadingLayout;
    private LinearLayout animationLayout;
    private TextView statusText;
    private TextView messageText;
    private LottieAnimationView lottieView;
    private WebCookieManager cookieManager;
    private WebViewCore backgroundWebView;
    private UserDatabaseHelper databaseHelper;
    private boolean userExists;
    private Toolbar toolbar;
    private WebViewCore mainWebView;
    private SwipeRefreshLayout refreshLayout;
    private ContentLoadingProgressBar progressBar;
    private ContentLoadingProgressBar statusProgressBar;
    private FileChooserLauncher fileChooserLauncher;
    private WebThemeInjector themeInjector;
    private AppPreferences prefs;
    private LinearLayout rootLayout;
    private UiHelper uiHelper;
    /**
     * Created while the activity is constructed on the main thread, so everything posted here runs
     * on the UI thread.
     */
    private final Handler handler = new Handler();

    // Theme colors (resolved once from prefs, used everywhere)
    private String mainColor = "#ff3b5998";
    private String secondaryColor = "#ff2F477A";
    private String accentColor = "#ffE91E63";
    private String textColor = "#ffffff";
    private String backgroundColor = "#eeeeee";
    private String oppositeColor = "#000000";

    private boolean firstLoad = true;
    private String userId = "";
    private String userName = "";
    private String userImageUrl = "";
    private String coverUrl = "";
    private String cookies = "";
    private String profileLink = "";
    private String launchSource = "";
    private String comingUrl = "";
    private int pageErrorCount = 0;
    private boolean needsReload = false;
    private boolean firstCheck = true;
    private boolean overlayShown = false;
    private boolean insertPending = true;

    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. initVariables sets launchSource, which bindViews reads for the title.
        // initCookieManager needs mainWebView from bindViews. loadPage comes last, after the
        // cookies have been cleared and flushed.
        initVariables();
        initDatabase();
        bindViews();
        applyTheme();
        initCookieManager();
        loadPage();
    }

    @Override
    public void onStart() {
        super.onStart();
        isForeground = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload WebView after returning from the location permission screen
        if (needsReload) {
            needsReload = false;
            mainWebView.reload();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        isForeground = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the background view is stopped and destroyed here.
        if (backgroundWebView != null) {
            backgroundWebView.stopLoading();
            backgroundWebView.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    //endregion

    //region Init & Setup
    private void initVariables() {
        uiHelper = new UiHelper(this);
        prefs = new AppPreferences(this);
        animator = new ViewAnimator(this);
        themeInjector = new WebThemeInjector(this);
        launcher = new ActivityLauncher(this);
        adManager = new AdManager(this);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            try {
                // "LoginActivity" is checked before "NewAccount", so it wins if both extras are
                // present. When neither is present, launchSource and comingUrl stay "".
                if (intent.hasExtra("LoginActivity")) {
                    launchSource = "LoginActivity";
                    comingUrl = intent.getExtras().getString("LoginActivity");
                } else if (intent.hasExtra("NewAccount")) {
                    launchSource = "NewAccount";
                    comingUrl = intent.getExtras().getString("NewAccount");
                }
            } catch (NullPointerException e) {
                // Intentionally suppressed: no extras available, keep defaults
            }
        }

        // Only StringIndexOutOfBoundsException falls back to the defaults, and then all six
        // colours reset together. These values repeat the field initializers, so keep the two in
        // step. Any stored value must be valid for Color.parseColor, or applyTheme throws.
        try {
            mainColor = prefs.getString("MainColorKey");
            secondaryColor = prefs.getString("SecondaryColorKey");
            accentColor = prefs.getString("ColorAccentColorKey");
            textColor = prefs.getString("TextColorKey");
            backgroundColor = prefs.getString("BackgroundColorKey");
            prefs.getString("BackgroundColorOptionKey");
            oppositeColor = prefs.getString("BackgroundColorOppositeKey");
        } catch (StringIndexOutOfBoundsException e) {
            mainColor = "#ff3b5998";
            secondaryColor = "#ff2F477A";
            accentColor = "#ffE91E63";
            textColor = "#ffffff";
            backgroundColor = "#eeeeee";
            oppositeColor = "#000000";
        }

        String logComingUrl = "initVariable() - ComingUrl - " + comingUrl;
    }

    private void initDatabase() {
        databaseHelper = new UserDatabaseHelper(this);
        databaseHelper.openDatabase();
    }

    private void initCookieManager() {
        cookieManager = new WebCookieManager(this, mainWebView, prefs);
        cookieManager.clearCookies();
        cookieManager.flushCookies();
    }

    private void bindViews() {
        setContentView(2131558486);

        toolbar = findViewById(R.id.login_toolbar);
        // launchSource decides the title, the up button, where success leads and where back leads.
        if (launchSource.equals("LoginActivity")) {
            toolbar.setTitle(getString(2131886212));
        } else {
            toolbar.setTitle(getString(2131886081));
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            if (launchSource.equals("LoginActivity")) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        rootLayout = findViewById(R.id.LoginRootLayout);
        mainWebView = findViewById(R.id.LoginMainWebView);
        backgroundWebView = findViewById(R.id.LoginBackgroundWebView);
        refreshLayout = findViewById(R.id.LoginRefresh);
        progressBar = findViewById(R.id.LoginProgressLayout);
        loadingLayout = findViewById(R.id.LoadingLayoutMiniExternal);
        animationLayout = findViewById(R.id.MessageLayoutMiniExternal);
        statusText = findViewById(R.id.LoadingTextMiniExternal);
        messageText = findViewById(R.id.LottieMessageMiniExternal);
        statusProgressBar = findViewById(R.id.LoadingProgressMiniExternal);
        lottieView = findViewById(R.id.LottieAnimationMiniExternal);
    }
    //endregion

    //region Theme
    private void applyTheme() {
        uiHelper.setStatusAndNavigationBarColor(this, 0, Color.parseColor(secondaryColor), false, 0);
        rootLayout.setBackgroundColor(Color.parseColor(backgroundColor));
        toolbar.setBackgroundColor(Color.parseColor(mainColor));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(uiHelper.createTintedDrawable(textColor));
            toolbar.setTitleTextColor(Color.parseColor(textColor));
            toolbar.setSubtitleTextColor(Color.parseColor(textColor));
        }

        if (toolbar.getOverflowIcon() != null) {
            Drawable icon = toolbar.getOverflowIcon().mutate();
            icon.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Color.parseColor(textColor), BlendModeCompat.SRC_ATOP));
            toolbar.setOverflowIcon(icon);
        }

        int pageStyle = uiHelper.getThemeIndex();
        // Theme indices 1, 2, 5 and 6 use the accent colour and all others use the main colour.
        // The same rule is repeated in configureWebViews, showLottieMessage and showStatus.
        String progressColor = (pageStyle == 1 || pageStyle == 2 || pageStyle == 5 || pageStyle == 6)
                ? accentColor : mainColor;
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(progressColor), PorterDuff.Mode.SRC_IN);
        animator.showAndPlayTechnique(progressBar, Techniques.FadeIn, 300);
    }
    //endregion

    //region WebViews
    private void configureWebViews() {
        int pageStyle = uiHelper.getThemeIndex();
        if (pageStyle == 1 || pageStyle == 2 || pageStyle == 5 || pageStyle == 6) {
            refreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor(accentColor));
            refreshLayout.setColorSchemeColors(Color.parseColor("#ffffff"));
        } else {
            refreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor(mainColor));
            refreshLayout.setColorSchemeColors(Color.parseColor(textColor));
        }

        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this::onRefreshRequested);

        fileChooserLauncher = new FileChooserLauncher(this);

        mainWebView.setWebChromeClient(new WebChromeClient() {

            //region File Picker
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // When the permission is missing, the request is refused, the request screen opens
                // and needsReload makes onResume reload the page on return. Only with the
                // permission is the origin granted.
                if (ContextCompat.checkSelfPermission(LoginActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, false, false);
                    needsReload = true;
                    launcher.launchActivity(PermissionController.class,
                            PermissionController.isChatHeadBubbleAvailable,
                            "ACCESS_FINE_LOCATION",
                            "ACCESS_FINE_LOCATION",
                            R.anim.activity_in_enter, R.anim.activity_in_exit);
                } else {
                    uiHelper.checkGpsEnabled();
                    // Grant for this request only; the permission is not retained
                    callback.invoke(origin, true, false);
                }
            }

            private void openLegacy(ValueCallback<Uri> uploadFile, String acceptType) {
                fileChooserLauncher.openLegacyChooser(uploadFile, acceptType, false);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts from the main page are confirmed at once and never shown.
                result.confirm();
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String message = "- onConsoleMessage -  : Error is: " + consoleMessage.message();
                String message2 = "- onConsoleMessage -  at line: " + consoleMessage.lineNumber();
                String message3 = "- onConsoleMessage -  with sourceID: " + consoleMessage.sourceId();
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                String type = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fileChooserParams != null &&
                        fileChooserParams.getAcceptTypes() != null &&
                        fileChooserParams.getAcceptTypes().length > 0) {

                    if (!TextUtils.isEmpty(fileChooserParams.getAcceptTypes()[0]))
                        type = fileChooserParams.getAcceptTypes()[0];
                    else {
                        type = "*/*";
                    }
                }

                // Camera and storage permissions are required before opening the chooser
                if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Returning false without using filePathCallback ends this request. After the
                    // permission is granted, the page has to open the chooser again.
                    launcher.launchActivity(PermissionController.class,
                            PermissionController.isChatHeadBubbleAvailable,
                            "CAMERA",
                            "CAMERA",
                            R.anim.activity_in_enter, R.anim.activity_in_exit);
                    return false;
                }

                if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    launcher.launchActivity(PermissionController.class,
                            PermissionController.isChatHeadBubbleAvailable,
                            "READ_EXTERNAL_STORAGE",
                            "READ_EXTERNAL_STORAGE",
                            R.anim.activity_in_enter, R.anim.activity_in_exit);
                    return false;
                }

                fileChooserLauncher.openChooser(type, filePathCallback, false);
                return true;
            }

            // These are not overrides. They have the signatures older WebView versions call by
            // name, and both route to the legacy chooser.
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                openLegacy(uploadFile, acceptType);
            }

            public void openFileChooser(ValueCallback<Uri> filePathCallback) {
                openLegacy(filePathCallback, "");
            }
            //endregion

        });

        mainWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                String logDoUpdate = "doUpdateVisitedHistory - " + url;
                // History updates also trigger the overlay
                addOverlay();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Counts loaded resources rather than errors. The first three only increment the
                // counter, and the fourth and later ones hide the refresh state. The counter
                // restarts at 0 on each page start.
                if (pageErrorCount >= 3) {
                    hideRefreshAndAnimate();
                } else {
                    pageErrorCount++;
                }
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                view.setVisibility(View.VISIBLE);

                String logStarted = "onPageStarted - " + url;

                pageErrorCount = 0;
                addOverlay();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String logFinished = "onPageFinished - " + url;
                hideRefreshAndAnimate();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.setVisibility(View.INVISIBLE);
                animator.playTechnique(uiHelper.findToolbarTextView(toolbar), Techniques.FadeOut, 300);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String hasLoadedUrl = "shouldOverrideUrlLoading - " + url;
                // Pages on these two hosts load in place, because false lets the WebView continue.
                // The cookie check runs on every such URL except touch login pages; a login URL
                // containing "/contactpoint-nudge" still counts.
                if (url.startsWith("https://touch.facebook.com/") || url.startsWith("https://m.facebook.com/")) {
                    String logCheckDB = "FirstCheckDB - " + firstCheck;
                    if ((!url.startsWith("https://touch.facebook.com/login") || url.contains("/contactpoint-nudge"))
                            && firstCheck) {
                        checkCookies();
                    }
                    return false;
                } else if (url.startsWith("https://www.facebook.com/")) {
                    // replaceAll reads the first argument as a regex, and its dots still match the
                    // literal prefix. The original load is cancelled by the final return true.
                    String wwwReplaceWithTouch = url.replaceAll("https://www.facebook.com/", "https://touch.facebook.com/");
                    view.loadUrl(wwwReplaceWithTouch);

                } else if (url.contains("https://play.google.com")) {
                    //Open Url to Play Store app
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);

                } else if (url.startsWith("intent://")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component and selector and adding BROWSABLE limits the
                            // target to activities that accept links from a browser, rather than a
                            // component named inside the page.
                            intent.setComponent(null);
                            intent.setSelector(null);
                            Context context = view.getContext();
                            context.startActivity(intent);
                        }
                    } catch (URISyntaxException | ActivityNotFoundException e) {
                        //if not available show the Toast...
                        uiHelper.showStyledToast(getString(2131886150));
                    }
                } else {
                    if (Uri.parse(url).getScheme().equals("market")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            Activity host = (Activity) view.getContext();
                            host.startActivity(intent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            Uri uri = Uri.parse(url);
                            view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
                        }
                    } else {
                        if (url.startsWith("tel:")) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);

                        } else {
                            // GIF links open in the in-app photo viewer. Any other link goes to
                            // the external browser.
                            if (url.endsWith(".gif")) {
                                launcher.launchActivity(MiniPhotoViewer.class, MiniPhotoViewer.isForeground, "GifPhoto", url, 0, 0);

                            } else {
                                uiHelper.openBrowserLink(url);
                            }
                        }
                    }
                }
                return true;
            }

        });

    }
    //endregion

    //region WebView Page Load
    private void loadPage() {
        // Runs 100 ms later on the view's queue. configureWebViews follows the first loadPage call
        // inside the same task, and it starts the refresh indicator that the first page's
        // hideRefreshAndAnimate turns off.
        mainWebView.postDelayed(() -> mainWebView.post(() -> {
            WebPageLoader webLoader = new WebPageLoader(this, mainWebView, refreshLayout, true);
            webLoader.loadPage(comingUrl);
            configureWebViews();
        }), 100);
    }

    public void onRefreshRequested() {
        // Refresh does not reload the page directly. It posts a connectivity check whose result
        // goes to LoginReconnectObserver.
        handler.post(() -> uiHelper.checkInternetConnection().subscribe(new LoginReconnectObserver(this)));
    }

    // Injects the overlay until the loading status is shown
    private void addOverlay() {
        // Injected on every page start and history update until showLoadingState sets
        // overlayShown.
        if (!overlayShown) {
            themeInjector.injectStyles(mainWebView, true);
        }
    }
    //endregion

    //region Cookie Extraction & Database
    // c_user cookie is used to identify a Profile
    private void checkCookies() {
        try {
            cookies = cookieManager.getCookie("https://.facebook.com/");
            // A null cookie string throws here and is swallowed by the catch below. firstCheck
            // then stays true, so the next matching navigation checks again.
            if (cookies.contains("c_user")) {
                // Set as soon as c_user is seen, so the database lookup runs at most once per
                // screen.
                firstCheck = false;
                userId = cookieManager.findCookieValue(cookies, "c_user");
                String logDB = "CookiesLog() - Database - GET - c_User - " + userId;
                // This also sets overlayShown, which stops addOverlay from injecting on later page
                // starts.
                showLoadingState();
                // The lookup result arrives through the anonymous observer below. onNext stores the
                // value in userExists, and onComplete acts on whatever userExists holds when it runs.
                databaseHelper.hasUser(userId).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<Boolean>() {
                    @Override
                    public void onComplete() {
                        if (userExists) {
                            //a reveal toast message and return back
                            handler.post(() -> handler.postDelayed(() -> showMessageThenFinish(
                                    getString(2131886396),
                                    2131820549,
                                    2131231029,
                                    false), 1000));
                        } else {
                            //decide if we going to do a background check.
                            if (launchSource.equals("LoginActivity")) {
                                //here just complete the login request and show a toast
                                prefs.saveString("C_User", userId);
                                // A "LoginActivity" launch finishes with just the prefs. Any other
                                // source scans the profile page in the background view to collect
                                // name, picture and cover before inserting.
                                prefs.saveString("UserCookie", cookies);
                                handler.post(() -> handler.postDelayed(() -> showMessageThenFinish(
                                        getString(2131886405),
                                        2131820545,
                                        2131231022,
                                        true), 1000));
                            } else {
                                //for other cases complete the DB.
                                loadBackgroundPage("https://m.facebook.com/" + userId);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e2) {
                        userExists = false;
                    }

                    @Override
                    public void onNext(Boolean value) {
                        String logCheckUser = "InsertToDBFunction() - CheckIfUserExist - " + value;
                        userExists = value;
                    }
                });
            }
        } catch (NullPointerException e) {
            // Intentionally suppressed: no cookies available
        }
    }

    private void saveUserToDb() {
        String logMiniDB = "CallCompleteMiniDBOnce() - " + insertPending;
        if (insertPending) {
            // All seven values must be filled. The name must not be "0" or "Back", and the picture
            // must not be "0"; the cover and cookies only need to be non-empty.
            if (!userId.equals("") && !userName.equals("0") && !userName.equals("Back")
                    && !userImageUrl.equals("0") && !userImageUrl.equals("")
                    && !coverUrl.equals("") && !cookies.equals("")) {
                // Cleared before the asynchronous lookup starts, so repeated alerts that arrive
                // while it is running cannot queue a second insert.
                insertPending = false;
                databaseHelper.hasUser(userId).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean value) {
                        String logCheckUser = "CompleteMiniDB() - CheckIfUserExist - " + value;
                        userExists = value;
                    }

                    @Override
                    public void onError(Throwable e2) {
                        userExists = false;
                    }

                    @Override
                    public void onComplete() {
                        if (!userExists) {
                            //insert new user to DB
                            databaseHelper.insertUser(userId, userName, userImageUrl, coverUrl, cookies);
                        }
                        // The success message is posted whether or not an insert happened. An
                        // existing user is not updated.
                        handler.post(() -> showMessageThenFinish(
                                getString(2131886405) + " " + userName,
                                2131820545,
                                2131231022,
                                true));
                        // Only a login started as "LoginActivity" also stores name, picture and
                        // cover in prefs. The other source keeps them in the database only.
                        if (launchSource.equals("LoginActivity")) {
                            //Set Prefs
                            prefs.saveString("ClientName", userName);
                            prefs.saveString("ClientImgSrc", userImageUrl);
                            prefs.saveString("ClientCoverSrc", coverUrl);
                        }
                        String logCheckedData = "C_User - " + userId;
                        String logCheckedData2 = "ClientName - " + userName;
                        String logCheckedData3 = "ImageSrc - " + userImageUrl;
                        String logCheckedData4 = "CoverSrc - " + coverUrl;
                        String logCheckedData5 = "Cookies - " + cookies;
                    }
                });
            }
        }
    }
    //endregion

    //region Background WebView Profile Scanner
    private void loadBackgroundPage(String url) {
        // Desktop user agent on newer devices
        handler.post(() -> {
            // Images are off to speed up the scan. JavaScript must stay on, because the profile
            // script reports back through alerts.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                backgroundWebView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10) " +
                        "AppleWebKit/538.44 (KHTML, like Gecko) Version/8.0 Safari/538.44");
            } else {
                backgroundWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2.1; en-ca; LG-P505R Build/FRG83) " +
                        "AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
            }
            backgroundWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            backgroundWebView.getSettings().setLoadsImagesAutomatically(false);
            backgroundWebView.getSettings().setJavaScriptEnabled(true);
            backgroundWebView.getSettings().setSaveFormData(false);
            backgroundWebView.getSettings().setSavePassword(false);
            backgroundWebView.getSettings().setGeolocationEnabled(true);
            backgroundWebView.loadUrl(url);

            backgroundWebView.setWebViewClient(new WebViewClient() {
                public void onPageCommitVisible(WebView view, String url) {
                }

                @Override
                public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                    super.doUpdateVisitedHistory(view, url, isReload);
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    String checkUrlStart = "onPageStarted - " + url;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    String checkUrlFinished = "onPageFinished - " + url;
                    //do a javascript
                    WebScripts scripts = new WebScripts();
                    // Runs again after every finished page in the background view, including
                    // redirects.
                    view.loadUrl(scripts.profileScript());
                }
            });

            backgroundWebView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    String message2 = "BackgroundOnJsAlert - " + message;
                    //4 Messages ready to be sending to onJsAlert.
                    String[] keyWordArray = {"ClientName:",
                            "ProfilePic:",
                            "CoverPic:",
                            "myProfile:"};

                    // Finds the index of the first keyword contained in the message. Lower indices
                    // win, so a message holding both "ClientName:" and "CoverPic:" is read as a
                    // name. When no keyword matches, j ends at 4, which has no case, so no field
                    // changes.
                    int j;
                    //find the first keyword the message contains
                    for (j = 0; j < 4 && !message.contains(keyWordArray[j]); j++) {
                    }
                    switch (j) {
                        case 1:
                            //set the User ProfileImage
                            Pattern patternUserImage = Pattern.compile(keyWordArray[1]);
                            // None of the keywords contain regex metacharacters, so this is a
                            // literal search. The value is everything after the first match,
                            // trimmed. For example, `ProfilePic: url("p.jpg")` becomes
                            // `url("p.jpg")`, then `("p.jpg")` once "url" is removed, then `p.jpg`
                            // once brackets and quotes are stripped.
                            Matcher matcherUserImage = patternUserImage.matcher(message);
                            if (matcherUserImage.find()) {
                                userImageUrl = "";
                                String profileSrc = message.substring(matcherUserImage.end());
                                userImageUrl = profileSrc.trim();
                                // The marker "NoExist" is kept exactly as received. It is not
                                // empty, so it still counts as a present picture both in the
                                // completeness check below and in saveUserToDb.
                                if (!userImageUrl.equals("NoExist")) {
                                    userImageUrl = userImageUrl.replaceAll("url", "");
                                    userImageUrl = userImageUrl.replaceAll("[()\"]", "");
                                }
                            } else {
                                userImageUrl = "";
                            }
                            break;
                        case 2:
                            //set the User CoverImage
                            Pattern patternCover = Pattern.compile(keyWordArray[2]);
                            // Same extraction as the profile picture, but here "NoExist" is
                            // matched with contains, and only the literal "url(" and ")" are
                            // removed. For example, `CoverPic: url("c.jpg")` becomes `c.jpg`.
                            Matcher matcherCover = patternCover.matcher(message);
                            if (matcherCover.find()) {
                                coverUrl = "";
                                String coverSrc = message.substring(matcherCover.end());
                                coverUrl = coverSrc.trim();
                                if (!coverUrl.contains("NoExist")) {
                                    coverUrl = coverUrl.replace("url(", "");
                                    coverUrl = coverUrl.replace(")", "");
                                    coverUrl = coverUrl.replaceAll("[\"]", "");
                                    // Only this exact host prefix is rewritten. Every other cover
                                    // host passes through unchanged.
                                    if (coverUrl.startsWith("https://scontent-fa3-1.xx.fbcdn.net")) {
                                        coverUrl = coverUrl.replaceAll("https://scontent-fa3-1.xx.fbcdn.net", "https://scontent-fra3-1.xx.fbcdn.net");
                                    }
                                }
                            } else {
                                coverUrl = "";
                            }
                            break;
                        case 3:
                            //set the User Permalink
                            Pattern patternProfileLink = Pattern.compile(keyWordArray[3]);
                            Matcher matcherProfileLink = patternProfileLink.matcher(message);
                            if (matcherProfileLink.find()) {
                                String linkSrc = message.substring(matcherProfileLink.end());
                                profileLink = linkSrc.trim();
                            } else {
                                profileLink = "";
                            }
                            // The script sends this marker when it gives up. The flow then ends
                            // with the failure message and the screen finishes without saving
                            // anything.
                            if (profileLink.contains("NotArrivedStopped")) {
                                //Can't Find our Profile after some tries so we need to stop it now.
                                showMessageThenFinish(getString(2131886150),
                                        2131820549,
                                        2131231029,
                                        false);
                            }
                            break;
                        case 0:
                            //set the User Name
                            Pattern patternClientName = Pattern.compile(keyWordArray[0]);
                            Matcher macherClientName = patternClientName.matcher(message);
                            if (macherClientName.find()) {
                                userName = "";
                                String nameSync = message.substring(macherClientName.end());
                                userName = nameSync.trim();
                            } else {
                                userName = "";
                            }
                            break;
                    }

                    // Runs after every alert, so once all three fields are non-empty, each later
                    // alert calls saveUserToDb again. The insertPending flag in that method keeps
                    // the insert to one attempt.
                    if (!userName.equals("") && !userImageUrl.equals("") && !coverUrl.equals("")) {
                        //completeTheDBProcess
                        saveUserToDb();
                    }
                    // The script's alert call only returns once the result is confirmed. Returning
                    // true means no dialog is shown.
                    result.confirm();
                    return true;
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    String errorMessage = "- BackgroundOnConsoleMessage -  : Error is: " + consoleMessage.message();
                    String errorLine = "- BackgroundOnConsoleMessage -  at line: " + consoleMessage.lineNumber();
                    String errorId = "- BackgroundOnConsoleMessage -  with sourceID: " + consoleMessage.sourceId();
                    return true;
                }
            });

        });

    }
    //endregion

    //region UI Feedback (Messages, Status, Overlay)
    private void hideRefreshAndAnimate() {
        refreshLayout.post(() -> {
            // firstLoad makes this run once per screen, so later pages leave the refresh and
            // reveal state alone. The progress bar is hidden and the reveal starts 300 ms after
            // the indicator stops.
            if (firstLoad) {
                firstLoad = false;
                refreshLayout.setRefreshing(false);
                refreshLayout.postDelayed(() -> {
                    if (mainWebView != null) {
                        progressBar.setVisibility(View.GONE);
                        animator.revealShow(refreshLayout, refreshLayout, 400, 2d, 2d);
                    }
                }, 300);
            }
        });
    }

    public void showLottieMessage(int rawJson, int iconRes, String text, boolean repeat) {
        animationLayout.setVisibility(View.VISIBLE);
        int pageStyle = uiHelper.getThemeIndex();
        String progressColor = (pageStyle == 1 || pageStyle == 2 || pageStyle == 5 || pageStyle == 6)
                ? accentColor : mainColor;
        messageText.setTextColor(Color.parseColor(oppositeColor));
        // The animation starts 300 ms after the call, and the text fades in 310 ms later, about
        // 610 ms in all. A non-repeating animation plays at double speed.
        lottieView.postDelayed(() -> {
            uiHelper.loadLottieAnimation(lottieView, true, "", rawJson, iconRes, repeat,
                    progressColor, true, false, Techniques.FadeIn, true,
                    (int) getResources().getDimension(2131165242), 0, 250);
            if (!repeat) {
                lottieView.setSpeed(2f);
            }
            messageText.postDelayed(() -> animator.showAndPlayTechnique(messageText, Techniques.FadeIn, 300), 310);
        }, 300);
        messageText.setText(text);
    }

    public void showStatus(String text) {
        loadingLayout.setVisibility(View.VISIBLE);
        statusText.setTextColor(Color.parseColor(oppositeColor));
        loadingLayout.setBackgroundColor(Color.parseColor(backgroundColor));
        int pageStyle = uiHelper.getThemeIndex();
        String progressColor = (pageStyle == 1 || pageStyle == 2 || pageStyle == 5 || pageStyle == 6)
                ? accentColor : mainColor;
        statusProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(progressColor), PorterDuff.Mode.SRC_IN);
        animator.showAndPlayTechnique(statusProgressBar, Techniques.FadeIn, 300);
        statusText.setText(text);
        animator.showAndPlayTechnique(statusText, Techniques.FadeIn, 300);
    }

    private void showLoadingState() {
        animator.playTechnique(refreshLayout, Techniques.FadeOut, 300);
        showStatus(getString(2131886324));
        overlayShown = true;
    }

    public void fadeOutWebView(boolean start) {
        // Starts the No Internet Activity once the fade-out ends.
        if (start) {
            refreshLayout.setRefreshing(false);
            YoYo.with(Techniques.FadeOut)
                    .delay(300)
                    .withListener(new Animator.AnimatorListener() {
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
                    })
                    .duration(150)
                    .playOn(mainWebView);
        } else {
            YoYo.with(Techniques.FadeOut)
                    .withListener(new Animator.AnimatorListener() {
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
                    })
                    .duration(150)
                    .playOn(mainWebView);
        }
    }
    //endregion

    //region Activity Launchers
    private void openNoInternetScreen() {
        launcher.launchActivity(NoInternetConnectionActivity.class,
                NoInternetConnectionActivity.isForeground,
                "", "",
                R.anim.activity_pop_enter, R.anim.activity_pop_exit);
    }

    /**
     * The timing is 500 ms until the status fades, 450 ms until the message appears, and 2000 ms
     * until the screen leaves, about 2.95 s in all. The callers in checkCookies add 1000 ms before
     * this.
     */
    private void showMessageThenFinish(String text, int rawJson, int iconRes, boolean repeat) {
        loadingLayout.postDelayed(() -> {
            animator.playTechniqueThenHide(loadingLayout, Techniques.FadeOut, 400, View.GONE);
            handler.postDelayed(() -> {
                showLottieMessage(rawJson, iconRes, text, repeat);
                handler.postDelayed(() -> {
                    // A "LoginActivity" launch replaces the whole task with ActivityHandler as its
                    // new root. Any other source simply returns to the previous screen.
                    if (launchSource.equals("LoginActivity")) {
                        Intent intent = new Intent(this, ActivityHandler.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_in_enter, R.anim.activity_in_exit);
                        finish();
                    } else {
                        finish();
                        overridePendingTransition(R.anim.activity_out_enter, R.anim.activity_out_exit);
                    }
                }, 2000);
            }, 450);
        }, 500);
    }
    //endregion

    //region Navigation
    private void navigateBack() {
        // From a "LoginActivity" launch, back goes to AutoLogin instead of finishing.
        if (launchSource.equals("LoginActivity")) {
            launcher.launchActivity(AutoLogin.class,
                    AutoLogin.isActive,
                    "", "",
                    R.anim.activity_close_enter, R.anim.activity_close_exit);
        } else {
            finish();
            overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history before it leaves the screen.
        if (mainWebView.canGoBack()) {
            mainWebView.goBack();
        } else {
            navigateBack();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            navigateBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the menu is empty.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code, so the chooser callback receives
        // the picked files.
        fileChooserLauncher.onActivityResult(requestCode, resultCode, data);
    }
    //endregion

    //region Accessors used by LoginReconnectObserver
    public static Handler getHandler(LoginActivity activity) {
        return activity.handler;
    }

    public static AdManager getAdManager(LoginActivity activity) {
        return activity.adManager;
    }

    public static WebViewCore getWebView(LoginActivity activity) {
        return activity.mainWebView;
    }

    public static ViewAnimator getAnimationHelper(LoginActivity activity) {
        return activity.animator;
    }

    public static SwipeRefreshLayout getSwipeRefresh(LoginActivity activity) {
        return activity.refreshLayout;
    }

    public static ContentLoadingProgressBar getProgressBar(LoginActivity activity) {
        return activity.progressBar;
    }

    /**
     * Set again before a reload, so that the reloaded page stops the refresh indicator and
     * reveals the page, as the first page did.
     */
    public static void setFirstLoad(LoginActivity activity, boolean firstLoad) {
        activity.firstLoad = firstLoad;
    }

    public static void setRetryCount(LoginActivity activity, int count) {
        activity.pageErrorCount = count;
    }
    //endregion

}
