/*
 * Hosts one messenger conversation inside a floating chat-head bubble: a WebView shows the thread
 * page, with a row of buttons and a floating action button around it. setupChatHead is the entry
 * point and must run first, because it binds the views, themes them, wires the buttons, fetches
 * the avatar on a background thread and then loads the page. Leaving the thread, uploads, videos,
 * calls and load errors mostly follow one pattern: collapse the bubble through ChatHeadService,
 * often remove it, then launch a full-screen activity 300 ms later through the main-thread
 * Handler. Page scripts report back through JavaScript alerts, and the mutable fields hold the
 * state those callbacks share, such as the current URL, the resource counter and the floating
 * button mode.
 */
package com.DaldaNex.V.X.MiniSocial.Extras.MiniChatHead;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Extras.MiniChatHead.LibraryFramework.ui.ChatHead;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.FacebookUrlHandler;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.MessageActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.MessageOneActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.MiniLive.VideoCallActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.WebViewHelpers.WebViewCore;
import com.DaldaNex.V.X.MiniSocial.Utility.Personalization.ImageHelper.MiniPhotoViewer;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.InternetProblem.NoInternetConnectionActivity;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.Permissions.PermissionController;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.chathead.connection.ConnectionCheckSubscriber;
import lib.mini.social.base.core.chat.bubble.avatar.AvatarHolder;
import app.chathead.bubble.BubbleData;
import app.navigation.ActivityLauncher;
import app.navigation.KeyboardFabController;
import app.navigation.UiHelper;
import app.reveal.ViewAnimator;
import app.webscript.WebScripts;
import app.webscript.WebThemeInjector;
import app.webview.WebPageLoader;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClientChatHeads {
    public final Context context;
    public final ChatHeadService chatHeadService;
    public final UiHelper resourceHelper;
    public final ViewAnimator animator;
    /**
     * Bound to the main looper, so work posted from the background avatar download and every
     * delayed launch runs on the UI thread.
     */
    public final Handler mainHandler;
    public final ActivityLauncher navigator;
    public final AvatarHolder avatarHolder;
    public final WebThemeInjector webHelper;
    public final WebScripts urlProvider;

    /**
     * These view fields stay null until bindViews runs, and nearly every other method dereferences
     * them without checks.
     */
    public WebViewCore webView;
    public ContentLoadingProgressBar progressBar;
    public SwipeRefreshLayout refreshLayout;

    public ImageView messageButton;
    public ImageView videoButton;
    public ImageView toggleButton;
    public ImageView phoneButton;

    public FloatingActionButton fab;

    /**
     * Payload of the latest upload alert, which is the text after its tag.
     */
    public String uploadInfo = "";
    public String videoData = "";
    /**
     * Cleared by the first finishLoading call, so the reveal animation and the older-messages
     * script run once per instance.
     */
    public boolean initialLoad = true;
    /**
     * One-shot latch: only the first upload alert closes the bubble and opens MessageOneActivity.
     */
    public boolean uploadPending = true;
    /**
     * Last URL seen by the WebView callbacks; it decides which pages stay in the bubble and is
     * passed to the activities launched from here.
     */
    public String currentUrl = "";
    /**
     * Counts resources loaded since the last page start; see onLoadResource.
     */
    public int loadRetries = 0;
    /**
     * Mode last applied by setAction; a repeat of the same mode is ignored.
     */
    public String lastAction = "";
    public String scrollAction = "";
    /**
     * While true, the scroll callback neither hides nor shows the floating button.
     */
    public boolean buttonHidden = false;

    /**
     * Null until styleViews picks it from the theme; bindActionButtons reads it on releases before
     * Lollipop.
     */
    public String tintColor;

    /**
     * Builds the helper objects once; the views are attached later by setupChatHead.
     */
    public ClientChatHeads(Context context, ChatHeadService service) {
        this.context = context;
        this.chatHeadService = service;
        this.resourceHelper = new UiHelper(context);
        this.animator = new ViewAnimator(context);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.navigator = new ActivityLauncher(context);
        this.avatarHolder = new AvatarHolder(context);
        this.webHelper = new WebThemeInjector(context);
        this.urlProvider = new WebScripts();
    }

    /**
     * Order matters here: styleViews and bindActionButtons use views found by bindViews, and
     * bindActionButtons reads the tintColor chosen by styleViews.
     */
    public void setupChatHead(View rootView, String peerId, String threadUrl, String userId, ChatHead chatHead) {
        bindViews(rootView);
        styleViews();
        bindActionButtons(peerId, threadUrl);
        // userId is placed into the public Graph picture endpoint to get the large avatar.
        String avatarUrl = "https://graph.facebook.com/" + userId + "/picture?type=large";
        loadAvatar(avatarUrl, chatHead);
        initWebView(threadUrl);
    }

    /**
     * Loads the page, keeps the refresh spinner on until finishLoading clears it, and installs the
     * scroll, page and chrome callbacks that drive the rest of the class.
     */
    public final void initWebView(String url) {
        WebPageLoader loader = new WebPageLoader(chatHeadService, webView, refreshLayout, true);
        loader.loadPage(url);
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this::onRefresh);

        // When y is at least oy and oy is at most 10, the button hides only if y is strictly
        // larger; every other case shows it. For example y=5, oy=3 hides it, y=3, oy=5 shows it,
        // and y=50, oy=20 also shows it. Both paths do nothing while buttonHidden is set.
        webView.setOnScrollChangedCallback((w, x, y, ox, oy) -> {
            if (y >= oy && oy <= 10) {
                if (y > oy && fab != null && !fab.isOrWillBeHidden() && !buttonHidden) {
                    fab.hide();
                }
            } else {
                if (fab != null && fab.isOrWillBeHidden() && !buttonHidden) {
                    fab.show();
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String query, boolean isReload) {
                super.doUpdateVisitedHistory(view, query, isReload);
                String info = "doUpdateVisitedHistory - " + query;
                // From KitKat on the reported URL is used; earlier releases ask the view, and if
                // it gives nothing, currentUrl keeps its previous value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    currentUrl = query;
                } else if (view != null && view.getUrl() != null) {
                    currentUrl = view.getUrl();
                }
                // Conversation pages stay in the bubble and get the swipe-tracking script;
                // swipe-to-refresh is switched off in both branches.
                if (currentUrl.contains("/messages/read/") || currentUrl.contains("click_type=buddylist")) {
                    webView.loadUrl(urlProvider.swipeLoadScript());
                    webView.setSwipeRefreshEnableOrDisable(false);
                } else {
                    webView.setSwipeRefreshEnableOrDisable(false);
                    // Any other page opens MessageActivity, except the redirect, inbox root,
                    // ignore and block URLs, which are left alone.
                    if (!currentUrl.contains("/messages/action_redirect")
                            && !currentUrl.equals("https://touch.facebook.com/messages/")
                            && !currentUrl.contains("action=ignore_messages")
                            && !currentUrl.contains("ignore_messages")
                            && !currentUrl.contains("action=block_messages")
                            && !currentUrl.contains("block_messages")) {
                        navigator.launchActivityClearTask(MessageActivity.class, false, "MessageActivity", query);
                    }
                }
                // Re-applies the injected styles after every history change.
                triggerReset();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // After a few loaded resources, inject the page scripts
                if (loadRetries >= 3) {
                    // The counter rises on the first three resources after a page start (0 to 3),
                    // so from the fourth on every resource reinjects these scripts. Calling
                    // finishLoading again is harmless, because initialLoad lets only its first
                    // call act.
                    webView.loadUrl(urlProvider.videoInlineScript());
                    webView.loadUrl(urlProvider.prepareMessageLinksScript());
                    // The upload script is added only on exactly KitKat (API 19).
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        webView.loadUrl(urlProvider.kitKatUploadScript());
                    }
                    finishLoading();
                } else {
                    loadRetries++;
                }
            }

            @Override
            public void onPageFinished(WebView view, String query) {
                super.onPageFinished(view, query);
                String info = "onPageFinished - " + query;
                // Either this or onLoadResource may end the initial load first.
                finishLoading();
            }

            @Override
            public void onPageStarted(WebView view, String query, Bitmap bitmap) {
                super.onPageStarted(view, query, bitmap);
                String info = "onPageStarted - " + query;
                currentUrl = query;
                // A new page restarts the resource count, so the scripts are injected again after
                // its fourth resource.
                loadRetries = 0;
                triggerReset();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error fades the page out and hands over to the no-internet screen.
                fadeOutAndClose(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String query) {
                String info = "shouldOverrideUrlLoading - " + query;
                // The bubble is collapsed for every intercepted URL, including the thread pages
                // that are then let through.
                chatHeadService.toggleArrangement();
                // Checks run in order and the first match wins, so a GIF served from the CDN host
                // goes to FacebookUrlHandler, not the photo viewer. Only thread pages on the touch
                // or mobile hosts return false and load in this WebView; every other branch
                // returns true.
                if (query.startsWith("https://touch.facebook.com/") || query.startsWith("https://m.facebook.com/")) {
                    if (query.contains("/messages/read/") || query.contains("click_type=buddylist")) {
                        return false;
                    }
                    mainHandler.postDelayed(() -> navigator.launchActivityClearTask(FacebookUrlHandler.class, FacebookUrlHandler.started, "FacebookUrlHandler_URL", query), 300L);
                } else if (query.startsWith("https://www.facebook.com/")) {
                    // Desktop links are rewritten to the touch host and loaded here instead of
                    // launching an activity.
                    view.loadUrl(query.replaceAll("https://www.facebook.com/", "https://touch.facebook.com/"));
                } else if (query.contains("fbcdn.net")) {
                    mainHandler.postDelayed(() -> navigator.launchActivityClearTask(FacebookUrlHandler.class, FacebookUrlHandler.started, "FacebookUrlHandler_URL", query), 300L);
                } else if (query.endsWith(".gif")) {
                    mainHandler.postDelayed(() -> navigator.launchActivityClearTask(MiniPhotoViewer.class, MiniPhotoViewer.isForeground, "GifPhoto", query), 300L);
                } else {
                    // Anything not matched above is treated as an external link.
                    mainHandler.postDelayed(() -> navigator.launchActivityClearTask(FacebookUrlHandler.class, FacebookUrlHandler.started, "FacebookUrlHandler_External_URL", query), 300L);
                }
                return true;
            }

            @Override
            public void onPageCommitVisible(WebView webView, String str) {
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String error = "- onConsoleMessage -  : Error is: " + consoleMessage.message();
                String lineNum = "- onConsoleMessage -  at line: " + consoleMessage.lineNumber();
                String sourceId = "- onConsoleMessage -  with sourceID: " + consoleMessage.sourceId();
                // Returning true marks the console message as handled by this client.
                return true;
            }

            // Page scripts report back through alert messages that start with a tag
            @Override
            public boolean onJsAlert(WebView webView, String query, String info, JsResult jsResult) {
                String regex;

                // Tag index 3, meaning no known tag, matches no case, so such an alert is only
                // confirmed.
                switch (getScriptInfoType(info)) {
                    case 0:
                        regex = "KitKatUpload:";
                        Matcher uploadMatcher = Pattern.compile(regex).matcher(info);
                        if (uploadMatcher.find()) {
                            // Everything after the tag, trimmed, becomes the payload: for
                            // "KitKatUpload: abc " uploadInfo becomes "abc".
                            uploadInfo = info.substring(uploadMatcher.end()).trim();
                        } else {
                            uploadInfo = "Empty";
                        }
                        if (uploadPending) {
                            uploadPending = false;
                            chatHeadService.toggleArrangement();
                            chatHeadService.RemoveChatBubbleWithAnimation();
                            mainHandler.postDelayed(() -> navigator.launchActivityClearTask(MessageOneActivity.class, false, "MessageActivity", currentUrl), 300L);
                        }
                        String upload = "KitKatUpload - " + uploadInfo;
                        break;
                    case 1:
                        regex = "MiniVideo:";
                        Matcher videoMatcher = Pattern.compile(regex).matcher(info);
                        if (videoMatcher.find()) {
                            videoData = info.substring(videoMatcher.end()).trim();
                        } else {
                            videoData = "Empty";
                        }
                        // Only a payload containing http moves the chat to MessageOneActivity, and
                        // there is no latch here, so each such alert does it again.
                        if (!videoData.equals("") && videoData.contains("http")) {
                            chatHeadService.toggleArrangement();
                            chatHeadService.RemoveChatBubbleWithAnimation();
                            mainHandler.postDelayed(() -> navigator.launchActivityClearTask(MessageOneActivity.class, false, "MessageActivity", currentUrl), 300L);
                        }
                        break;
                    case 2:
                        regex = "FacebookSwipeScript:";
                        Matcher swipeMatcher = Pattern.compile(regex).matcher(info);
                        if (swipeMatcher.find()) {
                            scrollAction = info.substring(swipeMatcher.end()).trim();
                        } else {
                            scrollAction = "Empty";
                        }
                        // Scroll reports count only on conversation pages: loading older messages
                        // and reaching the top both offer a scroll-to-bottom button, while
                        // reaching the bottom hides it.
                        if (currentUrl.contains("/messages/read/") || currentUrl.contains("click_type=buddylist")) {
                            if (scrollAction.contains("LoadOldMessages")) {
                                setAction("ScrollToBottom");
                            } else if (scrollAction.contains("ScrollingTop")) {
                                setAction("ScrollToBottom");
                            } else if (scrollAction.contains("BottomArrived")) {
                                setAction("HideButton");
                            }
                        }
                        break;
                }
                // Confirming ends the pending alert so the page script continues; returning true
                // keeps WebView from showing its own dialog.
                jsResult.confirm();
                return true;
            }

            // These two overloads carry no @Override here; both route to handleFileChooser, with
            // an empty accept type when none is given.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                handleFileChooser(valueCallback, "");
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                handleFileChooser(valueCallback, acceptType);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                // Camera is checked before storage, so with both missing only the camera request
                // is launched; the bubble is collapsed but kept, and false is returned.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    chatHeadService.toggleArrangement();
                    mainHandler.postDelayed(() -> navigator.launchActivityClearTask(PermissionController.class, PermissionController.isChatHeadBubbleAvailable, "CAMERA", "CAMERA"), 300L);
                    return false;
                }
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    chatHeadService.toggleArrangement();
                    mainHandler.postDelayed(() -> navigator.launchActivityClearTask(PermissionController.class, PermissionController.isChatHeadBubbleAvailable, "READ_EXTERNAL_STORAGE", "READ_EXTERNAL_STORAGE"), 300L);
                    return false;
                }
                // With both permissions granted, the upload is not handled in the bubble: it
                // closes and MessageOneActivity opens on currentUrl.
                chatHeadService.toggleArrangement();
                chatHeadService.RemoveChatBubbleWithAnimation();
                mainHandler.postDelayed(() -> navigator.launchActivityClearTask(MessageOneActivity.class, false, "MessageActivity", currentUrl), 300L);
                return false;
            }

            // The upload continues in MessageOneActivity on currentUrl, the same way
            // onShowFileChooser hands it over.
            public void handleFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                chatHeadService.toggleArrangement();
                chatHeadService.RemoveChatBubbleWithAnimation();
                mainHandler.postDelayed(() -> navigator.launchActivityClearTask(MessageOneActivity.class, false, "MessageActivity", currentUrl), 300L);
            }
        });
    }

    public final void finishLoading() {
        // Posted to the refresh layout so the view work runs on its UI thread even when a WebView
        // callback calls this.
        refreshLayout.post(() -> {
            if (initialLoad) {
                initialLoad = false;
                refreshLayout.setRefreshing(false);
                // After 300 ms the spinner gives way to a reveal of the page and the
                // older-messages script is injected; the null check skips this when no WebView was
                // bound.
                refreshLayout.postDelayed(() -> {
                    if (webView != null) {
                        progressBar.setVisibility(View.GONE);
                        animator.revealShow(refreshLayout, refreshLayout, 400, 2.0, 2.0);
                        webView.loadUrl(urlProvider.olderMessageScrollScript());
                    }
                }, 300L);
            }
        });
    }

    // Index of the first tag found in the alert message, or tags.length when none matches
    private int getScriptInfoType(String info) {
        // Array order sets precedence: an alert containing both "KitKatUpload:" and "MiniVideo:"
        // is type 0. "MiniVideo: x" gives 1 and "hello" gives 3.
        String[] tags = {"KitKatUpload:", "MiniVideo:", "FacebookSwipeScript:"};
        int i = 0;
        while (i < tags.length && !info.contains(tags[i])) i++;
        return i;
    }

    /**
     * Injects the theme styles on every page except help pages, then always injects the nav-hiding
     * script; it runs on each page start and history update.
     */
    public final void triggerReset() {
        if (!currentUrl.contains("facebook.com/help")) {
            webHelper.injectStyles(webView, false);
        }
        webHelper.injectHideNav(webView);
    }

    public final void loadAvatar(String url, ChatHead chatHead) {
        // defer opens the connection only on subscription, and subscribeOn moves the download and
        // decode onto the io scheduler.
        Observable.defer(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            return Observable.just(BitmapFactory.decodeStream(connection.getInputStream()));
        }).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                // onNext arrives on the io thread, so the view changes are posted to the main
                // looper.
                mainHandler.post(() -> {
                    if (bitmap != null) {
                        avatarHolder.setBitmap(bitmap);
                    } else {
                        // Without a bitmap, the bubble shows the close icon on the main color
                        // instead.
                        BubbleData data = new BubbleData(
                                resourceHelper.vectorToBitmap(context, R.drawable.bubble_close_btn, MainActivity.textColor),
                                Color.parseColor(MainActivity.mainColor), true
                        );
                        avatarHolder.setPlaceholder(data);
                    }
                    chatHead.setImageDrawable(avatarHolder);
                    new ViewAnimator(context).animateInVisible(chatHead, animation.AnimationTypes.Type.FADE_IN, 500);
                });
            }

            @Override
            public void onError(Throwable e) {
                // just(null) rejects an undecodable photo, and a failed download ends here too:
                // both get the placeholder.
                onNext(null);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public final void bindViews(View view) {
        // Later setup steps assume every one of these lookups found its view in the bubble layout.
        toggleButton = view.findViewById(R.id.toggle_overlay_IV_id);
        videoButton = view.findViewById(R.id.video_call_IV_id);
        phoneButton = view.findViewById(R.id.Phone_call_IV_id);
        messageButton = view.findViewById(R.id.Messages_call_IV_id);
        // The video and phone buttons are hidden below Android M (API 23).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            videoButton.setVisibility(View.GONE);
            phoneButton.setVisibility(View.GONE);
        }
        progressBar = view.findViewById(R.id.pb_loading);
        refreshLayout = view.findViewById(R.id.swipeContainer);
        webView = view.findViewById(R.id.target_web_bubble);
        fab = view.findViewById(R.id.scroll_to_fab);
    }

    public final void styleViews() {
        refreshLayout.setColorSchemeColors(Color.parseColor(MainActivity.textColor));
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor(MainActivity.mainColor));
        // Themes 1, 2, 5 and 6 take the accent color for tints and every other index takes the
        // main color; setIconStyle and tintButton branch on the same four indexes.
        int themeIndex = resourceHelper.getThemeIndex();
        tintColor = (themeIndex == 1 || themeIndex == 2 || themeIndex == 5 || themeIndex == 6)
                ? MainActivity.accentColor : MainActivity.mainColor;
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(tintColor), PorterDuff.Mode.SRC_IN);
        animator.showAndPlayTechnique(progressBar, Techniques.FadeIn, 300);
        toggleButton.setColorFilter(Color.parseColor(tintColor));
        videoButton.setColorFilter(Color.parseColor(tintColor));
        phoneButton.setColorFilter(Color.parseColor(tintColor));
        messageButton.setColorFilter(Color.parseColor(tintColor));
        tintButton(fab);
        // The button starts invisible and in HideButton mode; because lastAction starts empty,
        // this first setAction always runs.
        fab.setVisibility(View.INVISIBLE);
        setAction("HideButton");
        // The keyboard listener is attached 500 ms later.
        mainHandler.postDelayed(() -> new KeyboardFabController(context, webView, null, fab).attachKeyboardListener(webView), 500);
    }

    /**
     * Both paths fade the WebView out over 150 ms and then open the no-internet screen; the swipe
     * path first stops the refresh spinner and waits 300 ms before fading.
     */
    public void fadeOutAndClose(boolean isSwipe) {
        if (isSwipe) {
            refreshLayout.setRefreshing(false);
            YoYo.with(Techniques.FadeOut)
                    .delay(300)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            triggerNoInternet();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .duration(150)
                    .playOn(webView);
        } else {
            YoYo.with(Techniques.FadeOut)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            triggerNoInternet();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .duration(150)
                    .playOn(webView);
        }
    }

    /**
     * Collapses and removes the bubble first, then launches the no-internet screen 300 ms later.
     */
    public final void triggerNoInternet() {
        chatHeadService.toggleArrangement();
        chatHeadService.RemoveChatBubbleWithAnimation();
        mainHandler.postDelayed(() -> navigator.launchActivityClearTask(NoInternetConnectionActivity.class, NoInternetConnectionActivity.isForeground, "", ""), 300L);
    }

    public final void bindActionButtons(String peerId, String threadUrl) {
        // From Lollipop on the drawables are used as they are; older releases get vector icons
        // tinted with tintColor, which styleViews must already have set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toggleButton.setImageResource(R.drawable.close_blue_on_24px);
            videoButton.setImageResource(R.drawable.video_call_24px);
            phoneButton.setImageResource(R.drawable.ic_call_48px);
            messageButton.setImageResource(R.drawable.message_on_24px);
        } else {
            toggleButton.setImageDrawable(resourceHelper.getTintedVectorIcon(R.drawable.close_blue_on_24px, tintColor));
            videoButton.setImageDrawable(resourceHelper.getTintedVectorIcon(R.drawable.video_call_24px, tintColor));
            phoneButton.setImageDrawable(resourceHelper.getTintedVectorIcon(R.drawable.ic_call_48px, tintColor));
            messageButton.setImageDrawable(resourceHelper.getTintedVectorIcon(R.drawable.message_on_24px, tintColor));
        }
        // Each button waits 200 ms and collapses the bubble; all of them except the toggle then
        // launch their activity 300 ms later.
        toggleButton.setOnClickListener(v -> mainHandler.postDelayed(chatHeadService::toggleArrangement, 200L));
        videoButton.setOnClickListener(v -> mainHandler.postDelayed(() -> {
            chatHeadService.toggleArrangement();
            // Video and voice calls keep the bubble and put peerId into the call page URL; the
            // voice URL adds audio-only flags.
            mainHandler.postDelayed(() -> navigator.launchActivityClearTask(VideoCallActivity.class, false, "VideoCall", "https://www.facebook.com/videocall/incall/?peer_id=" + peerId), 300L);
        }, 200L));
        phoneButton.setOnClickListener(v -> mainHandler.postDelayed(() -> {
            chatHeadService.toggleArrangement();
            mainHandler.postDelayed(() -> navigator.launchActivityClearTask(VideoCallActivity.class, false, "PhoneCall", "https://www.facebook.com/videocall/incall/?peer_id=" + peerId + "&is_caller=true&audio_only=true&nonce=ccaeenzzeyug&initialize_video=false"), 300L);
        }, 200L));
        messageButton.setOnClickListener(v -> mainHandler.postDelayed(() -> {
            chatHeadService.toggleArrangement();
            // Only the message button also removes the bubble before opening the thread in
            // MessageOneActivity.
            chatHeadService.RemoveChatBubbleWithAnimation();
            mainHandler.postDelayed(() -> navigator.launchActivityClearTask(MessageOneActivity.class, false, "MessageActivity", threadUrl), 300L);
        }, 200L));
    }

    /**
     * Colors the chat icon with the contrast text color on themes 1, 2, 5 and 6, and with the text
     * color otherwise.
     */
    public final void setIconStyle(FloatingActionButton button) {
        button.setImageResource(R.drawable.stat_notify_chat);
        int themeIndex = resourceHelper.getThemeIndex();
        if (themeIndex == 1 || themeIndex == 2 || themeIndex == 5 || themeIndex == 6) {
            button.setColorFilter(Color.parseColor(MainActivity.contrastTextColor));
        } else {
            button.setColorFilter(Color.parseColor(MainActivity.textColor));
        }
    }

    public final void tintButton(FloatingActionButton button) {
        int themeIndex = resourceHelper.getThemeIndex();
        if (themeIndex == 1 || themeIndex == 2 || themeIndex == 5 || themeIndex == 6) {
            button.setSupportBackgroundTintList(new ColorStateList(
                    new int[][]{{android.R.attr.state_enabled}, {android.R.attr.state_enabled}},
                    new int[]{Color.parseColor(MainActivity.accentColor), Color.parseColor(MainActivity.contrastTextColor)}));
            // "#5A" puts an alpha byte in front of the color's RGB digits: "#FFFFFF" becomes
            // "#5AFFFFFF", a ripple at 90/255 opacity. This expects a "#RRGGBB" value, since
            // parseColor accepts only six or eight digits.
            button.setRippleColor(Color.parseColor("#5A" + MainActivity.contrastTextColor.substring(1)));
        } else {
            button.setSupportBackgroundTintList(new ColorStateList(
                    new int[][]{{android.R.attr.state_enabled}, {android.R.attr.state_enabled}},
                    new int[]{Color.parseColor(MainActivity.mainColor), Color.parseColor(MainActivity.textColor)}));
            button.setRippleColor(Color.parseColor("#5A" + MainActivity.textColor.substring(1)));
        }
    }

    public void onRefresh() {
        // Swipe-to-refresh runs a connection check on the main thread and passes this instance to
        // ConnectionCheckSubscriber for the outcome.
        mainHandler.post(() -> {
            resourceHelper.checkInternetConnection().subscribe(new ConnectionCheckSubscriber(this));
        });
    }

    public void setAction(String type) {
        // This uses contains rather than equals, and the two mode names do not contain one
        // another, so a repeated mode is a no-op while a switch between them always runs. Unknown
        // types still update lastAction and show the button.
        if (!lastAction.contains(type)) {
            lastAction = type;
            switch (type) {
                case "HideButton":
                    buttonHidden = true;
                    fab.hide();
                    break;
                case "ScrollToBottom":
                    buttonHidden = true;
                    setIconStyle(fab);
                    fab.setOnClickListener(v -> webView.loadUrl(urlProvider.scrollToBottomScript()));
                    break;
            }
            // For ScrollToBottom, the flag set above ends false here and the button is shown and
            // made visible, with its click injecting the scroll-to-bottom script. HideButton keeps
            // the button hidden.
            if (!lastAction.contains("HideButton")) {
                buttonHidden = false;
                if (fab.isOrWillBeHidden()) fab.show();
                if (fab.getVisibility() == View.INVISIBLE) fab.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Static accessors used by ConnectionCheckSubscriber for the result of the connection check.
     */
    public static Handler getHandler(ClientChatHeads chatHeads) {
        return chatHeads.mainHandler;
    }

    public static WebViewCore getWebView(ClientChatHeads chatHeads) {
        return chatHeads.webView;
    }

    public static ViewAnimator getAnimator(ClientChatHeads chatHeads) {
        return chatHeads.animator;
    }

    public static SwipeRefreshLayout getRefreshLayout(ClientChatHeads chatHeads) {
        return chatHeads.refreshLayout;
    }

    public static ContentLoadingProgressBar getProgressBar(ClientChatHeads chatHeads) {
        return chatHeads.progressBar;
    }

    /**
     * Writes the resource counter that gates script injection in onLoadResource; a value of 0
     * restarts the count.
     */
    public static void setLoadRetries(ClientChatHeads chatHeads, int loadRetries) {
        chatHeads.loadRetries = loadRetries;
    }
}
