/*
 * Hosts one tab of a pager as a WebView that shows one section of the site, chosen by the section
 * number passed to newInstance. onCreateView finds the views, and the first onResume of each view
 * schedules showLoadingIndicator and initWebView once. initWebView picks the start page, sets
 * cookies and installs the clients. Those clients reroute links, inject page scripts, turn keyed
 * alerts from those scripts into fields and dialogs on MainActivity, and hand file picking and
 * location prompts to the activity. The canRefresh flag lets revealWebView run only once per load,
 * and the reconnect observers reach private state through the static accessors.
 */
package com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.FacebookUrlHandler;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.MessageActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.MessageOneActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MultiViewPager.OnlyVerticalSwipeRefreshLayout;
import com.DaldaNex.V.X.MiniSocial.MainCore.MultiViewPager.WebViewForViewPager;
import com.DaldaNex.V.X.MiniSocial.Utility.Personalization.ImageHelper.MiniPhotoViewer;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.InternetProblem.NoInternetConnectionActivity;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.Permissions.PermissionController;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.reconnect.fragment.FragmentReconnectObserver;
import app.reconnect.fragment.FragmentUrlReloadObserver;
import app.reveal.ViewAnimator;
import app.navigation.ActivityLauncher;
import app.navigation.AppPreferences;
import app.navigation.WebCookieManager;
import app.navigation.UiHelper;
import app.firstsetup.dialog.FirstSetupPresenter;
import app.webscript.WebThemeInjector;
import app.webscript.WebScripts;
import app.webview.WebPageLoader;

import io.reactivex.observers.DisposableObserver;

import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance per pager tab. Each keeps its own WebView, URL state and flags, and shares the
 * hosting MainActivity with the other tabs.
 */
public class MainActivityFragment extends Fragment {
    /**
     * Gates revealWebView so that only its first call per load does anything. onPageStarted
     * re-arms it for a composer page, and setCanRefreshFlag re-arms it for the reconnect
     * observers.
     */
    private boolean canRefresh = true;
    // Set after a connect error has been retried once, cleared when the user refreshes
    private boolean errorReloaded = false;
    // loadRetryCount counts loaded resources before the page scripts get injected
    private int sectionNumber, loadRetryCount = 0;
    /**
     * Last URL reported by any client callback. It stays empty until the first page starts, and
     * loadSectionUrl and handleBackPress read it.
     */
    private String currentUrl = "";
    /**
     * Text that follows the upload key in an alert from the page scripts.
     */
    private String kitKatUpload = "";


    /**
     * These views are found in onCreateView, so they stay null until then.
     */
    private WebViewForViewPager webView;
    private Handler handler;
    private ViewAnimator animationHelper;
    private OnlyVerticalSwipeRefreshLayout swipeRefresh;
    private ContentLoadingProgressBar progressBar;

    private WebThemeInjector pageHelper;
    private AppPreferences preferences;
    private ActivityLauncher navigator;
    private WebScripts urlProvider;
    private UiHelper sessionManager;

    private MainActivity mainActivity;
    private View rootView;
    /**
     * True until initializeOnce schedules setup for the current view. onDestroyView sets it again,
     * so a recreated view gets a fresh initWebView.
     */
    private boolean NeedToBeLoaded = true;
    /**
     * Landing URL of this section. handleBackPress stops going back once the current URL is a
     * prefix of it.
     */
    private String startUrl = "";
    /**
     * Blocks a second scroll-to-top animation while one is running. The animation's end listener
     * sets it back to true.
     */
    private boolean scrollUp = true;
    /**
     * scrollSide is the scroll-to-top duration in ms. It goes from 800 to 1000 the first time the
     * page scrolls past 5500 px and is never lowered. savedScrollPos is the offset when that
     * animation started.
     */
    private int scrollSide = 800, savedScrollPos = 0;

