/*
 * Drives the web content of a chat head bubble. It binds a refresh layout, WebView and progress
 * bar from a supplied view, tints them, loads the mobile messages page, and sends each clicked
 * link either back into the bubble or out to a full activity. onViewCreated must run first,
 * because bindViews fills the view fields that every other method reads. Page readiness comes from
 * onPageFinished and also from onLoadResource after a few resource loads, and the shared firstLoad
 * flag lets the reveal run just once. A swipe refresh posts a connection check whose result goes
 * to DefaultChatHeadConnectionSubscriber with this instance, while a load error fades the page and
 * opens the no-internet screen.
 */
package com.DaldaNex.V.X.MiniSocial.Extras.MiniChatHead;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.MessageActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.WebViewHelpers.WebViewCore;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.InternetProblem.NoInternetConnectionActivity;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.Permissions.PermissionController;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.chathead.connection.DefaultChatHeadConnectionSubscriber;
import app.navigation.ActivityLauncher;
import app.navigation.UiHelper;
import app.reveal.ViewAnimator;
import app.webscript.WebScripts;
import app.webscript.WebThemeInjector;
import app.webview.WebPageLoader;

public class MainDefaultChatHead {
    public WebViewCore webView;
    public SwipeRefreshLayout swipeRefresh;
    public ContentLoadingProgressBar progressBar;
    /**
     * Cleared the first time onPageReady's posted task runs and never set back to true here, so
     * the progress-bar hide and reveal happen once per instance.
     */
    public boolean firstLoad = true;
    public final Context context;
    public final ChatHeadService chatHeadService;
    /**
     * Created without a Looper argument, so it runs posted tasks on the looper of the thread that
     * built this object; every delayed activity launch goes through it.
     */
    public final Handler handler = new Handler();

    public final UiHelper session;
    public final ViewAnimator effects;
    public final ActivityLauncher navigator;
    public final WebThemeInjector pageHelper;
    public final WebScripts urlProvider;

    /**
     * Counts onLoadResource calls since the last onPageStarted; once it reaches 3, each further
     * resource load injects the scripts again.
     */
    public int loadCount = 0;
    /**
     * Starts empty rather than null so the contains checks in updateSwipeState and the WebView
     * callbacks work before the first navigation.
     */
    public String currentUrl = "";

    public MainDefaultChatHead(Context context, ChatHeadService chatHeadService) {
        this.context = context;
        this.chatHeadService = chatHeadService;

        session = new UiHelper(context);
        effects = new ViewAnimator(context);
        navigator = new ActivityLauncher(context);
        pageHelper = new WebThemeInjector(context);
        urlProvider = new WebScripts();
    }

