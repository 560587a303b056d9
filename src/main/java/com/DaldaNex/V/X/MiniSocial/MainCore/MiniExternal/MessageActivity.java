package com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal;

import android.Manifest;
import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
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
import app.navigation.ActivityLauncher;
import app.navigation.UiHelper;
import app.reconnect.activity.MessageReconnectObserver;
import app.reveal.ViewAnimator;
import app.ui.options.dialog.OptionDialog;
import app.webscript.WebScripts;
import app.webscript.WebThemeInjector;
import app.webview.WebPageLoader;

import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Messages screen: the site's message pages (inbox, requests, search) in a styled WebView, opened
 * with the page URL in the "MessageActivity" extra from the main screen, the drawers, the chat
 * heads and message notifications. A conversation opens in MessageOneActivity; other pages of the
 * site open in FacebookUrlHandler, media in the option sheet, other links outside.
 */
public class MessageActivity extends BaseActivityLanguage implements OptionDialog.OptionListener, MediaDownloader.DismissListener {

    /**
     * True between onStart and onStop, so callers do not open a second one. The three names are
     * the ones the callers read.
     */
    public static boolean isForeground = false;
    public static boolean isActive = false;
    public static boolean launchFlag = false;

    public final Handler handler = new Handler();
    public boolean refreshPending = true;
    public int retryCount = 0;
    public boolean needsReload = false;
    public boolean fabHidden = false;
    public String comingUrl = "";
    public String currentUrl = "";
    public String buttonState = "";

    public UiHelper uiHelper;
    public ViewAnimator animationHelper;
    public AdManager contentHelper;
    public ActivityLauncher activityLauncher;
    public WebScripts webScripts;
    public WebThemeInjector themeInjector;
    public FileChooserLauncher fileChooser;
    public OptionDialog optionDialog;