    /**
     * Stores the section number in the arguments Bundle so that it survives fragment recreation.
     * initHelpers reads it back, so other construction paths would leave getArguments null.
     */
    public static MainActivityFragment newInstance(int sectionNumber) {
        Bundle args;
        MainActivityFragment fragment;

        args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment = new MainActivityFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private boolean canRefresh() {
        return canRefresh;
    }

    /**
     * Runs at the start of onCreateView and needs mainActivity already set by setMainActivity or
     * onAttach, because every helper is built from it.
     */
    private void initHelpers() {
        sectionNumber = getArguments().getInt("section_number");
        preferences = new AppPreferences(mainActivity);

        animationHelper = new ViewAnimator(mainActivity);
        // A no-argument Handler binds to the looper of the thread that creates it. Since
        // onCreateView runs on the main thread, later handler.post calls run there too.
        handler = new Handler();
        pageHelper = new WebThemeInjector(mainActivity);
        navigator = new ActivityLauncher(mainActivity);
        urlProvider = new WebScripts();
        sessionManager = new UiHelper(mainActivity);
    }

    /**
     * Runs once per view, from the delayed task in initializeOnce. It sets the start URL and
     * cookies, starts the first load, and then installs the page, chrome and scroll listeners on
     * the same WebView.
     */
    private void initWebView() {

        final WebCookieManager cookieManager;
        cookieManager = new WebCookieManager(mainActivity, webView, preferences);

        webView.setFragment(this);

        // Sections 1 to 5 each map to one start page, and any other number leaves startUrl empty.
        // Section 1 picks its feed ordering from the TopFeedKey preference, comparing against the
        // string "true", not a boolean.
        switch (sectionNumber) {
            case 1:
                if (preferences.getString("TopFeedKey").equals("true")) {
                    startUrl = "https://touch.facebook.com/home.php?sk=h_nor";
                } else {
                    startUrl = "https://touch.facebook.com/home.php?sk=h_chr";
                }
                break;
            case 2:
                startUrl = "https://touch.facebook.com/friends/center/requests/";
                break;
            case 3:
                startUrl = "https://touch.facebook.com/watch/";
                break;
            case 4:
                startUrl = "https://touch.facebook.com/notifications.php";
                break;
            case 5:
                startUrl = "https://touch.facebook.com/bookmarks";
                break;
        }

        // Existing cookies are cleared first, so with a stored C_User only the user cookies
        // remain. With an empty C_User the cleared state is only flushed.
        cookieManager.clearCookies();

        String message = "C_User - " + preferences.getString("C_User");
        if (!preferences.getString("C_User").equals("")) {
            cookieManager.setUserCookies();
        } else {
            cookieManager.flushCookies();
        }

        // Long presses on the WebView open the activity's context menu.
        registerForContextMenu(webView);

        // Without a stored user the tab loads the chronological feed page whatever the section is,
        // although startUrl still holds the section's page.
        if (!preferences.getString("C_User").equals("")) {
            new WebPageLoader(mainActivity, webView, swipeRefresh, true).loadPage(startUrl);
        } else {
            new WebPageLoader(mainActivity, webView, swipeRefresh, true).loadPage("https://touch.facebook.com/home.php?sk=h_chr");
        }

        // The spinner stays on until revealWebView turns it off. A pull to refresh runs
        // checkConnection rather than a plain reload.
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setOnRefreshListener(this::checkConnection);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);

                String returnUrl = "doUpdateVisitedHistory Fragment - " + sectionNumber + " - " + "Url - " + url;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    currentUrl = url;
                } else if (view != null) {
                    if (view.getUrl() != null) {
                        currentUrl = view.getUrl();
                    }
                }

                resetPageHelper();

