/*
 * Builds a second, end-edge side drawer whose custom view holds a web view showing a buddy list
 * page, and sends taps in that page to native screens, other apps or the browser. The owning
 * activity constructs it, calls initDrawer, which builds the drawer and on a fresh start selects
 * the item with identifier 2, then calls scheduleInitialLoad, which loads the page after a delay
 * and installs the web clients. The shared fields loadCount and refreshPending let the page
 * callbacks, the pull-to-refresh path and stopRefreshing agree on when the spinner is hidden, once
 * per load cycle. createDrawerView must run before any loading, because it assigns the view fields
 * that every other method uses.
 */
package com.DaldaNex.V.X.MiniSocial.MainCore.MiniNavigationDrawer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.MessageActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.MessageOneActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.WebViewHelpers.WebViewCore;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.Personalization.ImageHelper.MiniPhotoViewer;
import com.daimajia.androidanimations.library.Techniques;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;

import app.ads.AdManager;
import app.navigation.ActivityLauncher;
import app.navigation.UiHelper;
import app.reveal.ViewAnimator;
import app.webscript.WebThemeInjector;
import app.webscript.WebScripts;
import app.webview.WebPageLoader;

import java.net.URISyntaxException;

public class ChatNavigationViewPart {

    /**
     * firstStart makes scheduleInitialLoad post a load only once. refreshPending starts true so
     * that the first finished page, or the resource threshold, hides the spinner exactly once.
     */
    public boolean firstStart = true, refreshPending = true;
    /**
     * These view fields stay null until createDrawerView inflates the layout, so loading and
     * refresh methods must not run before it.
     */
    public View topBar, bottomBar;
    public WebViewCore webView;
    public ContentLoadingProgressBar progressBar;
    public SwipeRefreshLayout swipeRefresh;

    public final Drawer navigationHost;
    public final UiHelper layoutHelper;
    public final MainActivity activity;
    public final Handler handler;
    public final AdManager counterHelper;
    public final WebThemeInjector webHelper;
    public final ViewAnimator animationHelper;
    public final ActivityLauncher activityLauncher;
    public final WebScripts urlProvider;
    /**
     * Counts resource loads since the last page start or reload. From the fourth resource on,
     * onLoadResource injects its scripts on every further resource.
     */
    public int loadCount;
    /**
     * Assigned only by setupDrawer; getDrawer returns null before that.
     */
    public Drawer drawer;

    public ChatNavigationViewPart(MainActivity activity, Drawer navDrawerHost) {
        this.activity = activity;
        this.navigationHost = navDrawerHost;
        this.activityLauncher = new ActivityLauncher(activity);
        this.layoutHelper = new UiHelper(activity);
        // The no-argument Handler binds to the calling thread's looper, so this object must be
        // built on the main thread for the delayed load to touch views.
        this.handler = new Handler();
        this.animationHelper = new ViewAnimator(activity);
        this.urlProvider = new WebScripts();
        this.counterHelper = new AdManager(activity);
        this.webHelper = new WebThemeInjector(activity);
    }

    // ---------------- lifecycle ----------------

    public void scheduleInitialLoad() {
        String message = "CallFirstStart - " + firstStart;
        // A second call finds the flag cleared and does nothing. The first call loads the page 500
        // ms later.
        if (firstStart) {
            firstStart = false;
            handler.postDelayed(this::loadBuddyList, 500);
        }
    }

    public void initDrawer(Toolbar toolbar, Bundle savedInstanceState) {
        setupDrawer(toolbar, savedInstanceState);
        // On a restore the builder's saved instance brings back the old selection. Only a fresh
        // start forces identifier 2, and passing false selects it without firing its click
        // handler.
        if (savedInstanceState == null) {
            drawer.setSelection(2L, false);
        }
    }

    // ---------------- drawer setup ----------------

    public final void setupDrawer(Toolbar toolbar, Bundle savedInstanceState) {
        DrawerBuilder builder = new DrawerBuilder();
        builder.withActivity(activity);
        builder.withHasStableIds(true);
        builder.withToolbar(toolbar);
        builder.withStickyFooterShadow(false);
        builder.withDelayOnDrawerClose(300);
        // The whole drawer body is the inflated web view layout, so createDrawerView runs here and
        // fills the view fields as a side effect.
        builder.withCustomView(createDrawerView());
        builder.withSliderBackgroundColor(Color.parseColor(MainActivity.backgroundColor));
        builder.withStickyHeaderShadow(false);
        builder.withActionBarDrawerToggle(true);
        builder.withActionBarDrawerToggleAnimated(true);
        builder.withSavedInstance(savedInstanceState);
        builder.withShowDrawerOnFirstLaunch(false);
        builder.withDrawerGravity(Gravity.END);

        // append attaches this drawer to the existing navigationHost as a second drawer, so it
        // opens from the trailing edge beside the main one.
        Drawer buildResult = builder.append(navigationHost);
        drawer = buildResult;
    }