    /**
     * Fade out the WebView and show "No Internet" screen
     */
    public void fadeOutThenHide(boolean delay) {
        // With delay true the refresh spinner is stopped and the 150 ms fade starts after 300 ms;
        // with false it fades at once. Both paths open the no-internet page only when the fade
        // ends.
        if (delay) {
            swipeRefresh.setRefreshing(false);
            YoYo.with(Techniques.FadeOut).delay(300).withListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {}
                @Override public void onAnimationCancel(Animator animation) {}
                @Override public void onAnimationRepeat(Animator animation) {}

                @Override public void onAnimationEnd(Animator animation) {
                    openNoInternetPage();
                }
            }).duration(150).playOn(webView);

        } else {
            YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {}
                @Override public void onAnimationCancel(Animator animation) {}
                @Override public void onAnimationRepeat(Animator animation) {}

                @Override public void onAnimationEnd(Animator animation) {
                    openNoInternetPage();
                }
            }).duration(150).playOn(webView);
        }
    }

    /**
     * Launch no-internet connection screen
     */
    public final void openNoInternetPage() {
        // The bubble is rearranged and removed first, and the launch is posted 300 ms later, so
        // the removal comes before the activity that clears the task.
        chatHeadService.toggleArrangement();
        chatHeadService.RemoveChatBubbleWithAnimation();

        handler.postDelayed(() -> {
            navigator.launchActivityClearTask(
                    NoInternetConnectionActivity.class,
                    NoInternetConnectionActivity.isForeground,
                    "",
                    ""
            );
        }, 300);
    }

    /**
     * Apply theme colors to progress bar and refresh indicator
     */
    public final void applyThemeColors() {
        // The colors come from static strings on MainActivity; Color.parseColor throws
        // IllegalArgumentException if a string is not a parseable color.
        swipeRefresh.setColorSchemeColors(Color.parseColor(MainActivity.textColor));
        swipeRefresh.setProgressBackgroundColorSchemeColor(Color.parseColor(MainActivity.mainColor));

        // Theme indexes 1, 2, 5 and 6 tint the bar with the accent color, and every other index
        // uses the main color; index 3, for example, gives mainColor.
        String color = switch (session.getThemeIndex()) {
            case 1, 2, 5, 6 -> MainActivity.accentColor;
            default -> MainActivity.mainColor;
        };
        // SRC_IN keeps the drawable's shape and replaces its pixels with the chosen color.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
        effects.showAndPlayTechnique(progressBar, Techniques.FadeIn, 300);
    }

    /**
     * Applies the page styling to the WebView unless the current page is the help center.
     */
    public final void updateSwipeState() {
        // Runs on every page start and every history update, so styles are reapplied after each
        // navigation except on URLs containing facebook.com/help.
        if (!currentUrl.contains("facebook.com/help")) {
            pageHelper.injectStyles(webView, false);
        }
    }

    /**
     * Bind the views from the layout
     */
    public final void bindViews(View view) {
        // Must run before applyThemeColors, setupWebView or any callback, since all of them use
        // these fields without null checks.
        swipeRefresh = view.findViewById(R.id.swipeRefresh_chathead_fragment);
        webView = view.findViewById(R.id.webview_chat_head_fragment);
        progressBar = view.findViewById(R.id.progressBar_chathead_fragment);
    }

    /**
     * Called by swipe refresh
     */
    public void refreshChats() {
        // The check is posted to the handler instead of running inline, and the subscriber gets
        // this instance so it can act on the views when the result arrives.
        handler.post(() -> session.checkInternetConnection()
                .subscribe(new DefaultChatHeadConnectionSubscriber(this)));
    }

    public final void setupWebView() {
        /** WebpageLoader **/
        WebPageLoader webviewSet = new WebPageLoader(chatHeadService, webView, swipeRefresh, true);
        webviewSet.loadPage("https://touch.facebook.com/messages/");

        /** Swipe Refresh **/
        swipeRefresh.setRefreshing(true);
        // Pulling down calls refreshChats, which checks connectivity before anything else happens.
        swipeRefresh.setOnRefreshListener(this::refreshChats);
        /** WebViewClient **/
        webView.setWebViewClient(new WebViewClient() {
            @Override public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);

                // On KitKat and newer the url argument is used directly; on older versions
                // view.getUrl is used, and if neither is available currentUrl keeps its previous
                // value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    currentUrl = url;
                } else if (view != null && view.getUrl() != null) {
                    currentUrl = view.getUrl();
                }

                // On a read thread or a buddy-list click the swipe script is injected and
                // swipe-to-refresh is turned off; any other URL turns it back on.
                if (currentUrl.contains("/messages/read/") || currentUrl.contains("click_type=buddylist")) {
                    webView.loadUrl(urlProvider.swipeLoadScript());
                    webView.setSwipeRefreshEnableOrDisable(false);
                } else {
                    webView.setSwipeRefreshEnableOrDisable(true);
                }

                updateSwipeState();
            }

            @Override public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Trace: after onPageStarted resets the count to 0, the first three resource loads
                // only raise it to 3. The fourth and every later load inject the scripts and call
                // onPageReady, which does nothing after the first time because of firstLoad.
                if (loadCount >= 3) {
                    webView.loadUrl(urlProvider.videoInlineScript());
                    webView.loadUrl(urlProvider.prepareMessageLinksScript());
                    // Matches API 19 exactly, so the upload script is injected only on KitKat
                    // itself.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        webView.loadUrl(urlProvider.kitKatUploadScript());
                    }
                    onPageReady();
                } else {
                    loadCount++;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Also signals readiness here, so the reveal still happens on pages that load
                // fewer than four resources.
                onPageReady();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Stored at page start so updateSwipeState, run just after, checks the new page's
                // URL.
                currentUrl = url;
                loadCount = 0;  //Reset resource load counter
                updateSwipeState();
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
            }

            @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The code, description and URL are not checked; every error reported through this
                // callback fades the page and leaves the bubble.
                fadeOutThenHide(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Conversation links stay in the bubble. A read link reloads the WebView and
                // stores its URL under "MessageChatList", and a buddy-list link stores it under
                // "ChatBuddyList". Then the chat head is added, with a second addChatHead(true)
                // 300 ms later.
                if (url.contains("/messages/read/") || url.contains("click_type=buddylist")) {
                    if (url.contains("/messages/read/")) {
                        webView.reload();
                        chatHeadService.PutUserID("MessageChatList", url);
                    } else if (url.contains("click_type=buddylist")) {
                        chatHeadService.PutUserID("ChatBuddyList", url);
                    }

                    chatHeadService.MainAddChatHead();
                    handler.postDelayed(() -> chatHeadService.addChatHead(true), 300);

                    // Checked only inside the conversation branch: on a send-success redirect the
                    // WebView goes back one page and reloads 100 ms later.
                    if (url.contains("send_success&_rdr")) {
                        webView.goBack();
                        webView.postDelayed(() -> webView.reload(), 100);
                    }

                } else {
                    // Any other URL removes the bubble and, after 300 ms, opens MessageActivity
                    // with the clicked URL.
                    chatHeadService.toggleArrangement();
                    chatHeadService.RemoveChatBubbleWithAnimation();

                    handler.postDelayed(() -> navigator.launchActivityClearTask(
                            MessageActivity.class,
                            false,
                            "MessageActivity",
                            url), 300);
                }
                // Returning true for every URL means the WebView never loads a clicked link
                // itself; the reload above refreshes the current page instead.
                return true;
            }
        });

        /** Webview Chrome client **/
        webView.setWebChromeClient(new WebChromeClient() {
            // File picking is handed over to the full message screen
            public void openChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                chatHeadService.toggleArrangement();
                chatHeadService.RemoveChatBubbleWithAnimation();

                // Opens MessageActivity at currentUrl; neither uploadMsg nor acceptType is passed
                // on.
                handler.postDelayed(() -> navigator.launchActivityClearTask(
                        MessageActivity.class,
                        false,
                        "MessageActivity",
                        currentUrl), 300);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirming at once and returning true means no alert dialog is shown and the
                // page's script goes on as if OK was pressed.
                result.confirm();
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The camera is checked before storage. If either is missing, the bubble is only
                // rearranged, not removed, and PermissionController opens with that permission's
                // name. Only when both are granted does MessageActivity open at currentUrl.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    chatHeadService.toggleArrangement();
                    handler.postDelayed(() -> navigator.launchActivityClearTask(
                            PermissionController.class,
                            PermissionController.isChatHeadBubbleAvailable,
                            "CAMERA",
                            "CAMERA"
                    ), 300);
                    return false;
                } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    chatHeadService.toggleArrangement();
                    handler.postDelayed(() -> navigator.launchActivityClearTask(
                            PermissionController.class,
                            PermissionController.isChatHeadBubbleAvailable,
                            "READ_EXTERNAL_STORAGE",
                            "READ_EXTERNAL_STORAGE"
                    ), 300);
                    return false;
                }

                chatHeadService.toggleArrangement();
                chatHeadService.RemoveChatBubbleWithAnimation();

                handler.postDelayed(() -> navigator.launchActivityClearTask(
                        MessageActivity.class,
                        false,
                        "MessageActivity",
                        currentUrl), 300);
                return false;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks every console message as handled, so the WebView's default
                // logging is skipped.
                return true;
            }

            // These overloads carry no @Override; both route to openChooser, and the
            // three-argument form passes acceptType along while capture is dropped.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openChooser(uploadMsg, acceptType);
            }
        });

    }

    /**
     * Binds the views, applies the theme colors and sets up the WebView to show the content
     */
    public void onViewCreated(View view) {
        // The order matters: applyThemeColors and setupWebView read the fields that bindViews
        // assigns.
        bindViews(view);
        applyThemeColors();
        setupWebView();
    }

    public final void onPageReady() {
        // Posted to swipeRefresh so the work runs on its UI thread. firstLoad is checked inside
        // the posted task, so many queued calls result in one reveal.
        swipeRefresh.post(() -> {
            if (!firstLoad) return; // already handled
            firstLoad = false;

            swipeRefresh.setRefreshing(false);
            swipeRefresh.postDelayed(() -> {
                // Checked because this runs 300 ms later; if webView is null then, the progress
                // bar stays and no reveal happens.
                if (webView == null) return;

                // Hides the loading bar, then plays ViewAnimator's reveal on the refresh layout.
                progressBar.setVisibility(View.GONE);
                effects.revealShow(swipeRefresh, swipeRefresh, 400, 2.0, 2.0);
            }, 300);
        });
    }

    /**
     * Static accessors used by DefaultChatHeadConnectionSubscriber for the result of the
     * connection check.
     */
    public static Handler getHandler(MainDefaultChatHead chatHead) {
        return chatHead.handler;
    }

    public static WebViewCore getWebView(MainDefaultChatHead chatHead) {
        return chatHead.webView;
    }

    public static ViewAnimator getEffects(MainDefaultChatHead chatHead) {
        return chatHead.effects;
    }

    public static SwipeRefreshLayout getSwipeRefresh(MainDefaultChatHead chatHead) {
        return chatHead.swipeRefresh;
    }

    public static ContentLoadingProgressBar getProgressBar(MainDefaultChatHead chatHead) {
        return chatHead.progressBar;
    }

    /**
     * Setting 0 makes onLoadResource wait for three more resource loads before it injects scripts
     * again.
     */
    public static void setLoadCount(MainDefaultChatHead chatHead, int loadCount) {
        chatHead.loadCount = loadCount;
    }
}