                loadSectionUrl();

            }

            @Override
            public void onLoadResource(WebView view, String url) {

                if (loadRetryCount >= 3) {

                    webView.loadUrl(urlProvider.videoInlineScript());

                    // The upload script goes only to API 19 exactly, not to later versions.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        webView.loadUrl(urlProvider.kitKatUploadScript());
                    }

                    // Sections 4 and 5 get the message-link script, and their link clicks go
                    // through routeUrl in shouldOverrideUrlLoading.
                    if (sectionNumber == 5 || sectionNumber == 4) {
                        webView.loadUrl(urlProvider.prepareMessageLinksScript());
                    }

                    // Repeated calls here are harmless, because revealWebView does work only while
                    // canRefresh is true.
                    revealWebView();

                } else {
                    loadRetryCount = loadRetryCount + 1;
                }

            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                String returnUrl = "onPageCommitVisible Fragment - " + sectionNumber + " - " + "Url - " + url;
                currentUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String returnUrl = "onPageFinished Fragment - " + sectionNumber;
                currentUrl = url;
                revealWebView();

                if (url.equals("https://touch.facebook.com/") || url.equals("https://m.facebook.com/")) {
                    webView.clearHistory();
                }

                loadSectionUrl();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (url.equals("https://touch.facebook.com/") || url.equals("https://m.facebook.com/")) {
                    webView.clearHistory();
                }

                mainActivity.backgroundReady = false;
                currentUrl = url;
                loadRetryCount = 0;

                if (url.startsWith("https://touch.facebook.com/composer/mbasic/?mnt_query&prompt_id")) {
                    animationHelper.playTechniqueThenHide(webView, Techniques.FadeOut, 300, View.GONE);
                    swipeRefresh.setRefreshing(true);
                    setCanRefresh(true);
                }

                resetPageHelper();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Marks the activity background not ready, as onPageStarted does.
                mainActivity.backgroundReady = false;
                // Error code -6 retries once with a reload. Any other error, or a repeated -6,
                // fades out to the no-connection screen.
                if (errorCode == -6 && !errorReloaded) {
                    errorReloaded = true;
                    webView.reload();
                } else {
                    // Fades out right away, with no delay and no spinner change, and then opens
                    // the no-connection screen.
                    fadeOutWebView(false);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String returnUrl = "shouldOverrideUrlLoading Fragment - " + sectionNumber + " - " + "Url - " + url;

                if (url.startsWith("https://touch.facebook.com/") || url.startsWith("https://m.facebook.com/")) {

                    // Logout links are never loaded. They remove the stored account instead.
                    if (url.startsWith("https://touch.facebook.com/logout.php?") || url.startsWith("https://m.facebook.com/logout.php?")) {
                        sessionManager.removeAccount();
                        return true;
                    } else if (sectionNumber == 5 || sectionNumber == 4) {
                        routeUrl(url);
                        return true;
                    } else {

                        if (url.contains("/messages/read/") || url.contains("click_type=buddylist")) {
                            // Message links open in the single-message activity, and this tab then
                            // steps its own history back one entry.
                            navigator.launchActivity(MessageOneActivity.class, MessageOneActivity.isForeground, "MessageActivity", url, R.anim.slide_in_right, R.anim.slide_out_left);
                            getWebView().goBack();
                            return true;
                        }

                        if (url.contains(".facebook.com/account_review/")) {
                            navigator.launchActivity(FacebookUrlHandler.class, FacebookUrlHandler.started, "FacebookUrlHandler_URL_Without_Style", url, R.anim.slide_in_right, R.anim.slide_out_left);
                            getWebView().goBack();
                            return true;
                        }

                        return false;
                    }

                } else if (url.startsWith("https://www.facebook.com/")) {
                    // A link on the www host is loaded again in this view with the touch host in
                    // its place, and the final return true cancels the original.
                    view.loadUrl(url.replaceAll("https://www.facebook.com/", "https://touch.facebook.com/"));
                } else if (url.contains("fbcdn.net")) {
                    // Links on the image content host open in the activity's photo dialog instead
                    // of in the page.
                    mainActivity.showDialog("PhotoDialog", "null", url);
                } else if (url.contains("https://play.google.com")) {
                    // Store links go to an external ACTION_VIEW intent, and the WebView stops
                    // loading.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    view.stopLoading();
                } else if (url.startsWith("intent://")) {
                    try {
                        // The parsed intent is limited to the BROWSABLE category, and its
                        // component and selector are cleared, so it resolves by action, data and
                        // category only. A parse error or a missing handler shows a toast from a
                        // string resource.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            view.getContext().startActivity(intent);
                        }
                    } catch (URISyntaxException | ActivityNotFoundException ignored) {
                        sessionManager.showStyledToast(getString(2131886150));
                    }
                } else {
                    switch (Uri.parse(url).getScheme()) {
                        case "market":
                            // Tries a market intent first. If no app handles it, the host and
                            // query are rebuilt into a store web path, so a details?id=x market
                            // link loads the store's apps/details?id=x page in the view.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                Context context = view.getContext();
                                ((Activity) context).startActivity(intent);
                            } catch (ActivityNotFoundException ignored) {

                                Uri myAppUri = Uri.parse(url);

                                view.loadUrl("http://play.google.com/store/apps/" + myAppUri.getHost() + "?" + myAppUri.getQuery());
                            }
                            break;
                        default:

                            // tel: links open the dialer, .gif links open the photo viewer with no
                            // transition animations (0, 0), and any other scheme goes to the
                            // external browser through sessionManager.
                            if (url.startsWith("tel:")) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } else if (url.endsWith(".gif")) {
                                navigator.launchActivity(MiniPhotoViewer.class, MiniPhotoViewer.isForeground, "GifPhoto", url, 0, 0);
                            } else {
                                sessionManager.openBrowserLink(url);
                            }
                            break;
                    }
                }
                // Every branch outside the site hosts ends here, so the WebView never loads those
                // URLs itself.
                return true;
            }

        });

        // Handles console output, location prompts, alerts from the page scripts and file picking
        // for this tab.
        webView.setWebChromeClient(new WebChromeClient() {

            // Forwards the single-Uri callback used by the legacy chooser methods to the
            // activity's result handler.
            private void chooseFile(ValueCallback<Uri> filePathCallbackLegacy, String acceptType) {
                mainActivity.getResultHandler().openLegacyChooser(filePathCallbackLegacy, acceptType, false);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String message = "- onConsoleMessage -  : Error is: " + consoleMessage.message();
                int line = consoleMessage.lineNumber();
                String message2 = "- onConsoleMessage -  at line: " + line;
                String sourceID = consoleMessage.sourceId();
                String message3 = "- onConsoleMessage -  with sourceID: " + sourceID;
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                if (!isSiteOrigin(origin)) {
                    callback.invoke(origin, false, false);
                    return;
                }
                if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    navigator.launchActivity(PermissionController.class, PermissionController.isChatHeadBubbleAvailable, "ACCESS_FINE_LOCATION", "ACCESS_FINE_LOCATION", R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    sessionManager.checkGpsEnabled();
                }
                callback.invoke(origin, true, false);
            }

            // Page scripts report their results through alerts prefixed with one of these keys
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                // Each key starts one kind of report. A message is matched to the first key in
                // this order whose text appears anywhere in it.
                String[] keys = new String[8];
                keys[0] = "FanPageAndProfile:";
                keys[1] = "FacebookSinglePhoto:";
                keys[2] = "FacebookAlbumPhoto:";
                keys[3] = "FacebookSingleAndAlbum:";
                keys[4] = "MiniVideo:";
                keys[5] = "FacebookStorySrc:";
                keys[6] = "PageExist:";
                keys[7] = "KitKatUpload:";

                // If no key matches, position ends at 8 and the switch falls to default, where
                // only the confirm below runs.
                int position = 0;
                while (position < keys.length) {
                    if (message.contains(keys[position])) {
                        break;
                    }
                    position++;
                }
                switch (position) {
                    case 0:
                        String regex;
                        Pattern pattern;
                        Matcher matcher;
                        // The key is compiled as a regular expression. None of the keys has
                        // special characters, so find() stops at the same place contains() found,
                        // and the trimmed text after it is the report.
                        regex = keys[0];
                        pattern = Pattern.compile(regex);
                        matcher = pattern.matcher(message);
                        if (matcher.find()) {
                            mainActivity.previousMessage = message.substring(matcher.end()).trim();
                        } else {
                            mainActivity.previousMessage = "";
                        }

                        if (!mainActivity.previousMessage.equals("")) {
                            // Removes every "url", parenthesis and double quote. For example, a
                            // report of url("X") becomes X, and it becomes photoUrl with a
                            // FanPageAndProfile button only when X contains http.
                            mainActivity.previousMessage = mainActivity.previousMessage.replaceAll("url", "");
                            mainActivity.previousMessage = mainActivity.previousMessage.replaceAll("[()\"]", "");
                            mainActivity.previousMessage = mainActivity.previousMessage.replaceAll("\"", "");
                            if (mainActivity.previousMessage.contains("http")) {
                                mainActivity.photoUrl = mainActivity.previousMessage;
                                mainActivity.setFabAction("FanPageAndProfile");
                            }
                        }
                        String message2 = "FanPageAndProfile Fragment - " + sectionNumber + " FanPageAndProfile - " + mainActivity.previousMessage;
                        break;
                    case 1:
                        String regex2;
                        Pattern pattern2;
                        Matcher matcher2;
                        regex2 = keys[1];
                        pattern2 = Pattern.compile(regex2);
                        matcher2 = pattern2.matcher(message);
                        if (matcher2.find()) {
                            mainActivity.previousNotification = message.substring(matcher2.end()).trim();
                        } else {
                            mainActivity.previousNotification = "";
                        }

                        // Same stripping as case 0. A result with http becomes lastPhotoUrl and
                        // sets the single-photo button action.
                        if (!mainActivity.previousNotification.equals("")) {
                            mainActivity.previousNotification = mainActivity.previousNotification.replaceAll("url", "");
                            mainActivity.previousNotification = mainActivity.previousNotification.replaceAll("[()\"]", "");
                            mainActivity.previousNotification = mainActivity.previousNotification.replaceAll("\"", "");
                            if (mainActivity.previousNotification.contains("http")) {
                                mainActivity.lastPhotoUrl = mainActivity.previousNotification;
                                mainActivity.setFabAction("FacebookSinglePhoto");
                            }
                        }
                        String message3 = "FacebookSinglePhoto Fragment - " + sectionNumber + " FacebookSinglePhoto - " + mainActivity.previousNotification;
                        break;
                    case 2:
                        String regex3;
                        Pattern pattern3;
                        Matcher matcher3;
                        regex3 = keys[2];
                        pattern3 = Pattern.compile(regex3);
                        matcher3 = pattern3.matcher(message);
                        if (matcher3.find()) {
                            mainActivity.previousUrl = message.substring(matcher3.end()).trim();
                        } else {
                            mainActivity.previousUrl = "";
                        }

                        // This report is not stripped. An address with http opens the photo dialog
                        // directly, and the isAlbumInfectAllPhotos marker only switches the button
                        // to the album action.
                        if (!mainActivity.previousUrl.equals("")) {
                            if (mainActivity.previousUrl.contains("http")) {
                                mainActivity.showDialog("PhotoDialog", "null", mainActivity.previousUrl);
                            } else if (mainActivity.previousUrl.startsWith("isAlbumInfectAllPhotos")) {
                                mainActivity.setFabAction("FacebookAlbumPhoto");
                            }
                        }

                        String message4 = "FacebookAlbumPhoto Fragment - " + sectionNumber + " FacebookAlbumPhoto - " + mainActivity.previousUrl;
                        break;
                    case 3:
                        String regex4;
                        Pattern pattern4;
                        Matcher matcher4;
                        regex4 = keys[3];
                        pattern4 = Pattern.compile(regex4);
                        matcher4 = pattern4.matcher(message);
                        if (matcher4.find()) {
                            // The text is only stored on the activity, with no dialog and no
                            // button change.
                            mainActivity.previousPhotoUrl = message.substring(matcher4.end()).trim();
                        } else {
                            mainActivity.previousPhotoUrl = "";
                        }

                        String message5 = "FacebookSingleAndAlbum Fragment - " + sectionNumber + " FacebookSingleAndAlbum - " + mainActivity.previousPhotoUrl;
                        break;
                    case 4:
                        String regex5;
                        Pattern pattern5;
                        Matcher matcher5;
                        regex5 = keys[4];
                        pattern5 = Pattern.compile(regex5);
                        matcher5 = pattern5.matcher(message);
                        if (matcher5.find()) {
                            // The fallback here is "Empty", not an empty string. Only a value that
                            // contains http becomes lastVideoUrl and opens the video dialog.
                            mainActivity.previousImageUrl = message.substring(matcher5.end()).trim();
                        } else {
                            mainActivity.previousImageUrl = "Empty";
                        }

                        if (!mainActivity.previousImageUrl.equals("")) {
                            if (mainActivity.previousImageUrl.contains("http")) {
                                mainActivity.lastVideoUrl = mainActivity.previousImageUrl;
                                mainActivity.showDialog("VideoDialog", "null", mainActivity.lastVideoUrl);
                            }
                        }

                        String message6 = "FacebookMiniVideo Fragment - " + sectionNumber + " FacebookMiniVideo - " + mainActivity.previousImageUrl;
                        break;
                    case 5:
                        String regex6;
                        Pattern pattern6;
                        Matcher matcher6;
                        regex6 = keys[5];
                        pattern6 = Pattern.compile(regex6);
                        matcher6 = pattern6.matcher(message);
                        if (matcher6.find()) {
                            // A value with http is copied to lastCoverUrl and shown in the photo
                            // dialog.
                            mainActivity.lastProfileImage = message.substring(matcher6.end()).trim();
                        } else {
                            mainActivity.lastProfileImage = "Empty";
                        }

                        if (!mainActivity.lastProfileImage.equals("")) {
                            if (mainActivity.lastProfileImage.contains("http")) {
                                mainActivity.lastCoverUrl = mainActivity.lastProfileImage;
                                mainActivity.showDialog("PhotoDialog", "null", mainActivity.lastCoverUrl);
                            }
                        }

                        String message7 = "FacebookStorySrc Fragment - " + sectionNumber + " FacebookStorySrc - " + mainActivity.lastProfileImage;
                        break;
                    case 6:
                        String regex7;
                        Pattern pattern7;
                        Matcher matcher7;
                        regex7 = keys[6];
                        pattern7 = Pattern.compile(regex7);
                        matcher7 = pattern7.matcher(message);
                        if (matcher7.find()) {
                            // Writes the activity's currentUrl, not this fragment's field of the
                            // same name.
                            mainActivity.currentUrl = message.substring(matcher7.end()).trim();
                        } else {
                            mainActivity.currentUrl = "Empty";
                        }

                        String message8 = "PageExistString - " + mainActivity.currentUrl;

                        if (!mainActivity.currentUrl.equals("")) {

                            // checkPage is cleared on first use, so each time the activity sets
                            // it, only one report is checked. A report that starts with NoExist
                            // runs a connectivity check that reloads the page when online and
                            // fades out to the no-connection screen when offline.
                            if (mainActivity.checkPage) {
                                mainActivity.checkPage = false;
                                if (mainActivity.currentUrl.startsWith("NoExist")) {
                                    sessionManager.checkInternetConnection().subscribe(new DisposableObserver<Boolean>() {

                                        @Override
                                        public void onNext(Boolean value) {
                                            String isConnectionAvailable = "isConnection Available 2 - " + value;
                                            if (value) {
                                                // Both results are posted to the fragment's handler,
                                                // so the reload or fade runs on that handler's
                                                // thread whatever thread delivers onNext.
                                                handler.post(() -> getWebView().reload());
                                            } else {
                                                handler.post(() -> fadeOutWebView(true));
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                                }
                            }

                        }
                        break;
                    case 7:
                        String regex8;
                        Pattern pattern8;
                        Matcher matcher8;
                        regex8 = keys[7];
                        pattern8 = Pattern.compile(regex8);
                        matcher8 = pattern8.matcher(message);
                        if (matcher8.find()) {
                            kitKatUpload = message.substring(matcher8.end()).trim();
                        } else {
                            kitKatUpload = "Empty";
                        }

                        // legacyWebViewFlag is cleared on first use, so the setup dialog shows
                        // once each time the activity sets it.
                        if (mainActivity.legacyWebViewFlag) {
                            mainActivity.legacyWebViewFlag = false;
                            new FirstSetupPresenter(mainActivity).show("KitKatMode", getString(2131886200), true, false);
                        }

                        String message9 = "KitKatUpload - " + kitKatUpload;
                        break;
                    default:
                        break;
                }
                // Confirming ends the alert for the page script. Returning true means the WebView
                // shows no alert dialog of its own.
                result.confirm();
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                String acceptType = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fileChooserParams != null) {
                    if (fileChooserParams.getAcceptTypes() != null) {
                        if (fileChooserParams.getAcceptTypes().length > 0) {
                            if (TextUtils.isEmpty(fileChooserParams.getAcceptTypes()[0])) {
                                acceptType = "*/*";
                            } else {
                                acceptType = fileChooserParams.getAcceptTypes()[0];
                            }
                        }
                    }
                }

                if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    navigator.launchActivity(PermissionController.class, PermissionController.isChatHeadBubbleAvailable, "CAMERA", "CAMERA", R.anim.slide_in_right, R.anim.slide_out_left);
                    return false;
                } else if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    navigator.launchActivity(PermissionController.class, PermissionController.isChatHeadBubbleAvailable, "READ_EXTERNAL_STORAGE", "READ_EXTERNAL_STORAGE", R.anim.slide_in_right, R.anim.slide_out_left);
                    return false;
                } else {
                    mainActivity.getResultHandler().openChooser(acceptType, filePathCallback, false);
                    return true;
                }

            }

            // This has no @Override. Older WebView versions call it by name for pickers with no
            // accept type, passing an empty type.
            public void openFileChooser(ValueCallback<Uri> filePathCallbackLegacy) {
                String wildcardMType = "";
                chooseFile(filePathCallbackLegacy, wildcardMType);
            }

            // The capture hint is ignored, and only the accept type goes on to chooseFile.
            public void openFileChooser(ValueCallback<Uri> filePathCallbackLegacy, String acceptType, String capture) {
                chooseFile(filePathCallbackLegacy, acceptType);
            }

        });

        // Scrolling down past 200 px hides both floating buttons, and any upward scroll shows them
        // again. The button fetched with true is shown or hidden only while the activity has not
        // hidden the FAB. For example, t=300 and oldt=250 hides the buttons, while t=150 and
        // oldt=100 changes nothing.
        webView.setOnScrollChangedCallback((view, l, t, oldl, oldt) -> {

            if (t > oldt && t > 200) {

                if (mainActivity.getFloatingButton(false) != null) {
                    if (!mainActivity.getFloatingButton(false).isOrWillBeHidden()) {
                        mainActivity.getFloatingButton(false).hide();
                    }
                }

                if (mainActivity.getFloatingButton(true) != null) {
                    if (!mainActivity.getFloatingButton(true).isOrWillBeHidden()) {
                        if (!mainActivity.isFabHidden()) {
                            mainActivity.getFloatingButton(true).hide();
                        }
                    }
                }

            } else if (t < oldt) {
                if (mainActivity.getFloatingButton(false) != null) {
                    if (mainActivity.getFloatingButton(false).isOrWillBeHidden()) {
                        mainActivity.getFloatingButton(false).show();
                    }
                }

                if (mainActivity.getFloatingButton(true) != null) {
                    if (mainActivity.getFloatingButton(true).isOrWillBeHidden()) {
                        if (!mainActivity.isFabHidden()) {
                            mainActivity.getFloatingButton(true).show();
                        }
                    }
                }

            }

            // Past 5500 px the scroll-to-top animation lasts 1000 ms, and that stays so for the
            // rest of the fragment's life.
            if (t > 5500) {
                scrollSide = 1000;
            }
        });
    }

    /**
     * A null origin is refused. Only the https scheme with a host exactly equal to one of the two
     * site hosts passes, so an http origin or any sub-host of them is refused.
     */
    private static boolean isSiteOrigin(String origin) {
        if (origin == null) {
            return false;
        }
        Uri uri = Uri.parse(origin);
        String host = uri.getHost();
        return "https".equals(uri.getScheme()) && ("touch.facebook.com".equals(host) || "m.facebook.com".equals(host));
    }

    private void revealWebView() {
        // Posted to the layout's queue so it runs on the UI thread after the current callback. The
        // first call while canRefresh is true turns it off, so calls from onLoadResource and
        // onPageFinished do nothing until it is re-armed.
        swipeRefresh.post(() -> {
            if (canRefresh()) {
                setCanRefresh(false);
                swipeRefresh.setRefreshing(false);

                // After 300 ms this hides the progress bar, fades the WebView in only if it is
                // hidden or translucent, and reveals the refresh layout. In section 1 it also
                // starts the activity's notification ticker.
                swipeRefresh.postDelayed(() -> {
                    if (null != webView) {
                        progressBar.setVisibility(View.GONE);
                        // A composer page (onPageStarted) or fadeOutWebView left the WebView
                        // hidden or transparent, and the reveal below covers only swipeRefresh.
                        if (webView.getVisibility() != View.VISIBLE || webView.getAlpha() < 1f) {
                            animationHelper.showAndPlayTechnique(webView, Techniques.FadeIn, 300);
                        }
                        animationHelper.revealShow(swipeRefresh, swipeRefresh, 400, 2.0, 2.3);
                        if (sectionNumber == 1) {
                            mainActivity.initNotificationTicker();
                        }
                    }
                }, 300);
            }

        });
    }

    private void openNoInternetScreen() {
        navigator.launchActivity(NoInternetConnectionActivity.class, NoInternetConnectionActivity.isForeground, "", "", R.anim.slide_in_up, R.anim.slide_out_down);
    }

    /**
     * Theme indexes 1, 2, 5 and 6 tint the spinner with the accent color, and all others with the
     * main color. The chosen string must be one that Color.parseColor accepts. SRC_IN keeps the
     * drawable's shape and replaces its color.
     */
    private void showLoadingIndicator() {
        String colorResult;
        int currentSelectedTheme = sessionManager.getThemeIndex();

        switch (currentSelectedTheme) {
            case 1:
            case 2:
            case 5:
            case 6:
                colorResult = MainActivity.accentColor;
                break;
            case 0:
            case 3:
            case 4:
            default:
                colorResult = MainActivity.mainColor;
                break;
        }

        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(colorResult), PorterDuff.Mode.SRC_IN);

        animationHelper.showAndPlayTechnique(progressBar, Techniques.FadeIn, 300);
    }

    /**
     * Both branches fade the WebView out over 150 ms and then open the no-connection screen. With
     * refreshUi true, as from the page-exist check, the spinner is stopped first and the fade
     * starts after 300 ms. onReceivedError passes false.
     */
    public void fadeOutWebView(boolean refreshUi) {
        if (refreshUi) {
            swipeRefresh.setRefreshing(false);

            YoYo.with(Techniques.FadeOut).delay(300).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    openNoInternetScreen();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

            }).duration(150).playOn(webView);
        } else {
            YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    openNoInternetScreen();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

            }).duration(150).playOn(webView);
        }
    }

    /**
     * Called from doUpdateVisitedHistory and onPageFinished, so it can run twice for one page. The
     * video script is injected on every call, and sections 4 and 5 also get the message-link
     * script. A redirect to the login page removes the stored account.
     */
    private void loadSectionUrl() {

        webView.loadUrl(urlProvider.videoInlineScript());

        if (sectionNumber == 5 || sectionNumber == 4) {
            webView.loadUrl(urlProvider.prepareMessageLinksScript());
        }

        if (currentUrl.startsWith("https://touch.facebook.com/login.php?next")) {
            sessionManager.removeAccount();
        }

        // On composer pages the floating button and page scripts are left unchanged.
        if (!currentUrl.startsWith("https://touch.facebook.com/composer/mbasic")) {

            // Story pages, other than the stories settings and preview pages, get the story
            // button.
            if ((currentUrl.contains("https://touch.facebook.com/stories/") || currentUrl.contains("https://touch.facebook.com/story/view/"))
                    && !currentUrl.contains("https://touch.facebook.com/stories/settings/") && !currentUrl.contains("https://touch.facebook.com/stories/preview/")) {

                mainActivity.setFabAction("StoryButton");

            } else if (currentUrl.contains("photo") && !currentUrl.contains("posts")) {

                mainActivity.setFabAction("HideButton");

                webView.postDelayed(() -> webView.loadUrl(urlProvider.singlePhotoScript()), 200);

            } else if (currentUrl.contains("photo_id") && currentUrl.contains("posts")) {

                webView.postDelayed(() -> webView.loadUrl(urlProvider.albumPhotoScript()), 200);

            } else {

                mainActivity.setFabAction("HideButton");

                // Apart from the listed root and section pages, every other page gets the profile
                // script, whose alert feeds case 0 of onJsAlert.
                if (!currentUrl.equals("https://touch.facebook.com/") && !currentUrl.equals("https://touch.facebook.com/home.php") && !currentUrl.equals("https://touch.facebook.com/friends/center/friends/") && !currentUrl.equals("https://touch.facebook.com/watch/") && !currentUrl.equals("https://touch.facebook.com/notifications.php") && !currentUrl.equals("https://touch.facebook.com/home.php?soft=bookmarks")) {
                    webView.loadUrl(urlProvider.fanPageProfileScript());
                }

            }

        }
    }

    /**
     * A null argument falls back to getActivity(), which is null until the fragment is attached.
     */
    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;

        if (mainActivity == null) {
            this.mainActivity = (MainActivity) getActivity();
        }

    }

    /**
     * A fragment restored by the FragmentManager is attached before the pager adapter hands it
     * its activity, so it takes the host activity here.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        // This only runs when the pager adapter has not already set the activity.
        super.onAttach(context);
        if (mainActivity == null) {
            setMainActivity(null);
        }
    }

    /**
     * Re-applies the theme styles to the WebView. pageHelper is created in initHelpers, so this
     * needs onCreateView to have run first.
     */
    public void resetPageHelper() {
        pageHelper.injectStyles(webView, false);
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    /**
     * Returns true when it handled back. It goes back in the WebView unless currentUrl is a prefix
     * of startUrl; an empty currentUrl is a prefix of anything, so there is no going back before
     * the first page. Next it scrolls to the top if the page is more than 500 px down, then
     * switches to tab 0. It returns false only on tab 0, or when there is no WebView.
     */
    public boolean handleBackPress() {

        String mStartUrlRecord = "mStartUrl - " + startUrl;
        String currentUrlRecord = "UpdatedUrl - " + currentUrl;

        if (webView != null) {

            if (webView.canGoBack() && !startUrl.startsWith(currentUrl)) {
                webView.goBack();
                return true;
            } else if (webView.getScrollY() > 500) {
                animateScrollToTop(true);
                return true;
            } else {

                if (mainActivity.getViewPager().getCurrentItem() != 0) {
                    mainActivity.selectTab(0);
                    return true;
                } else {
                    return false;
                }

            }

        } else {
            return false;
        }
    }

    /**
     * Turns swiping between pager tabs on or off.
     */
    public void setTabsVisible(boolean visible) {
        mainActivity.setPagingEnabled(visible);
    }

    /**
     * Scrolls to the top if the page is more than 500 px down, else switches to tab 0, and on tab
     * 0 refreshes through checkConnection. With no WebView it does nothing.
     */
    public void goToTop() {
        if (webView != null) {
            if (webView.getScrollY() > 500) {
                animateScrollToTop(true);
            } else {
                if (mainActivity.getViewPager().getCurrentItem() != 0) {
                    mainActivity.selectTab(0);
                } else {
                    checkConnection();
                }
            }
        }
    }

    /**
     * Clearing errorReloaded gives the next connect error one more reload attempt. The
     * connectivity check is subscribed from a handler post with the reconnect observer.
     */
    public void checkConnection() {
        errorReloaded = false;
        handler.post(() -> sessionManager.checkInternetConnection().subscribe(new FragmentReconnectObserver(MainActivityFragment.this)));
    }

    /**
     * Same as checkConnection, but the observer is given the URL to load and errorReloaded is
     * kept.
     */
    public void checkConnectionAndLoad(final String url) {
        handler.post(() -> sessionManager.checkInternetConnection().subscribe(new FragmentUrlReloadObserver(MainActivityFragment.this, url)));
    }

    public WebViewForViewPager getWebView() {
        return webView;
    }

    /*
     * Static accessors for the reconnect observers in app.reconnect.fragment
     */
    public static Handler getHandler(MainActivityFragment fragment) {
        return fragment.handler;
    }

    public static MainActivity getMainActivity(MainActivityFragment fragment) {
        return fragment.mainActivity;
    }

    public static WebViewForViewPager getWebView(MainActivityFragment fragment) {
        return fragment.webView;
    }

    public static ViewAnimator getAnimationHelper(MainActivityFragment fragment) {
        return fragment.animationHelper;
    }

    public static OnlyVerticalSwipeRefreshLayout getSwipeRefresh(MainActivityFragment fragment) {
        return fragment.swipeRefresh;
    }

    public static ContentLoadingProgressBar getProgressBar(MainActivityFragment fragment) {
        return fragment.progressBar;
    }

    public static void setCanRefreshFlag(MainActivityFragment fragment, boolean canRefresh) {
        fragment.setCanRefresh(canRefresh);
    }

    /**
     * Setting 0 makes onLoadResource wait for three more resources before injecting scripts again.
     */
    public static void setLoadRetryCount(MainActivityFragment fragment, int loadRetryCount) {
        fragment.loadRetryCount = loadRetryCount;
    }

    /**
     * Null until onCreateView has run.
     */
    public View getRootView() {
        return rootView;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * initHelpers must run first, because the views need the helpers to be ready. The layout is
     * inflated by a numeric resource id. Loading the page is left to onResume through
     * initializeOnce.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        initHelpers();
        rootView = inflater.inflate(2131558555, container, false);

        webView = rootView.findViewById(R.id.webView);
        // Touches and over-scrolls call back into the fragment before initWebView runs
        webView.setFragment(this);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        progressBar = rootView.findViewById(R.id.progressbar);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Re-arms setup so that a view built again after this one is initialized on the next
        // onResume.
        super.onDestroyView();
        NeedToBeLoaded = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        String message = "onResume() - " + sectionNumber;
        initializeOnce();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initializeOnce() {
        // The flag is cleared right away, so a resume during the 100 ms delay does not schedule a
        // second setup. The inner post then runs the setup on a later pass of the view's queue.
        if (NeedToBeLoaded) {
            webView.postDelayed(() -> webView.post(() -> {
                showLoadingIndicator();
                initWebView();
            }), 100);
            NeedToBeLoaded = false;
        }
    }

    /**
     * Expands the app bar and animates scrollY from the current offset to 0, after a 200 ms delay,
     * over scrollSide ms. If the start offset was above 5000 and animate is true, the end
     * refreshes through checkConnection. For example, starting at 6000 refreshes and starting at
     * 3000 does not.
     */
    public void animateScrollToTop(final boolean animate) {
        if (scrollUp) {
            scrollUp = false;
            savedScrollPos = webView.getScrollY();
            mainActivity.getAppBarLayout().setExpanded(true);
            ObjectAnimator scrollAnim = ObjectAnimator.ofInt(webView, "scrollY", webView.getScrollY(), 0);
            scrollAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (savedScrollPos > 5000) {
                        if (animate) {
                            checkConnection();
                        }
                    }

                    scrollUp = true;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            scrollAnim.setStartDelay(200);
            scrollAnim.setDuration(scrollSide);
            scrollAnim.start();
        }
    }

    /**
     * Used by sections 4 and 5 for every site link. Prefixes are tested in order, and the first
     * match wins. Watch, friends list, feed and notifications links switch to tabs 2, 1, 0 and 3.
     * The messages bookmark opens the message activity on a fixed messages page, the buddy list
     * opens the chat drawer, and anything else opens in the URL handler activity.
     */
    private void routeUrl(String updatedUrl) {
        if (updatedUrl.startsWith("https://touch.facebook.com/watch/")) {
            mainActivity.selectTab(2);
        } else if (updatedUrl.startsWith("https://touch.facebook.com/friends/center/friends/")) {
            mainActivity.selectTab(1);
        } else if (updatedUrl.startsWith("https://touch.facebook.com/home.php?sk=h_nor") || updatedUrl.startsWith("https://touch.facebook.com/home.php?sk=h_chr")) {
            mainActivity.selectTab(0);
        } else if (updatedUrl.startsWith("https://touch.facebook.com/messages/?entrypoint=bookmarks")) {
            navigator.launchActivity(MessageActivity.class, MessageActivity.isForeground, "MessageActivity", "https://touch.facebook.com/messages/?more", R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (updatedUrl.startsWith("https://touch.facebook.com/buddylist.php")) {
            mainActivity.getDrawerStateController().getChatDrawer().openDrawer();
        } else if (updatedUrl.startsWith("https://touch.facebook.com/notifications.php")) {
            mainActivity.selectTab(3);
        } else {
            navigator.launchActivity(FacebookUrlHandler.class, FacebookUrlHandler.started, "FacebookUrlHandler_URL_Without_Style", updatedUrl, R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

}