    public Toolbar toolbar;
    public CoordinatorLayout coordinatorLayout;
    public WebViewCore webView;
    public SwipeRefreshLayout swipeRefresh;
    public ContentLoadingProgressBar progressBar;
    public FloatingActionButton fab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariables();
        initViews();
        applyTheme();
        loadInitialPage();
    }

    public final void initVariables() {
        uiHelper = new UiHelper(this);
        animationHelper = new ViewAnimator(this);
        contentHelper = new AdManager(this);
        activityLauncher = new ActivityLauncher(this);
        webScripts = new WebScripts();
        themeInjector = new WebThemeInjector(this);

        // The page comes in the "MessageActivity" extra, or as the intent's data
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("MessageActivity")) {
            comingUrl = intent.getStringExtra("MessageActivity");
        } else if (intent != null && intent.getData() != null) {
            comingUrl = String.valueOf(intent.getData());
        }
        if (comingUrl == null || comingUrl.equals("")) {
            comingUrl = "https://touch.facebook.com/messages/";
        }
        comingUrl = toTouchUrl(comingUrl);
    }

    public final void initViews() {
        setContentView(R.layout.mini_facebook_data_activity);
        toolbar = findViewById(R.id.mainToolbar);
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
     * Same colours as the link viewer: themes 1, 2, 5 and 6 use the accent colour for the button
     * and the progress ring.
     */
    public final void applyTheme() {
        uiHelper.setStatusAndNavigationBarColor(this, 0, Color.parseColor(MainActivity.secondaryColor), false, 0);
        toolbar.setBackgroundColor(Color.parseColor(MainActivity.mainColor));
        toolbar.setTitleTextColor(Color.parseColor(MainActivity.textColor));
        coordinatorLayout.setBackgroundColor(Color.parseColor(MainActivity.backgroundColor));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(uiHelper.createTintedDrawable(MainActivity.textColor));
        }

        int themeIndex = uiHelper.getThemeIndex();
        boolean useAccent = themeIndex == 1 || themeIndex == 2 || themeIndex == 5 || themeIndex == 6;
        String buttonColor = useAccent ? MainActivity.accentColor : MainActivity.mainColor;
        String iconColor = useAccent ? MainActivity.contrastTextColor : MainActivity.textColor;
        fab.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor(buttonColor)));
        fab.setImageResource(R.drawable.ic_round_keyboard_arrow_down_24);
        fab.setColorFilter(Color.parseColor(iconColor));
        fab.setVisibility(View.INVISIBLE);
        updateButtonState("HideButton");

        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(buttonColor), PorterDuff.Mode.SRC_IN);
        animationHelper.showAndPlayTechnique(progressBar, Techniques.FadeIn, 300);
    }

    public final void loadInitialPage() {
        webView.postDelayed(() -> webView.post(() -> {
            new WebPageLoader(this, webView, swipeRefresh, true).loadPage(comingUrl);
            setupWebView();
        }), 100);
    }

    /**
     * Conversations open in their own screen from here; MessageOneActivity keeps them.
     */
    public boolean opensThreadsElsewhere() {
        return true;
    }

    public final boolean isThreadUrl(String url) {
        return url.contains("/messages/read/") || url.contains("click_type=buddylist");
    }

    public final String toTouchUrl(String url) {
        if (url.startsWith("https://www.facebook.com/")) {
            return url.replaceFirst("https://www.facebook.com/", "https://touch.facebook.com/");
        } else if (url.startsWith("https://m.facebook.com/")) {
            return url.replaceFirst("https://m.facebook.com/", "https://touch.facebook.com/");
        }
        return url;
    }

    public final void setupWebView() {
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setOnRefreshListener(this::onRefreshRequested);
        fileChooser = new FileChooserLauncher(this);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The page scripts report as "Prefix: value"
                if (message.contains("FacebookSwipeScript:")) {
                    String command = valueOf(message, "FacebookSwipeScript:");
                    if (isThreadUrl(currentUrl)) {
                        if (command.contains("LoadOldMessages") || command.contains("ScrollingTop")) {
                            updateButtonState("ScrollToBottom");
                        } else if (command.contains("BottomArrived")) {
                            updateButtonState("HideButton");
                        }
                    }
                } else if (message.contains("MiniVideo:")) {
                    String videoUrl = valueOf(message, "MiniVideo:");
                    if (videoUrl.contains("http")) {
                        showOptionDialog("VideoDialog", videoUrl);
                    }
                }
                result.confirm();
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                String acceptType = "";
                if (params != null && params.getAcceptTypes() != null && params.getAcceptTypes().length > 0) {
                    acceptType = TextUtils.isEmpty(params.getAcceptTypes()[0]) ? "*/*" : params.getAcceptTypes()[0];
                }
                // Camera first, then storage; the page asks again once they are granted
                if (ContextCompat.checkSelfPermission(MessageActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    activityLauncher.launchActivity(PermissionController.class, PermissionController.isChatHeadBubbleAvailable, "CAMERA", "CAMERA", R.anim.activity_in_enter, R.anim.activity_in_exit);
                    return false;
                } else if (ContextCompat.checkSelfPermission(MessageActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    activityLauncher.launchActivity(PermissionController.class, PermissionController.isChatHeadBubbleAvailable, "READ_EXTERNAL_STORAGE", "READ_EXTERNAL_STORAGE", R.anim.activity_in_enter, R.anim.activity_in_exit);
                    return false;
                }
                fileChooser.openChooser(acceptType, callback, false);
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                view.setVisibility(View.VISIBLE);
                currentUrl = url;
                retryCount = 0;
                themeInjector.injectStyles(webView, false);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                currentUrl = url;
                themeInjector.injectStyles(webView, false);
                // Conversations get the swipe script, which reports scrolling for the button
                if (isThreadUrl(url)) {
                    webView.loadUrl(webScripts.swipeLoadScript());
                    webView.setSwipeRefreshEnableOrDisable(false);
                } else {
                    webView.setSwipeRefreshEnableOrDisable(true);
                    updateButtonState("HideButton");
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (retryCount >= 3) {
                    webView.loadUrl(webScripts.videoInlineScript());
                    stopRefreshAnimation();
                } else {
                    retryCount++;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (view.getTitle() != null && !view.getTitle().startsWith("https")) {
                    toolbar.setTitle(view.getTitle());
                }
                stopRefreshAnimation();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.setVisibility(View.INVISIBLE);
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return routeUrl(view, url);
            }
        });
    }

    /**
     * Message pages stay here, a conversation opens in MessageOneActivity (from the inbox), other
     * pages of the site in FacebookUrlHandler, media in the option sheet, the rest outside.
     */
    public final boolean routeUrl(WebView view, String url) {
        if (url.startsWith("https://touch.facebook.com/") || url.startsWith("https://m.facebook.com/")) {
            if (url.contains("cancel_") || (url.contains("&discard") && !url.contains("save?"))) {
                closeActivity();
            } else if (isThreadUrl(url) && opensThreadsElsewhere()) {
                activityLauncher.launchActivity(MessageOneActivity.class, MessageOneActivity.isForeground, "MessageActivity", url, R.anim.activity_in_enter, R.anim.activity_in_exit);
            } else if (url.contains("/messages")) {
                return false;
            } else {
                activityLauncher.launchActivity(FacebookUrlHandler.class, FacebookUrlHandler.started, "FacebookUrlHandler_URL", url, R.anim.activity_in_enter, R.anim.activity_in_exit);
            }
        } else if (url.startsWith("https://www.facebook.com/")) {
            view.loadUrl(toTouchUrl(url));
        } else if (url.contains("fbcdn.net")) {
            showOptionDialog("PhotoDialog", url);
        } else if (url.startsWith("intent://")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                startActivity(intent);
            } catch (URISyntaxException | ActivityNotFoundException e) {
                uiHelper.showStyledToast(getString(R.string.intent_open_failed));
            }
        } else if (url.startsWith("market:") || url.startsWith("tel:") || url.startsWith("https://play.google.com")) {
            try {
                startActivity(new Intent(url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                uiHelper.showStyledToast(getString(R.string.intent_open_failed));
            }
        } else if (url.endsWith(".gif")) {
            activityLauncher.launchActivity(MiniPhotoViewer.class, MiniPhotoViewer.isForeground, "GifPhoto", url, 0, 0);
        } else {
            uiHelper.openBrowserLink(url);
        }
        return true;
    }

    public final String valueOf(String message, String prefix) {
        Matcher matcher = Pattern.compile(prefix).matcher(message);
        return matcher.find() ? message.substring(matcher.end()).trim() : "";
    }

    public void updateButtonState(String state) {
        if (!buttonState.equals(state)) {
            buttonState = state;
            if (state.equals("ScrollToBottom")) {
                fabHidden = false;
                fab.setOnClickListener(v -> webView.loadUrl(webScripts.scrollToBottomScript()));
                fab.setVisibility(View.VISIBLE);
                fab.show();
            } else {
                fabHidden = true;
                fab.hide();
            }
        }
    }

    public final void stopRefreshAnimation() {
        swipeRefresh.post(() -> {
            if (refreshPending) {
                refreshPending = false;
                swipeRefresh.setRefreshing(false);
                swipeRefresh.postDelayed(() -> {
                    if (webView != null) {
                        progressBar.setVisibility(View.GONE);
                        animationHelper.revealShow(swipeRefresh, swipeRefresh, 400, 2.00, 2.00);
                    }
                }, 300);
            }
        });
    }

    public void showOptionDialog(String type, String url) {
        optionDialog = new OptionDialog(this, type, "null", url);
        optionDialog.showSheet(-1);
    }

    /**
     * A pull checks the connection first; the observer reloads or opens the no-connection screen.
     */
    public void onRefreshRequested() {
        handler.post(() -> uiHelper.checkInternetConnection().subscribe(new MessageReconnectObserver(this)));
    }

    public void hideWebViewAnimated(boolean loading) {
        if (loading) {
            swipeRefresh.setRefreshing(false);
        }
        YoYo.with(Techniques.FadeOut).delay(loading ? 300 : 0).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                activityLauncher.launchActivity(NoInternetConnectionActivity.class, NoInternetConnectionActivity.isForeground, "", "", R.anim.activity_pop_enter, R.anim.activity_pop_exit);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).duration(150).playOn(webView);
    }

    public final void closeActivity() {
        finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            closeActivity();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (fileChooser != null) {
            fileChooser.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null && needsReload) {
            needsReload = false;
            webView.reload();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setForeground(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        setForeground(false);
    }

    public void setForeground(boolean foreground) {
        isForeground = foreground;
        isActive = foreground;
        launchFlag = foreground;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (optionDialog != null && optionDialog.getAdView() != null) {
            optionDialog.getAdView().destroyNativeAd();
        }
    }

    @Override
    public void onOptionSelected(String dialogType, String preferenceKey, boolean isRedirectOrShare) {
    }

    @Override
    public void onDismissed(boolean isReloadingNeeded) {
    }

    /*
     * Accessors of the reconnect observers.
     */
    public static Handler getHandler(MessageActivity activity) {
        return activity.handler;
    }

    public static AdManager getContentHelper(MessageActivity activity) {
        return activity.contentHelper;
    }

    public static WebViewCore getWebView(MessageActivity activity) {
        return activity.webView;
    }

    public static ViewAnimator getAnimationHelper(MessageActivity activity) {
        return activity.animationHelper;
    }

    public static SwipeRefreshLayout getSwipeRefresh(MessageActivity activity) {
        return activity.swipeRefresh;
    }

    public static ContentLoadingProgressBar getProgressBar(MessageActivity activity) {
        return activity.progressBar;
    }

    public static void setRetryCount(MessageActivity activity, int count) {
        activity.retryCount = count;
    }
}