    public final View createDrawerView() {
        // No parent is passed because the drawer builder attaches the view itself; root layout
        // params are therefore not applied at inflation.
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(activity).inflate(R.layout.mini_navigation_layout, null, false);

        bottomBar = view.findViewById(R.id.mini_bottom_bar);
        swipeRefresh = view.findViewById(R.id.mini_refresh_layout);
        progressBar = view.findViewById(R.id.mini_progress_bar);
        topBar = view.findViewById(R.id.mini_top_bar);
        webView = view.findViewById(R.id.mini_web_view);

        webView.setSwipeRefreshEnableOrDisable(false);

        applyStyling();
        return view;
    }

    public final void applyStyling() {
        // The content is pushed down by the status bar height, and topBar is given that same
        // height in the main color, so it sits behind the status bar.
        layoutHelper.setViewPadding(swipeRefresh, 0, layoutHelper.getStatusBarHeight(), 0, 0);
        layoutHelper.setViewSize(topBar, false, -1, layoutHelper.getStatusBarHeight(), Gravity.TOP);
        topBar.setBackgroundColor(Color.parseColor(MainActivity.mainColor));
        bottomBar.setBackgroundColor(Color.parseColor(MainActivity.backgroundColor));

        String progressTint = MainActivity.mainColor;
        // Theme indices 1, 2, 5 and 6 tint the spinner with the accent color; any other index,
        // such as 3, keeps the main color.
        switch (layoutHelper.getThemeIndex()) {
            case 1:
            case 2:
            case 5:
            case 6:
                progressTint = MainActivity.accentColor;
                break;
            default:
                break;
        }
        //noinspection ConstantConditions
        progressBar.getIndeterminateDrawable().setColorFilter(
                Color.parseColor(progressTint), PorterDuff.Mode.SRC_IN);

        animationHelper.showAndPlayTechnique(progressBar, Techniques.FadeIn, 300);
    }

    // ---------------- loading ----------------

    public final void loadBuddyList() {
        // Waits 100 ms and then posts again onto the web view's own queue, so the page load and
        // the client setup run together in one UI-thread step.
        webView.postDelayed(() -> webView.post(() -> {
            WebPageLoader helper = new WebPageLoader(activity, webView, swipeRefresh, true);
            helper.loadPage("https://touch.facebook.com/buddylist.php");
            setupWebView();
        }), 100);
    }

    public final void setupWebView() {
        // Shows the refresh indicator straight away while the first page loads; stopRefreshing
        // clears it.
        swipeRefresh.setRefreshing(true);

        swipeRefresh.setOnRefreshListener(this::onRefresh);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                String msg = "- onConsoleMessage -  : Error is: " + cmsg.message() + "\n"
                        + "- onConsoleMessage -  at line: " + cmsg.lineNumber() + "\n"
                        + "- onConsoleMessage -  with sourceID: " + cmsg.sourceId();

                // Returning true marks each console message as handled, so nothing is passed on to
                // the default handler.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts are confirmed at once, so no dialog appears and the page script carries
                // on.
                result.confirm();
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                String message = "doUpdateVisitedHistory - " + url;
                // Styles are injected again on each history update, which also covers in-page
                // navigation that does not start a new page.
                applyWebState();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // For example, the first three resources only raise loadCount from 0 to 3. The
                // fourth and every later one inject the scripts and call stopRefreshing, which
                // does its work only while refreshPending is set.
                if (loadCount >= 3) {
                    webView.loadUrl(urlProvider.videoInlineScript());
                    webView.loadUrl(urlProvider.prepareMessageLinksScript());

                    // The upload script is injected only on API level 19.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        webView.loadUrl(urlProvider.kitKatUploadScript());
                    }

                    stopRefreshing();
                } else {
                    loadCount++;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String message = "onPageFinished - " + url;
                // History is cleared once the page has a real title, one not starting with
                // "https", so back navigation cannot return to earlier pages in this view.
                if (view.getTitle() != null && !view.getTitle().startsWith("https")) {
                    webView.clearHistory();
                }
                stopRefreshing();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                String message = "onPageStarted - " + url;
                // Resets the counter so that script injection waits for three resources of the new
                // page.
                loadCount = 0;
                view.setVisibility(View.VISIBLE);
                applyWebState();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The view is hidden on a load error; onPageStarted makes it visible again on the
                // next load.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String message = "shouldOverrideUrlLoading - " + url;
                // Every branch ends by returning true, so the web view never follows a link on its
                // own; only the explicit loadUrl calls below navigate inside it.
                if (url.startsWith("https://touch.facebook.com/") ||
                        url.startsWith("https://m.facebook.com/")) {
                    String openMessage = "Open New Activity - " + url;
                    // Message-read and buddy-list click links open MessageOneActivity, and other
                    // pages on these hosts open MessageActivity. Both use the same key and the
                    // same slide-in animation.
                    if (url.contains("/messages/read/") || url.contains("click_type=buddylist")) {
                        activityLauncher.launchActivity(MessageOneActivity.class,
                                MessageOneActivity.isForeground, "MessageActivity", url, R.anim.slide_right_to_origin, R.anim.no_anim);
                    } else {
                        activityLauncher.launchActivity(MessageActivity.class,
                                MessageActivity.isForeground, "MessageActivity", url, R.anim.slide_right_to_origin, R.anim.no_anim);
                    }
                } else if (url.startsWith("https://www.facebook.com/")) {
                    // Keeps the path and swaps the www host for the touch host, then loads the
                    // result in this view.
                    view.loadUrl(url.replaceAll("https://www.facebook.com/", "https://touch.facebook.com/"));
                } else if (url.contains("fbcdn.net")) {
                    // Links to image CDN addresses open the activity's photo dialog, with the
                    // literal string "null" as its second argument.
                    activity.showDialog("PhotoDialog", "null", url);
                } else if (url.contains("https://play.google.com")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                } else if (url.startsWith("intent://")) {
                    try {
                        // The component and selector are cleared and the browsable category is
                        // added, so only activities that accept browsable links can handle it. A
                        // parse failure or a missing handler shows the error snackbar instead.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            view.getContext().startActivity(intent);
                        }
                    } catch (URISyntaxException | ActivityNotFoundException e) {
                        layoutHelper.showSnackbarMessage(activity.getString(R.string.we_reached_error));
                    }
                } else {
                    String scheme = Uri.parse(url).getScheme();
                    assert scheme != null;
                    switch (scheme) {
                        case "market":
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                Activity host = (Activity) view.getContext();
                                host.startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                Uri uri = Uri.parse(url);
                                view.loadUrl("http://play.google.com/store/apps/"
                                        + uri.getHost() + "?" + uri.getQuery());
                            }
                            break;
                        default:
                            // tel: links open the dialer with the number filled in, without
                            // placing a call. Links ending in .gif open the photo viewer, and
                            // anything else goes to the external browser.
                            if (url.startsWith("tel:")) {
                                Intent i = new Intent(Intent.ACTION_DIAL);
                                i.setData(Uri.parse(url));
                                activity.startActivity(i);
                            } else if (url.endsWith(".gif")) {
                                activityLauncher.launchActivity(MiniPhotoViewer.class, MiniPhotoViewer.isForeground,
                                        "GifPhoto", url, 0, 0);
                            } else {
                                layoutHelper.openBrowserLink(url);
                            }
                            break;
                    }
                }
                return true;
            }
        });
    }

    // ---------------- refresh ----------------

    public void onRefresh() {
        counterHelper.callAdMobAtSpecificNumber(0);
        if (webView != null) {
            // The layout hides with a reveal animation, the spinner shows 150 ms later, and the
            // page reloads after another 150 ms. Resetting refreshPending and loadCount lets the
            // new page's callbacks hide the spinner once more.
            animationHelper.revealHide(swipeRefresh, swipeRefresh, 300, 2.0, 2.0);
            progressBar.postDelayed(() -> {
                swipeRefresh.setRefreshing(true);
                progressBar.setVisibility(View.VISIBLE);
                webView.postDelayed(() -> {
                    if (webView != null) {
                        webView.reload();
                        refreshPending = true;
                        loadCount = 0;
                    }
                }, 150);
            }, 150);
        }
    }

    public final void stopRefreshing() {
        // The spinner is hidden only if refreshPending is still set, so repeated calls from
        // onPageFinished and later resources do nothing until the next refresh. After 300 ms the
        // progress bar is hidden and the layout is revealed again.
        swipeRefresh.post(() -> {
            if (refreshPending) {
                refreshPending = false;
                swipeRefresh.setRefreshing(false);
                swipeRefresh.postDelayed(() -> {
                    if (webView != null) {
                        progressBar.setVisibility(View.GONE);
                        animationHelper.revealShow(swipeRefresh, swipeRefresh, 400, 2.0, 2.0);
                    }
                }, 300);
            }
        });
    }

    // ---------------- web state ----------------

    public final void applyWebState() {
        webHelper.injectStyles(webView, false);
    }

    // ---------------- getters ----------------

    public Drawer getDrawer() {
        // Returns null if called before setupDrawer.
        return drawer;
    }
}
