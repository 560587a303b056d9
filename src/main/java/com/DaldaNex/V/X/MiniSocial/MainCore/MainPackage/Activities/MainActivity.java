/*
 * Runs the main screen of a Facebook client: five web-backed tabs in a swipe pager, a toolbar with
 * profile and message icons, two floating buttons and per-tab badge counters. onCreate builds
 * helpers, the database and the views in a fixed order, and most later methods rely on the fields
 * it fills, above all preferences, utilities, the views and currentFragment, which is set only
 * after a short delay in setupTabs. Two hidden WebViews report back through JavaScript alerts: one
 * polls the badge counts every five seconds, the other reads the account's name, picture and
 * cover, which are merged into the user database and preferences. Theme colours live in static hex
 * strings loaded from preferences, and a process-wide lifecycle observer schedules the
 * notification and message syncs when the app goes to the background.
 */
package com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.viewpager.widget.ViewPager;

import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Extras.Notification.MessageOnly.MessageService;
import com.DaldaNex.V.X.MiniSocial.Extras.Notification.NotificationOnly.NotificationService;
import com.DaldaNex.V.X.MiniSocial.Extras.PinLockLibrary.PinActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.AutoLoginPackage.AutoLogin;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Fragment.MainActivityFragment;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.FacebookUrlHandler;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.MessageActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.SearchActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MultiViewPager.CustomViewPager;
import com.DaldaNex.V.X.MiniSocial.MainCore.WebViewHelpers.WebViewCore;
import com.DaldaNex.V.X.MiniSocial.Productivity.GoldFingerWeb.GoldFingerWebBomPop;
import com.DaldaNex.V.X.MiniSocial.Productivity.GoldFingerWeb.GoldFingerWebSwitch;
import com.DaldaNex.V.X.MiniSocial.Utility.Languages.Base.BaseActivityLanguage;
import com.DaldaNex.V.X.MiniSocial.Utility.Personalization.ImageHelper.MiniPhotoViewer;
import com.daimajia.androidanimations.library.Techniques;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import app.chat.drawer.ChatDrawerController;
import app.ui.pager.MainPagerAdapter;
import app.ui.pager.transform.CubeFlipTransformer;
import app.ui.pager.transform.DepthCubeTransformer;
import app.ui.pager.transform.DepthScaleTransformer;
import app.ui.pager.transform.FadeSlideTransformer;
import app.ui.pager.transform.FadeZoomTransformer;
import app.ui.pager.transform.ReverseCubeTransformer;
import app.ui.pager.transform.ReverseDepthTransformer;
import app.ui.pager.transform.ScaleFadeTransformer;
import app.ui.pager.transform.SpinFadeTransformer;
import app.ui.pager.transform.SpinPowerTransformer;
import app.ui.pager.transform.SpinTurnTransformer;
import app.ui.pager.transform.SpinZoomTransformer;
import app.ui.pager.transform.TiltFadeTransformer;
import app.ui.pager.transform.TurnTransformer;
import app.ui.pager.transform.WheelTransformer;
import app.ui.pager.transform.ZoomVisibilityTransformer;
import app.ui.panel.PanelController;
import app.ads.AdManager;
import app.ads.ConsentManager;
import app.promo.PromoteOwnAppPopup;
import app.reveal.ViewAnimator;
import app.navigation.ActivityLauncher;
import app.navigation.AppPreferences;
import app.navigation.KeyboardFabController;
import app.navigation.LogHelper;
import app.navigation.UiHelper;
import app.navigation.WebCookieManager;
import app.filechooser.FileChooserLauncher;
import app.ui.options.dialog.OptionDialog;
import app.firstsetup.dialog.FirstSetupPresenter;
import app.download.ui.MediaDownloader;
import app.webscript.WebScripts;
import app.user.data.UserDatabaseHelper;
import app.db.entity.CachedItem;
import app.userlist.UserListView;
import app.mobile.base.core.main.feature.media.image.ImageDiskCache;
import app.update.AppUpdater;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MainActivity hosts the five main Facebook tabs in a ViewPager and manages the AppBar, Toolbar,
 * tab bar, floating buttons, badge counters, background profile loading and the startup of the
 * notification services.
 */
public class MainActivity extends BaseActivityLanguage
        implements OptionDialog.OptionListener, MediaDownloader.DismissListener {


    /*************
     * Variables *
     *************/

    public static String secondaryColor = "#ff2F477A";

    /**
     * Accent used for the tab badges, the message badge background and, in themes 1, 2, 5 and 6,
     * the floating buttons and the changelog snackbar; initHelpers derives contrastTextColor from
     * how dark it is.
     */
    public static String accentColor = "#ffE91E63";

    /**
     * Colour of all text, default legacy white
     */
    public static String textColor = "#ffffff";

    /**
     * Colour of text drawn on top of the accent colour
     */
    public static String contrastTextColor = "#ffffff";

    /**
     * Background colour of whole application, default legacy white
     */
    public static String backgroundColor = "#eeeeee";

    /**
     * This and the two option colours below are loaded from preferences in initHelpers along with
     * the others, and are reset to these defaults together with them.
     */
    public static String oppositeBackgroundColor = "#000000";

    public static String backgroundOptionColor = "#ffffff";

    public static String backgroundOptionTextColor = "#000000";

    /**
     * Read as it is from the MainThemeSwitchColor preference in initHelpers; the colour fallbacks
     * do not cover it, so it can stay empty.
     */
    public static String themeSwitchColor = "";

    /**
     * When true, the next onResume re-runs the PIN check and the delayed startup checks, then
     * clears it. Being static, it is kept when the activity is recreated in the same process.
     */
    public static boolean needsServiceRestart;

    public static boolean unusedFlag;

    /**
     * Holder String Which Contains User Id
     */
    public static String userId = "";

    /**
     * Holder String For ClientName
     */
    public static String clientName = "";

    /**
     * Holder String For ClientImgSrc
     */
    public static String clientImageSrc = "";

    /**
     * Holder String For ClientCoverSrc
     */
    public static String clientCoverSrc = "";

    /**
     * Holder String For UserCookie
     */
    public static String userCookie = "";

    /**
     * Set main theme color, default legacy blue
     */
    public static String mainColor = "#ff3b5998";

    public ViewAnimator animator;
    public WebScripts notifier;
    public Handler handler;
    public AppUpdater keepAliveHelper;
    public AppPreferences preferences;
    public UserListView urlHandler;

    /**
     * Custom ViewPager for making ability of locking in horizontal swap
     */
    public CustomViewPager viewPager;

    /**
     * TabLayout for MainTabs
     */
    public TabLayout tabLayout;

    public AppBarLayout appBarLayout;
    public Toolbar toolbar;
    public ChatDrawerController stateManager;
    public CoordinatorLayout coordinatorLayout;
    public WebCookieManager cookieHelper;
    public MenuItem profileMenuItem;
    public MenuItem messageMenuItem;
    public TextView messageBadgeView;
    public SimpleDraweeView profileImageView;
    public FloatingActionButton searchButton;
    public FloatingActionButton photoButton;
    public OptionDialog videoDialog;
    public AdManager autoTimer;
    public GoldFingerWebSwitch webSwitch;
    public ConsentManager jobHelper;
    public GoldFingerWebBomPop bom_helper;
    public PanelController lifecycleHelper;
    public MainActivityFragment currentFragment;
    /**
     * Time in milliseconds of the last back press that nothing else consumed; a second press less
     * than 1500 ms later takes the exit path in onBackPressed.
     */
    public long lastBackPressTime;
    public FirstSetupPresenter dialogManager;

    /**
     * WebView used in the background to load the profile of the current user
     */
    public WebView backgroundWebView;
    public UserDatabaseHelper database;

    /**
     * WebView used in the background to read the badge counters
     */
    public WebView badgeWebView;
    /**
     * Result of the latest user lookup, used by initDatabase, insertToDatabase and the profile
     * reader: each lookup writes it in onNext or onError, and its onComplete branches on it.
     */
    public boolean cookieUserValid;
    public FileChooserLauncher resultHandler;
    public ActivityLauncher activityLauncher;
    public UiHelper utilities;
    public ImageDiskCache networkHelper;
    /**
     * When true, the next onResume clears the cookies, applies the stored user's cookies, opens
     * the account sheet 300 ms later and resets the flag.
     */
    public Boolean pendingReload = Boolean.FALSE;

    public String previousMessage = "";
    public String previousUrl = "";
    public String currentUrl = "";
    public String previousPhotoUrl = "";
    public String lastProfileImage = "";
    public String lastVideoUrl = "";
    /**
     * photoUrl and lastPhotoUrl are the URLs that the FanPageAndProfile and FacebookSinglePhoto
     * button actions hand to the photo dialog; they are read when the button action runs, not when
     * the action is set.
     */
    public String photoUrl = "";
    public String lastPhotoUrl = "";
    public String lastCoverUrl = "";
    public String previousImageUrl = "";

    /**
     * backgroundReady and checkPage steer the delayed step in checkConnection: true hands the
     * check to the fragment, while false with checkPage true injects a script that reports through
     * an alert whether the page has a body.
     */
    public boolean backgroundReady = true;
    public boolean checkPage = true;
    public String previousNotification = "";
    public boolean legacyWebViewFlag = true;
    public boolean showingAlert = false;
    /**
     * One-shot guard: initNotificationTicker configures the badge WebView only while this is true,
     * and clears it before doing so.
     */
    public boolean notificationTickerPending = true;

    /**
     * Boolean for check if it's pending to call the NotificationService
     */
    public boolean notificationCheckPending = true;

    /**
     * Boolean for check if it's pending to call the MessageService
     */
    public boolean messageCheckPending = true;

    /**
     * Strings holding the credentials that are just being grabbed
     */
    public String scrapedName = "";
    public String scrapedImageSrc = "";
    public String scrapedCoverSrc = "";

    /**
     * Each counter has a pair: ...Count holds the raw text of its latest alert, ...Last the value
     * last applied to the UI (digits only when non-zero, "0" once cleared). Comparing the two is
     * what stops the repeated alerts from redrawing the badge.
     */
    public String newsFeedBadgeCount = "";
    public String friendBadgeCount = "";
    public String messageBadgeCount = "";
    public String notificationBadgeCount = "";
    public String newsFeedBadgeLast = "";
    public String friendBadgeLast = "";
    public String messageBadgeLast = "";
    public String notificationBadgeLast = "";

    /**
     * Guard for runNotificationScript: the polling script is injected only while this is false, so
     * callers that want a fresh injection reset it to false first.
     */
    public boolean badgeScriptCalled = false;
    /**
     * insertToDatabase clears this on entry, so only the first finished page of the badge WebView
     * triggers the cookie and account check, even if that check fails.
     */
    public Boolean insertPending = Boolean.TRUE;
    /**
     * URL most recently handed to Fresco by loadProfileImage; an equal URL is skipped, so
     * preparing the menu again does not restart the request.
     */
    public String loadedProfileUrl = "";
    /**
     * Set once the profile reader has accepted a name and picture; after that, finished pages no
     * longer get the profile script and the blank-and-hide step does not repeat.
     */
    public boolean scrapedFlag = false;
    public boolean fabHidden = false;
    /**
     * Set when the message icon is tapped; the next onResume clears it and clicks the current
     * tab's jewel again, so the counters refresh after returning from the message screen.
     */
    public boolean pendingTickerRefresh = false;
    /**
     * Last action passed to setFabAction; a new action is ignored when this string contains it.
     */
    public String currentFabAction = "";
    /**
     * Kept so onDestroy can remove it, because the process lifecycle it is registered with
     * outlives this activity.
     */
    private LifecycleEventObserver processObserver;


    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    public FileChooserLauncher getResultHandler() {
        return resultHandler;
    }

    public ChatDrawerController getDrawerStateController() {
        return stateManager;
    }

    /**
     * Called from the badge alert handler, which can fire before onPrepareOptionsMenu has found
     * messageBadgeView, hence the null check. Hiding plays the 300 ms zoom-out first and sets GONE
     * only after it.
     */
    public void showBadgeText(boolean showBadge, String sendedBadgeText) {
        if (messageBadgeView != null) {
            if (showBadge) {
                messageBadgeView.setText(sendedBadgeText);
                animator.showAndPlayTechnique(messageBadgeView, Techniques.ZoomIn, 300);
            } else {
                animator.playTechniqueThenHide(messageBadgeView, Techniques.ZoomOut, 300, View.GONE);
            }
        }
    }

    public FloatingActionButton getFloatingButton(boolean isPhotoButton) {
        if (isPhotoButton) {
            return photoButton;
        } else {
            return searchButton;
        }
    }

    public void setPagingEnabled(Boolean swipe) {
        viewPager.setPagingEnabled(swipe);
    }

    /**
     * Needs preferences and utilities from initHelpers. Any ToolbarCollapseKey value except the
     * exact string "false", including an empty one, picks the first of the two layouts, and a
     * TabLayoutPositionKey of 0 picks the first of two tab bars, any other value the second.
     */
    public final void setupContentView() {
        if (!preferences.getString("ToolbarCollapseKey").equals("false")) {
            setContentView(2131558487);
        } else {
            setContentView(2131558488);
        }
        toolbar = findViewById(2131362266);
        toolbar.setTitle(getString(2131886443));
        setSupportActionBar(toolbar);
        coordinatorLayout = findViewById(2131362133);
        appBarLayout = findViewById(2131361896);
        if (preferences.getInt("TabLayoutPositionKey") == 0) {
            tabLayout = findViewById(2131362248);
        } else {
            tabLayout = findViewById(2131362116);
        }


        viewPager = findViewById(2131362139);
        backgroundWebView = findViewById(2131362278);

        badgeWebView = findViewById(2131362205);
        searchButton = findViewById(2131362158);
        photoButton = findViewById(2131362157);

        // The cookie helper is bound to the badge WebView, so it can only be built once the views
        // are found; onResume and insertToDatabase use it later.
        cookieHelper = new WebCookieManager(MainActivity.this, badgeWebView, preferences);


        // The outer post waits until the layout is attached and laid out, and a further 500 ms
        // pass before the startup checks and the changelog snackbar, which is anchored to this
        // layout.
        coordinatorLayout.post(() -> coordinatorLayout.postDelayed(() -> {
            utilities.runStartupChecks(MainActivity.this, keepAliveHelper, coordinatorLayout);
            showChangeLog(coordinatorLayout);
        }, 500));
    }

    /**
     * Only the exact value "true" opens the PIN screen. It runs from onCreate and again from
     * onResume when needsServiceRestart is set.
     */
    public final void checkPinLock() {
        if (preferences.getString("SecurityKey").equals("true")) {
            activityLauncher.launchActivity(PinActivity.class, PinActivity.isForeground, "InputIncome", "", R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Seeds userId and userCookie from preferences at once, so they can be used straight away,
     * then refines them from the database. No observeOn is applied, so the callbacks and their
     * writes to the static fields run on the io thread and can finish after the menu has already
     * read ClientImgSrc.
     */
    public final void initDatabase() {
        database = new UserDatabaseHelper(this);
        urlHandler = new UserListView(this, database);
        database.openDatabase();

        userId = preferences.getString("C_User");
        userCookie = preferences.getString("UserCookie");
        database.getAllUsers()
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver<List<CachedItem>>() {
                    @Override
                    public void onNext(List<CachedItem> usersList) {
                        Log.d("initDataBaseStuff() - ListAllUser", " - " + usersList.size());
                        // With an empty table nothing is looked up and cookieUserValid keeps its
                        // false default. Otherwise the row for the id stored under C_User replaces
                        // the statics and is written back to preferences, so preferences then
                        // mirror that row.
                        if (usersList.size() > 0) {
                            database.getUser(userId)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new DisposableObserver<CachedItem>() {

                                        @Override
                                        public void onNext(CachedItem cachedItem) {
                                            userId = cachedItem.getUser();
                                            clientName = cachedItem.getTitle();
                                            clientImageSrc = cachedItem.getImageUrl();
                                            clientCoverSrc = cachedItem.getCoverUrl();
                                            userCookie = cachedItem.getInfo();

                                            preferences.saveString("C_User", userId);
                                            preferences.saveString("ClientName", clientName);
                                            preferences.saveString("ClientImgSrc", clientImageSrc);
                                            preferences.saveString("ClientCoverSrc", clientCoverSrc);
                                            preferences.saveString("UserCookie", userCookie);

                                            Log.d("initDataBaseStuff() - C_User", " - " + userId);
                                            Log.d("initDataBaseStuff() - mClientName", " - " + clientName);
                                            Log.d("initDataBaseStuff() - mImageSrc", " - " + clientImageSrc);
                                            Log.d("initDataBaseStuff() - mCoverSrc", " - " + clientCoverSrc);

                                            cookieUserValid = true;

                                            Log.d("initDataBaseStuff() - User Founded", " - " + cachedItem.getTitle());
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // A failed lookup only marks the cookie user as not
                                            // found; the values read from preferences above stay
                                            // in place.
                                            cookieUserValid = false;
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });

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

    /**
     * Must run first in onCreate: it creates preferences, utilities, handler and the other helpers
     * that every later step uses, and loads the theme colours that setupToolbarColors, setupTabs
     * and the badges parse.
     */
    public final void initHelpers() {
        resultHandler = new FileChooserLauncher(this);
        activityLauncher = new ActivityLauncher(this);
        utilities = new UiHelper(this);
        networkHelper = new ImageDiskCache(this);
        animator = new ViewAnimator(this);
        notifier = new WebScripts();
        handler = new Handler();

        keepAliveHelper = new AppUpdater(this);
        autoTimer = new AdManager(this);
        jobHelper = new ConsentManager(this);
        preferences = new AppPreferences(this);

        stateManager = new ChatDrawerController(MainActivity.this);
        lifecycleHelper = new PanelController(MainActivity.this);
        dialogManager = new FirstSetupPresenter(this);
        themeSwitchColor = preferences.getString("MainThemeSwitchColor");

        //Setup color of everything in app
        try {
            // All eight colours are replaced together by the defaults if reading throws
            // StringIndexOutOfBoundsException, or below if any of main, secondary, accent or text
            // is empty. Every colour must be in a form Color.parseColor accepts, such as #RRGGBB
            // or #AARRGGBB, since this class parses them in many places.
            mainColor = preferences.getString("MainColorKey");
            secondaryColor = preferences.getString("SecondaryColorKey");
            accentColor = preferences.getString("ColorAccentColorKey");
            textColor = preferences.getString("TextColorKey");
            backgroundColor = preferences.getString("BackgroundColorKey");
            oppositeBackgroundColor = preferences.getString("BackgroundColorOppositeKey");
            backgroundOptionColor = preferences.getString("BackgroundColorOptionKey");
            backgroundOptionTextColor = preferences.getString("BackgroundColorOptionTextColorKey");
        } catch (StringIndexOutOfBoundsException e) {
            mainColor = "#ff3b5998";
            secondaryColor = "#ff2F477A";
            accentColor = "#ffE91E63";
            textColor = "#ffffff";
            backgroundColor = "#eeeeee";
            oppositeBackgroundColor = "#000000";
            backgroundOptionColor = "#ffffff";
            backgroundOptionTextColor = "#000000";
        }

        if (mainColor.equals("") || secondaryColor.equals("") || accentColor.equals("") ||
                textColor.equals("")) {
            mainColor = "#ff3b5998";
            secondaryColor = "#ff2F477A";
            accentColor = "#ffE91E63";
            textColor = "#ffffff";
            backgroundColor = "#eeeeee";
            oppositeBackgroundColor = "#000000";
            backgroundOptionColor = "#ffffff";
            backgroundOptionTextColor = "#000000";
        }

        // contrastTextColor is for text drawn on the accent: white when utilities judge the accent
        // dark, otherwise black. setFabTint builds a ripple from it by prefixing an alpha, which
        // relies on this six-digit form.
        if (utilities.isDarkColor(Color.parseColor(accentColor))) {
            contrastTextColor = "#ffffff";
        } else {
            contrastTextColor = "#000000";
        }


        // Only the exact string "true" shows the intermediate message. This presenter is a
        // separate instance from dialogManager, so the cancel check in onBackPressed does not
        // cover it.
        if (preferences.getString("mIntermediateFinale").equals("true")) {

            FirstSetupPresenter firstSetupPresenter = new FirstSetupPresenter(this);

            firstSetupPresenter.show("mIntermediateMessage", getString(2131886190), true, false);

        }


        // Writes default preferences on an io thread without waiting; errors are swallowed, and
        // nothing in this method waits for it to finish.
        Observable.create(e -> {
            try {
                preferences.initDefaults();
                e.onComplete();
            } catch (Exception ex) {
                e.onError(ex);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<Object>() {
            @Override
            public void onNext(Object o) {
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
            }
        });
    }


    /**
     * Called from the tab listener. It jumps without smooth scrolling and fades in the current
     * fragment's root over 150 ms; the page change also fires onPageSelected, which updates
     * currentFragment and the badges.
     */
    public void selectTab(int position) {
        viewPager.setCurrentItem(position, false);
        if (currentFragment != null) {
            animator.showAndPlayTechnique(currentFragment.getRootView(), Techniques.FadeIn, 150);
        }
    }


    /**
     * Listener for OptionDialog. currentFragment must already be set, since it is used without a
     * null check. A passable result closes an open story at once; otherwise showingAlert is set
     * and onResume injects the close script when the user comes back.
     */
    @Override
    public void onOptionSelected(String string, String secondary_string, boolean isPassable) {
        Log.d("DisMisListener", "income_String - " + string + "secondary_string - " + secondary_string + "ReturnUpdatedUrl() - " + currentFragment.getCurrentUrl() + " - ResumeContent - " + isPassable);
        if (isPassable) {
            //Close the current story
            if ((currentFragment.getCurrentUrl().contains("https://touch.facebook.com/stories/")) || (currentFragment.getCurrentUrl().contains("https://touch.facebook.com/story/view/"))) {
                if (!currentFragment.getCurrentUrl().contains("https://touch.facebook.com/stories/settings/") && !currentFragment.getCurrentUrl().contains("https://touch.facebook.com/stories/preview/")) {
                    currentFragment.getWebView().loadUrl(notifier.storyCloseScript());
                }
            }
        } else {
            showingAlert = true;
        }
    }


    /**
     * Listener for MediaDownloader. showingAlert is cleared first so onResume does not inject the
     * close script a second time; the story test is the same as in onOptionSelected.
     */
    @Override
    public void onDismissed(boolean isPassable) {
        Log.d("MiniDownloadClassDisMisListener", " - " + isPassable);
        showingAlert = false;
        if (isPassable) {

            //Close the current story
            if ((currentFragment.getCurrentUrl().contains("https://touch.facebook.com/stories/")) || (currentFragment.getCurrentUrl().contains("https://touch.facebook.com/story/view/"))) {
                if (!currentFragment.getCurrentUrl().contains("https://touch.facebook.com/stories/settings/") && !currentFragment.getCurrentUrl().contains("https://touch.facebook.com/stories/preview/")) {
                    currentFragment.getWebView().loadUrl(notifier.storyCloseScript());
                }
            }

        }
    }


    /**
     * The connectivity result is moved to the main thread through handler before any view is
     * touched. If currentFragment is still null when it arrives, neither branch does anything.
     */
    public final void checkConnection() {
        Log.d("Before BackgroundNull", "" + backgroundReady);
        utilities.checkInternetConnection().subscribe(new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean isConnectionAvailable) {
                Log.d("isConnection Available 1", "" + isConnectionAvailable);

                handler.post(() -> {
                    if (isConnectionAvailable) {
                        if (currentFragment != null && currentFragment.getWebView() != null) {
                            // After 5 seconds the fragment either runs its own connection check
                            // (backgroundReady true, the default) or, when checkPage is set, gets
                            // a probe that alerts PageExist:Exist or PageExist:NoExist to whatever
                            // WebChromeClient that WebView has.
                            currentFragment.getWebView().postDelayed(() -> {
                                Log.d("After BackgroundNull", "" + backgroundReady);
                                if (backgroundReady) {
                                    if (currentFragment.getWebView() != null) {
                                        currentFragment.checkConnection();
                                    } else {
                                        currentFragment.fadeOutWebView(false);
                                    }

                                } else {
                                    if (checkPage) {
                                        if (currentFragment.getWebView() != null) {
                                            currentFragment.getWebView().loadUrl("javascript: (function() {" +
                                                    "    if (document.querySelector('body') !== null) {" +
                                                    "        alert('PageExist:' + 'Exist')" +
                                                    "    } else {" +
                                                    "        alert('PageExist:' + 'NoExist')" +
                                                    "    }" +
                                                    "})()");
                                        }
                                    }

                                }

                            }, 5000);

                        }
                    } else {

                        if (currentFragment != null) {
                            currentFragment.fadeOutWebView(false);
                        }

                    }
                });

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Must follow setupContentView, because it hands the toolbar to the drawer controller together
     * with the bundle that onSaveInstanceState filled.
     */
    public final void restoreToolbarState(Bundle savedInstanceState) {
        stateManager.initialize(toolbar, savedInstanceState);
    }


    /**
     * Needs the views from setupContentView and the colours from initHelpers. The app bar itself
     * stays transparent, so only the toolbar, status bar and layout background carry colour.
     */
    public final void setupToolbarColors() {
        appBarLayout.setBackgroundColor(Color.TRANSPARENT);
        utilities.setStatusAndNavigationBarColor(this, 0, Color.parseColor(secondaryColor), Boolean.FALSE, 0);
        toolbar.setBackgroundColor(Color.parseColor(mainColor));
        toolbar.setTitleTextColor(Color.parseColor(textColor));

        if (toolbar.getOverflowIcon() != null) {
            // mutate gives this toolbar its own copy of the overflow drawable, so tinting it to
            // textColor does not change other users of the same resource.
            Drawable normalDrawable = toolbar.getOverflowIcon().mutate();
            normalDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.parseColor(textColor), BlendModeCompat.SRC_ATOP));
            toolbar.setOverflowIcon(normalDrawable);
        }


        coordinatorLayout.setBackgroundColor(Color.parseColor(backgroundColor));


        setFabIcon(searchButton, 2131231084);
        setFabTint(searchButton);
        setFabTint(photoButton);

        setSearchClickListeners();

        // The photo button starts INVISIBLE and hidden through setFabAction, which later sets it
        // back to VISIBLE when an action other than HideButton arrives. Because currentFabAction
        // starts empty, this first HideButton call is not skipped.
        photoButton.setVisibility(View.INVISIBLE);
        setFabAction("HideButton");

        // When called from onCreate, currentFragment is still null, so setupTabs attaches the
        // keyboard controller once the first tab exists.
        if (currentFragment != null && currentFragment.getWebView() != null) {
            currentFragment.getWebView().postDelayed(() -> new KeyboardFabController(this, currentFragment.getWebView(), searchButton, photoButton)
                    .attachKeyboardListener(currentFragment.getWebView()), 500);
        }
    }

    public void setSearchClickListeners() {
        // A tap opens SearchActivity with the bookmarks URL under the Search_Url extra, with the
        // slide-in animation pair; SearchActivity.isVisible is passed through to the launcher.
        searchButton.setOnClickListener(v -> activityLauncher.launchActivity(SearchActivity.class, SearchActivity.isVisible, "Search_Url", "https://touch.facebook.com/bookmarks", R.anim.slide_in_right, R.anim.slide_out_left));


        // The long click consumes the press, so no click follows it and search opens once
        searchButton.setOnLongClickListener(view -> {

            activityLauncher.launchActivity(SearchActivity.class, SearchActivity.isVisible, "Search_Url", "https://touch.facebook.com/bookmarks", R.anim.slide_in_right, R.anim.slide_out_left);
            return true;
        });
    }


    /**
     * Called from onPrepareOptionsMenu, so it runs each time the menu is prepared. The icon is
     * tinted with textColor over its placeholder until loadProfileImage clears the filter on
     * success; tapping the action view opens the account sheet.
     */
    public final void setupProfileMenuItem() {
        // Retrieve FrameLayout from profile menu item
        FrameLayout actionView = (FrameLayout) profileMenuItem.getActionView();

        // Set profile image view
        profileImageView = actionView.findViewById(2131362560);
        profileImageView.setColorFilter(Color.parseColor(textColor));
        profileImageView.getHierarchy().setPlaceholderImage(2131230923, ScalingUtils.ScaleType.CENTER_INSIDE);

        actionView.setOnClickListener(v -> urlHandler.showSheet(true));

        // Load image
        profileImageView.postDelayed(() -> {
            // The stored ClientImgSrc is read when the 500 ms delay ends, not when the menu is
            // prepared; loadProfileImage ignores a URL it has already loaded, so repeated
            // preparation does not reload the picture.
            Log.d("ClientName", "" + preferences.getString("ClientName"));
            loadProfileImage(Uri.parse(preferences.getString("ClientImgSrc")), preferences.getString("ClientImgSrc"));
        }, 500);
    }

    /**
     * Also runs on every menu preparation. The badge is restored from messageBadgeLast, so a count
     * survives the menu being rebuilt: "5" shows 5, while an empty value or "0" hides the badge.
     */
    public final void setupMessageMenu() {
        // Retrieve FrameLayout from messenger menu item
        FrameLayout actionView = (FrameLayout) messageMenuItem.getActionView();

        SimpleDraweeView messageImageView = actionView.findViewById(2131362071);
        messageBadgeView = actionView.findViewById(2131361971);
        messageImageView.setColorFilter(Color.parseColor(textColor));
        messageImageView.getHierarchy().setPlaceholderImage(2131231047, ScalingUtils.ScaleType.CENTER_INSIDE);

        // A tap clicks the messages jewel in the hidden badge page, re-injects the counter script
        // and opens the message screen; pendingTickerRefresh makes onResume refresh the current
        // tab's counter on return.
        actionView.setOnClickListener(v -> {
            pendingTickerRefresh = true;
            notifier.clickElement(badgeWebView, "#messages_jewel", "_59tg");
            badgeScriptCalled = false;
            runNotificationScript();
            activityLauncher.launchActivity(MessageActivity.class, MessageActivity.isForeground, "MessageActivity", "https://touch.facebook.com/messages/?more", R.anim.slide_in_right, R.anim.slide_out_left);
        });

        messageBadgeView.setBackground(utilities.getColoredDrawable(2131230929, Color.parseColor(accentColor)));
        messageBadgeView.setTextColor(Color.parseColor(contrastTextColor));
        if (!messageBadgeLast.equals("") && !messageBadgeLast.equals("0")) {
            messageBadgeView.setText(messageBadgeLast);
            messageBadgeView.setVisibility(View.VISIBLE);
        } else {
            messageBadgeView.setVisibility(View.GONE);
        }
    }


    /**
     * Sets up the hidden badge WebView once per activity, inside a post to that view. It loads the
     * mobile home page; each finished page calls runNotificationScript, which does nothing while
     * badgeScriptCalled is set, and the first finished page also triggers insertToDatabase.
     */
    public void initNotificationTicker() {
        Log.d("isNotificationTicker_init", "" + notificationTickerPending);

        if (notificationTickerPending) {
            notificationTickerPending = false;

            badgeWebView.post(new Runnable() {
                @Override
                public void run() {
                    // Use a desktop user agent above API 19, an older one otherwise
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                        badgeWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.99 Safari/537.36");
                    else
                        badgeWebView.getSettings().setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24");

                    badgeWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    badgeWebView.getSettings().setLoadsImagesAutomatically(false);

                    // Enable JavaScript
                    badgeWebView.getSettings().setJavaScriptEnabled(true);

                    // Disable form data
                    badgeWebView.getSettings().setSaveFormData(false);
                    // Disable passwords
                    badgeWebView.getSettings().setSavePassword(false);
                    // Enable GeoLocation
                    badgeWebView.getSettings().setGeolocationEnabled(true);
                    // Load the requested homepage
                    badgeWebView.loadUrl("https://m.facebook.com/home.php");


                    badgeWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                            super.doUpdateVisitedHistory(view, url, isReload);
                            String Logging = "doUpdateVisitedHistory Fragment - " + viewPager.getCurrentItem() + " - url - " + url;
                            Log.d("url", "" + Logging);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {

                            Log.d("onPageFinished", "" + url);

                            runNotificationScript();
                            if (url != null && !url.equals("") && insertPending) {
                                insertToDatabase();
                            }
                        }

                        @Override
                        public void onLoadResource(WebView view, String url) {

                        }

                        @Override
                        public void onPageCommitVisible(WebView view, String url) {

                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {

                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return false;
                        }
                    });
                    // Special javascript alert event to call for the messages and notifications count
                    badgeWebView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                            String mLogging = "- onConsoleMessage Fragment - " + viewPager.getCurrentItem() + " : Error is: "
                                    + consoleMessage.message() + " at line: " +
                                    consoleMessage.lineNumber() + " with sourceID: " +
                                    consoleMessage.sourceId();
                            Log.d("Error", "" + mLogging);

                            // Returning true marks the console message as handled, so this log
                            // line is the only record of it.
                            return true;
                        }

                        @Override
                        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                            // Every alert from the counter script arrives here. The first prefix
                            // found in array order picks the branch; an alert matching none of
                            // them falls through the switch and is only confirmed.
                            String[] jsStatement = new String[]{
                                    "NewsFeedBadge:",
                                    "FriendBadge:",
                                    "NotificationBadge:",
                                    "MessageBadge:"};

                            String stringCheckerResult;

                            int select = -1;

                            int i = 0;
                            for (String desiredString : jsStatement) {
                                if (message.contains(desiredString)) {
                                    select = i;
                                    break;
                                }

                                i++;
                            }
                            switch (select) {
                                case 0:

                                    stringCheckerResult = "NewsFeedBadge:";

                                    // The prefix holds no regex metacharacters, so the pattern
                                    // matches it literally. find always succeeds here because this
                                    // branch is reached only after contains matched, and the count
                                    // is everything after the first occurrence, trimmed:
                                    // "NewsFeedBadge: 4" gives "4".
                                    Pattern pattern = Pattern.compile(stringCheckerResult);
                                    Matcher matcher = pattern.matcher(message);
                                    if (matcher.find()) {
                                        newsFeedBadgeCount = message.substring(matcher.end()).trim();

                                    } else {
                                        newsFeedBadgeCount = "";
                                    }


                                    // The same rules apply in all four branches. An empty count is
                                    // ignored. A changed non-zero count is reduced to its digits
                                    // and shown, as 0 when it has none. "0" removes the badge only when a value was
                                    // stored before and differs from it. A repeated value does
                                    // nothing, so the 5-second repeats do not re-animate the
                                    // badge.
                                    if (!newsFeedBadgeCount.equals("")) {
                                        if (!newsFeedBadgeCount.equals("0")) {
                                            if (!newsFeedBadgeCount.equals(newsFeedBadgeLast)) {
                                                newsFeedBadgeLast = newsFeedBadgeCount;

                                                newsFeedBadgeLast = utilities.extractDigits(newsFeedBadgeLast);
                                                // Prefixing "0" lets parseInt handle an empty digit
                                                // string: "" becomes "0" and parses to 0, while "7"
                                                // becomes "07" and parses to 7. The news feed count
                                                // goes to tab 0.
                                                updateTabBadge(true, 0, Integer.parseInt("0" + newsFeedBadgeLast));
                                            }

                                        } else {
                                            if (!newsFeedBadgeLast.equals("") && !newsFeedBadgeCount.equals(newsFeedBadgeLast)) {
                                                newsFeedBadgeLast = newsFeedBadgeCount;
                                                updateTabBadge(false, 0, 0);
                                            }
                                        }

                                        Log.d("Fragment - " + viewPager.getCurrentItem(), "NewsFeedBadge - " + newsFeedBadgeCount);
                                    }

                                    break;

                                case 1:
                                    stringCheckerResult = "FriendBadge:";

                                    Pattern pattern2 = Pattern.compile(stringCheckerResult);
                                    Matcher matcher2 = pattern2.matcher(message);
                                    if (matcher2.find()) {
                                        friendBadgeCount = message.substring(matcher2.end()).trim();

                                    } else {
                                        friendBadgeCount = "";
                                    }


                                    if (!friendBadgeCount.equals("")) {
                                        if (!friendBadgeCount.equals("0")) {
                                            if (!friendBadgeCount.equals(friendBadgeLast)) {
                                                friendBadgeLast = friendBadgeCount;

                                                friendBadgeLast = utilities.extractDigits(friendBadgeLast);

                                                // Friend requests are shown on tab 1, with the same
                                                // "0" prefix for an empty digit string.
                                                updateTabBadge(true, 1, Integer.parseInt("0" + friendBadgeLast));
                                            }

                                        } else {
                                            if (!friendBadgeLast.equals("") && !friendBadgeCount.equals(friendBadgeLast)) {
                                                friendBadgeLast = friendBadgeCount;
                                                updateTabBadge(false, 1, 0);
                                            }
                                        }
                                        Log.d("Fragment - " + viewPager.getCurrentItem(), "FriendBadge - " + friendBadgeCount);
                                    }

                                    break;

                                case 2:

                                    stringCheckerResult = "NotificationBadge:";

                                    Pattern pattern3 = Pattern.compile(stringCheckerResult);
                                    Matcher matcher3 = pattern3.matcher(message);
                                    if (matcher3.find()) {
                                        notificationBadgeCount = message.substring(matcher3.end()).trim();

                                    } else {
                                        notificationBadgeCount = "";
                                    }


                                    if (!notificationBadgeCount.equals("")) {
                                        if (!notificationBadgeCount.equals("0")) {
                                            if (!notificationBadgeCount.equals(notificationBadgeLast)) {
                                                notificationBadgeLast = notificationBadgeCount;

                                                notificationBadgeLast = utilities.extractDigits(notificationBadgeLast);

                                                // Notifications go to tab 3; this handler gives tabs
                                                // 2 and 4 no counter.
                                                updateTabBadge(true, 3, Integer.parseInt("0" + notificationBadgeLast));
                                            }

                                        } else {
                                            if (!notificationBadgeLast.equals("") && !notificationBadgeCount.equals(notificationBadgeLast)) {
                                                notificationBadgeLast = notificationBadgeCount;
                                                updateTabBadge(false, 3, 0);
                                            }
                                        }
                                        Log.d("Fragment - " + viewPager.getCurrentItem(), "NotificationBadge - " + notificationBadgeCount);
                                    }

                                    break;

                                case 3:
                                    stringCheckerResult = "MessageBadge:";

                                    Pattern pattern4 = Pattern.compile(stringCheckerResult);
                                    Matcher matcher4 = pattern4.matcher(message);
                                    if (matcher4.find()) {
                                        messageBadgeCount = message.substring(matcher4.end()).trim();

                                    } else {
                                        messageBadgeCount = "";
                                    }


                                    if (!messageBadgeCount.equals("")) {
                                        if (!messageBadgeCount.equals("0")) {
                                            if (!messageBadgeCount.equals(messageBadgeLast)) {
                                                messageBadgeLast = messageBadgeCount;

                                                messageBadgeLast = utilities.extractDigits(messageBadgeLast);

                                                // Messages have no tab; their count goes to the
                                                // toolbar badge through showBadgeText, which does
                                                // nothing while the menu is not built yet.
                                                showBadgeText(true, messageBadgeLast);
                                            }

                                        } else {
                                            if (!messageBadgeLast.equals("") && !messageBadgeCount.equals(messageBadgeLast)) {
                                                messageBadgeLast = messageBadgeCount;
                                                showBadgeText(false, "0");
                                            }
                                        }
                                        Log.d("Fragment - " + viewPager.getCurrentItem(), " MessageBadge - " + messageBadgeCount);
                                    }

                                    break;
                            }

                            // When onJsAlert returns true the client must confirm or cancel the
                            // result, otherwise the page's alert call never returns and its later
                            // interval ticks stall.
                            result.confirm();
                            return true;
                        }


                    });


                }
            });
        }
    }


    /**
     * Injects the counter poller into the badge page once per reset of badgeScriptCalled. For each
     * of the four jewels that has a child with class _59tg, it alerts "Name: innerHTML" at once
     * and then every 5000 ms, and onJsAlert parses those messages. Jewels or children that are
     * missing are skipped without any alert.
     */
    public final void runNotificationScript() {
        Log.d("NotificationTickerScript ", " - itsOnceCalled - " + badgeScriptCalled);
        if (!badgeScriptCalled) {
            badgeScriptCalled = true;

            badgeWebView.loadUrl("javascript: (function() {" +
                    "    var NewsFeedBadge = document.querySelector('#mJewelNav');" +
                    "    var FriendBadge = document.querySelector('#requests_jewel');" +
                    "    var MessageBadge = document.querySelector('#messages_jewel');" +
                    "    var NotificationBadge = document.querySelector('#notifications_jewel');" +
                    "    var NewsFeedInterval;" +
                    "    var FriendInterval;" +
                    "    var MessageInterval;" +
                    "    var NotificationInterval;" +

                    "    if (NewsFeedBadge !== null && typeof NewsFeedBadge !== 'undefined') {" +
                    "        NewsFeedBadge = NewsFeedBadge.getElementsByClassName('_59tg')[0];" +
                    "        if (NewsFeedBadge !== null && typeof NewsFeedBadge !== 'undefined') {" +
                    "            alert('NewsFeedBadge: ' + NewsFeedBadge.innerHTML);" +
                    "            NewsFeedInterval = setInterval(function() {" +
                    "                alert('NewsFeedBadge: ' + NewsFeedBadge.innerHTML);" +
                    "            }, 5000);" +
                    "        }" +
                    "    }" +

                    "    if (FriendBadge !== null && typeof FriendBadge !== 'undefined') {" +
                    "        FriendBadge = FriendBadge.getElementsByClassName('_59tg')[0];" +
                    "        if (FriendBadge !== null && typeof FriendBadge !== 'undefined') {" +
                    "            alert('FriendBadge: ' + FriendBadge.innerHTML);" +
                    "            FriendInterval = setInterval(function() {" +
                    "                alert('FriendBadge: ' + FriendBadge.innerHTML);" +
                    "            }, 5000);" +
                    "        }" +
                    "    }" +

                    "    if (MessageBadge !== null && typeof MessageBadge !== 'undefined') {" +
                    "        MessageBadge = MessageBadge.getElementsByClassName('_59tg')[0];" +
                    "        if (MessageBadge !== null && typeof MessageBadge !== 'undefined') {" +
                    "            alert('MessageBadge: ' + MessageBadge.innerHTML);" +
                    "            MessageInterval = setInterval(function() {" +
                    "                alert('MessageBadge: ' + MessageBadge.innerHTML);" +
                    "            }, 5000);" +
                    "        }" +
                    "    }" +

                    "    if (NotificationBadge !== null && typeof NotificationBadge !== 'undefined') {" +
                    "        NotificationBadge = NotificationBadge.getElementsByClassName('_59tg')[0];" +
                    "        if (NotificationBadge !== null && typeof NotificationBadge !== 'undefined') {" +
                    "            alert('NotificationBadge: ' + NotificationBadge.innerHTML);" +
                    "            NotificationInterval = setInterval(function() {" +
                    "                alert('NotificationBadge: ' + NotificationBadge.innerHTML);" +
                    "            }, 5000);" +
                    "        }" +
                    "    }" +

                    "})()");
        }
    }


    /**
     * sentFragment is a tab index; the badge handler uses 0 for the news feed, 1 for friends and 3
     * for notifications. getTabAt returns null for an index with no tab, so the index must be
     * below the tab count. Showing creates the badge on first use and recolours it each time.
     */
    public final void updateTabBadge(boolean isAppear, int sentFragment, int content) {
        if (isAppear) {
            BadgeDrawable badge = tabLayout.getTabAt(sentFragment).getOrCreateBadge();
            badge.setBackgroundColor(Color.parseColor(accentColor));
            badge.setBadgeTextColor(Color.parseColor(contrastTextColor));
            badge.setNumber(content);
            badge.setVisible(true);
        } else {
            tabLayout.getTabAt(sentFragment).removeBadge();
        }
    }


    /**
     * The Observable only passes through an io thread to post initTracking back to the main
     * thread; its callbacks are empty.
     */
    public final void checkGooglePlayServices() {

        Observable.create(e -> {
            try {

                handler.post(() -> jobHelper.initTracking(MainActivity.this));

                e.onComplete();
            } catch (Exception ex) {
                e.onError(ex);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<Object>() {
            @Override
            public void onNext(Object o) {
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
            }
        });

        // A non-zero result from this call shows a message dialog built from three strings and
        // logs the code; zero shows nothing.
        int errorCode = h.d.b.b.f.c.o().g(MainActivity.this);
        if (errorCode != 0) {
            utilities.showMessageDialog(getString(2131886183), getString(2131886442) + " " + getString(2131886180));
            Log.d("googleApiAvailability", getString(2131886442) + " " + getString(2131886180) + " - " + errorCode);
        }
    }


    /**
     * The order matters: initHelpers creates preferences, utilities and handler that every later
     * step uses; setupContentView must precede anything touching views; restoreToolbarState needs
     * the toolbar; setupTabs comes last and sets currentFragment only after a 100 ms post, so the
     * earlier steps still see it null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        observeLifecycle();
        initHelpers();
        initDatabase();
        checkPinLock();
        setupContentView();
        checkGooglePlayServices();
        setupToolbarColors();
        restoreToolbarState(savedInstanceState);
        checkConnection();
        handleIntentExtras();
        setupWebSwitches();
        setupTabs();
    }

    /**
     * Observes the whole process, not just this activity: ON_RESUME arrives when the app comes to
     * the foreground, ON_PAUSE and ON_STOP when it leaves. Leaving the foreground is when the
     * notification and message syncs get scheduled.
     */
    public final void observeLifecycle() {
        processObserver = (lifecycleOwner, event) -> {
            switch (event) {
                case ON_RESUME:
                    // webSwitch and bom_helper exist only on API 19 and up, hence the null check.
                    // Each routine also needs a usage count of at least 7 and its own preference
                    // set to exactly "true".
                    if (webSwitch != null && preferences.getLong("RateAppUsage") >= 7) {
                        Log.d("mSiteCheckFinale from ON_RESUME", "" + preferences.getString("mSiteCheckFinale"));
                        Log.d("mRedirectCheckFinale from ON_RESUME", "" + preferences.getString("mRedirectCheckFinale"));
                        if (preferences.getString("mSiteCheckFinale").equals("true")) {

                            webSwitch.resumeRoutine();
                        }


                        if (preferences.getString("mRedirectCheckFinale").equals("true")) {
                            bom_helper.resumeBrowser();
                        }
                    }

                    break;
                case ON_PAUSE:
                    checkNotificationService();
                    checkMessageService();

                    break;
                case ON_STOP:
                    // webSwitch and bom_helper are created together in setupWebSwitches, so
                    // checking one covers both.
                    if (webSwitch != null) {
                        webSwitch.stopRoutine();
                        bom_helper.stopBrowser();
                    }

                    break;
                default:
                    break;
            }
        };
        // addObserver replays the process's current state, so if the app is already in the
        // foreground ON_RESUME arrives at once; webSwitch is still null at that point in onCreate,
        // so that replay does nothing.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(processObserver);
    }

    /**
     * Schedules the message sync at most once per activity instance: it needs a non-empty userId,
     * MessagesKey exactly "true" and the service not already running, and then clears
     * messageCheckPending. The interval comes from NotificationInterval, the same preference the
     * notification sync uses.
     */
    public final void checkMessageService() {

        Log.d("initMessageBoolean()", "" + messageCheckPending);
        Log.d("isMyServiceRunning()", "" + utilities.isServiceRunning(MessageService.class));
        Log.d("MessagesKey()", "" + preferences.getString("MessagesKey"));

        if (preferences != null && utilities != null && messageCheckPending && !userId.equals("")
                && preferences.getString("MessagesKey").equals("true")
                && !utilities.isServiceRunning(MessageService.class)) {
            utilities.scheduleMessageSync(preferences.getInt("NotificationInterval"));
            messageCheckPending = false;
        }
    }


    /**
     * Same rules as checkMessageService, keyed on NotificationKey and notificationCheckPending.
     * Example: with userId "" nothing is scheduled and the flag stays true, so a later move to the
     * background after login can still schedule the sync.
     */
    public final void checkNotificationService() {

        Log.d("initNotificationBoolean()", "" + notificationCheckPending);
        Log.d("isMyServiceRunning()", "" + utilities.isServiceRunning(NotificationService.class));
        Log.d("NotificationKey()", "" + preferences.getString("NotificationKey"));

        if (preferences != null && utilities != null && notificationCheckPending && !userId.equals("")
                && preferences.getString("NotificationKey").equals("true")
                && !utilities.isServiceRunning(NotificationService.class)) {
            utilities.scheduleNotificationSync(preferences.getInt("NotificationInterval"));
            notificationCheckPending = false;
        }
    }

    /**
     * Below API 19 neither helper is created and both stay null, which the lifecycle observer and
     * onDestroy check. The usage count that gates starting them is raised in onResume, only while
     * RateDone is "false", and never past 8.
     */
    public final void setupWebSwitches() {
        FrameLayout webLayout = findViewById(2131362163);
        WebViewCore switchCore = findViewById(2131362164);
        WebViewCore sharedCore = findViewById(2131362166);
        WebViewCore popCore = findViewById(2131362165);
        webLayout.setBackgroundColor(Color.parseColor(mainColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSwitch = new GoldFingerWebSwitch(this, switchCore, sharedCore);
            bom_helper = new GoldFingerWebBomPop(this, popCore, sharedCore);
            if (preferences.getLong("RateAppUsage") >= 7) {
                if (preferences.getString("mSiteCheckFinale").equals("true")) {

                    webSwitch.startRoutine();
                }

                if (preferences.getString("mRedirectCheckFinale").equals("true")) {
                    bom_helper.startBrowser();
                }
            }

            Log.d("mSiteCheckFinale", "" + preferences.getString("mSiteCheckFinale"));
            Log.d("mRedirectCheckFinale", "" + preferences.getString("mRedirectCheckFinale"));
            Log.d("RateAppUsage", "" + preferences.getLong("RateAppUsage"));
        }
    }


    /**
     * Handles a link passed under FirebaseKey. For a Play Store details link "/Stop" is appended
     * so substringBetween has an end marker: ...details?id=com.example.app becomes
     * ...id=com.example.app/Stop and yields com.example.app. Any other string is opened in the
     * browser. Both actions run 500 ms later on handler.
     */
    public final void handleIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null && intent.hasExtra("FirebaseKey")) {

                String mFireBaseResult = intent.getExtras().getString("FirebaseKey");
                if (mFireBaseResult != null) {

                    if (mFireBaseResult.startsWith("https://play.google.com/store/apps/details?id=")) {
                        Log.d("GetValueFromText ", " - " + utilities.substringBetween(mFireBaseResult + "/Stop", "id=", "/Stop"));


                        handler.postDelayed(() -> utilities.openPlayStoreApp(utilities.substringBetween(mFireBaseResult + "/Stop", "id=", "/Stop")), 500);
                    } else {
                        handler.postDelayed(() -> utilities.openBrowserLink(mFireBaseResult), 500);
                    }
                }
            }
        }
    }

    /**
     * Closes, in this order, a cancelable setup dialog, the main drawer and the chat drawer, then
     * lets the fragment go back in its own history. The double-press rule applies only when none
     * of these consumes the press, and if stateManager is null the press does nothing at all.
     */
    @Override
    public void onBackPressed() {

        // Check if a dialog or one of the drawers is visible,
        // and if so close it before handling the fragment back press.

        if (stateManager != null) {

            if (dialogManager != null && dialogManager.isShowing() && dialogManager.getCancelable()) {

                dialogManager.dismiss();

            } else if (stateManager.getDrawer().isDrawerOpen()) {
                stateManager.getDrawer().closeDrawer();

            } else if (stateManager.getChatDrawer().isDrawerOpen()) {
                stateManager.getChatDrawer().closeDrawer();

            } else if (!currentFragment.handleBackPress()) {
                // Check if the double back press condition is satisfied

                if (lastBackPressTime + 1500 > System.currentTimeMillis()) {

                    // Second press within 1500 ms: after a press at 10000 ms, one at 11200 ms
                    // passes (11500 > 11200), while one at 12000 ms only shows the hint again. The
                    // exit opens AutoLogin when the promoted package was clicked, is unset or is
                    // installed, and otherwise the promotion popup; the activity itself is not
                    // finished here.
                    if (preferences.getString("mPackageNameFinaleClicked").equals("true") || preferences.getString("mPackageNameFinale").equals("") || utilities.isPackageInstalled(preferences.getString("mPackageNameFinale"))) {

                        activityLauncher.launchActivity(AutoLogin.class, AutoLogin.isActive, "", "", R.anim.slide_in_left, R.anim.slide_out_right);
                    } else {

                        PromoteOwnAppPopup promoteOwnAppPopup = new PromoteOwnAppPopup(this);
                        promoteOwnAppPopup.showIfDue();
                    }

                    return;
                }

                // Since the double back press condition was not satisfied present a message to the user
                utilities.showStyledToast(getString(2131886089));
                // The time is recorded only after the hint is shown, so the 1500 ms window starts
                // at the first unconsumed press.
                lastBackPressTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Both helpers may not exist yet, so each is null-checked before it is told to resume or
     * restore its sheet for the new configuration.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (lifecycleHelper != null) {
            lifecycleHelper.resume();
        }
        if (videoDialog != null) {
            videoDialog.restoreSheet();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        resultHandler.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 550 && resultCode != RESULT_OK) {
            if (keepAliveHelper != null)
                keepAliveHelper.startHighFullscreenUpdate(false);
        }
    }


    /**
     * A long press on a link in the current tab's WebView is routed by the URL from the hit test:
     * video-like URLs open the video dialog, image-like ones the photo viewer, lm.facebook.com
     * links the external browser, and other facebook.com links the in-app URL handler. Hits that
     * are not links are ignored.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (currentFragment != null && currentFragment.getWebView() != null
                && currentFragment.getWebView().getHitTestResult().getExtra() != null) {
            String extra = currentFragment.getWebView().getHitTestResult().getExtra();
            if ((currentFragment.getWebView().getHitTestResult().getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
                    || currentFragment.getWebView().getHitTestResult().getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
                    && extra != null) {
                Log.d("webViewHitResult", "" + extra);
                if (!extra.contains("https://video") && !extra.endsWith("fbcdn.net/hvideo") && !extra.contains(".mp4")
                        && !extra.endsWith("https://video-frt") && !extra.contains("https://fbcdn")) {
                    if (!extra.endsWith("png") && !extra.endsWith("jpeg") && !extra.endsWith("jpg")
                            && !extra.contains("https://fbcdn-photos") && !extra.contains(".jpg")
                            && !extra.contains(".jpeg") && !extra.contains(".png") && !extra.contains("rsrc.php")) {
                        // lm.facebook.com links go to the external browser unchanged; the
                        // remaining facebook.com links exclude the home page, the two bare feed
                        // anchors and direct_action_execute links.
                        if (extra.startsWith("https://lm.facebook.com/")) {
                            utilities.openBrowserLink(extra);
                        } else if (!extra.equals("https://touch.facebook.com/")
                                && !extra.equals("https://touch.facebook.com/home.php?sk=h_chr#")
                                && !extra.contains("direct_action_execute")
                                && !extra.equals("https://touch.facebook.com/home.php?sk=h_nor#")
                                && extra.contains("facebook.com/")) {
                            if (extra.startsWith("https://touch.facebook.com/home.php?sk=h_chr")) {
                                extra = extra.replace("https://touch.facebook.com/home.php?sk=h_chr#",
                                        "https://touch.facebook.com/");
                            } else if (extra.startsWith("https://touch.facebook.com/home.php?sk=h_nor")) {
                                extra = extra.replace("https://touch.facebook.com/home.php?sk=h_nor#",
                                        "https://touch.facebook.com/");
                            }
                            activityLauncher.launchActivity(FacebookUrlHandler.class, FacebookUrlHandler.started, "FacebookUrlHandler_URL", extra,
                                    R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    } else {
                        activityLauncher.launchActivity(MiniPhotoViewer.class, MiniPhotoViewer.isForeground, "NormalPhoto", extra, 0, 0);
                    }
                } else {
                    showDialog("VideoDialog", "null", extra);
                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(2131623937, menu);

        return true;
    }

    /**
     * The item handled here is the one onPrepareOptionsMenu tints; it opens the panel for the
     * current page, or with an empty URL before currentFragment exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == 2131362195) {

            if (currentFragment != null && currentFragment.getCurrentUrl() != null) {
                lifecycleHelper.show(coordinatorLayout, currentFragment.getCurrentUrl());
            } else {
                lifecycleHelper.show(coordinatorLayout, "");
            }

            return true;

        } else {

            return false;

        }
    }


    /**
     * Runs on every page change except to tab 4. It first hides the photo button so nothing from
     * the previous page stays offered, then injects one page script chosen from the URL; composer
     * pages get none. currentFragment and its URL must be non-null.
     */
    public final void callFabControlOnSelect() {

        setFabAction("HideButton");
        Log.d("CallFabControlOnSelect()", "" + currentFragment.getCurrentUrl());


        if (!currentFragment.getCurrentUrl().startsWith("https://touch.facebook.com/composer/mbasic")) {

            if ((currentFragment.getCurrentUrl().contains("photo") && !currentFragment.getCurrentUrl().contains("posts"))) {
                //Single Photo
                currentFragment.getWebView().loadUrl(notifier.singlePhotoScript());
            } else if (currentFragment.getCurrentUrl().contains("photo_id") && currentFragment.getCurrentUrl().contains("posts")) {
                //Photo From a Facebook Album
                currentFragment.getWebView().loadUrl(notifier.albumPhotoScript());

            } else if (!currentFragment.getCurrentUrl().equals("https://touch.facebook.com/") && !currentFragment.getCurrentUrl().equals("https://touch.facebook.com/home.php") && !currentFragment.getCurrentUrl().equals("https://touch.facebook.com/friends/center/friends/") && !currentFragment.getCurrentUrl().equals("https://touch.facebook.com/watch/") && !currentFragment.getCurrentUrl().equals("https://touch.facebook.com/notifications.php") && !currentFragment.getCurrentUrl().equals("https://touch.facebook.com/home.php?soft=bookmarks")) {
                //Fan Page or Profile
                currentFragment.getWebView().loadUrl(notifier.fanPageProfileScript());

            }
        }
    }

    /**
     * Clicks the jewel for the selected tab in the hidden badge page, then re-injects the counter
     * script so alerts follow the new page state. Tabs 2 and 4 both click the bookmarks jewel; any
     * other position clicks nothing but still re-injects.
     */
    public final void callBadgeControlOnSelect(int position) {

        Log.d("CallBadgeControlOnSelect", "" + position);
        switch (position) {
            case 0:
                notifier.clickElement(badgeWebView, "#feed_jewel", "_59tg");
                break;

            case 1:

                notifier.clickElement(badgeWebView, "#requests_jewel", "_59tg");

                break;

            case 2:
                notifier.clickElement(badgeWebView, "#bookmarks_jewel", "_59tg");

                break;

            case 3:

                notifier.clickElement(badgeWebView, "#notifications_jewel", "_59tg");

                break;

            case 4:

                notifier.clickElement(badgeWebView, "#bookmarks_jewel", "_59tg");
                break;
        }

        badgeScriptCalled = false;

        runNotificationScript();
    }

    public CustomViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Runs on tab reselect, after 250 ms. A page scrolled more than 500 px is only scrolled to the
     * top; otherwise history is cleared and the tab's home URL loaded, so reselecting twice first
     * scrolls up and then reloads. Tab 0 uses the h_nor feed when TopFeedKey is "true" and h_chr
     * otherwise; a position outside 0 to 4 passes an empty URL.
     */
    public final void loadTabUrl(int mPosition) {
        if (currentFragment != null && currentFragment.getWebView() != null) {
            currentFragment.getWebView().postDelayed(() -> {
                if (currentFragment.getWebView().getScrollY() > 500) {
                    currentFragment.animateScrollToTop(false);

                } else {
                    String mTemporaryLoadUrl = "";
                    switch (mPosition) {
                        case 0:
                            if (preferences.getString("TopFeedKey").equals("true")) {
                                mTemporaryLoadUrl = "https://touch.facebook.com/home.php?sk=h_nor";
                            } else {
                                mTemporaryLoadUrl = "https://touch.facebook.com/home.php?sk=h_chr";
                            }
                            break;
                        case 1:

                            mTemporaryLoadUrl = "https://touch.facebook.com/friends/center/requests/";

                            break;

                        case 2:
                            mTemporaryLoadUrl = "https://touch.facebook.com/watch/";
                            break;
                        case 3:
                            mTemporaryLoadUrl = "https://touch.facebook.com/notifications.php";
                            break;
                        case 4:
                            mTemporaryLoadUrl = "https://touch.facebook.com/bookmarks";
                            break;
                    }

                    Log.d("mTemporaryLoadUrl", "" + mTemporaryLoadUrl);
                    Log.d("Position", "" + mPosition);


                    currentFragment.getWebView().clearHistory();
                    currentFragment.checkConnectionAndLoad(mTemporaryLoadUrl);
                }


            }, 250);
        }
    }


    public void reloadFragment() {
        currentFragment.goToTop();
    }

    /**
     * Each call replaces videoDialog, so onConfigurationChanged and onDestroy reach only the most
     * recent dialog.
     */
    public void showDialog(String mSelection, String payload_message, String payloadURL) {
        videoDialog = new OptionDialog(MainActivity.this, mSelection, payload_message, payloadURL);
        videoDialog.showSheet(-1);
    }


    /**
     * Removing the observer matters because ProcessLifecycleOwner lives as long as the process;
     * left registered, it would keep this activity reachable and keep calling into it on every
     * foreground change.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (processObserver != null) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(processObserver);
        }


        // The profile reader WebView is stopped and destroyed here; native ads held by the panel,
        // the user list and the last option dialog are destroyed below, each only when present.
        if (backgroundWebView != null) {
            backgroundWebView.stopLoading();
            backgroundWebView.destroy();
        }


        if (keepAliveHelper != null) {
            keepAliveHelper.unregisterNormalListener();
            keepAliveHelper.unregisterFullscreenListener();
            keepAliveHelper.unregisterHighFullscreenListener();
        }
        if (handler != null) {

            if (webSwitch != null) {

                webSwitch.stopRoutine();
                bom_helper.stopBrowser();
            }

        }

        if (lifecycleHelper != null) {
            if (lifecycleHelper.getNativeAd() != null) {
                lifecycleHelper.getNativeAd().destroyNativeAd();
            }
        }

        if (urlHandler != null) {
            if (urlHandler.getAdView() != null) {
                urlHandler.getAdView().destroyNativeAd();
            }
        }


        if (videoDialog != null) {
            if (videoDialog.getAdView() != null) {
                videoDialog.getAdView().destroyNativeAd();
            }
        }
    }

    /**
     * Runs each time the menu is prepared, so the action views are looked up and rebound every
     * time. Until setupMessageMenu has run here, showBadgeText has no view and does nothing.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        profileMenuItem = menu.findItem(2131362196);
        messageMenuItem = menu.findItem(2131362193);
        // This is the same item onOptionsItemSelected handles; its icon is tinted with textColor
        // on every preparation.
        MenuItem darkModeMenuItem = menu.findItem(2131362195);
        darkModeMenuItem.setIcon(utilities.getTintedVectorIcon(2131231058, textColor));
        setupMessageMenu();
        setupProfileMenuItem();

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The private CheckIfIsActiveService flag reads "true" while the activity is paused and goes
     * back to "false" in onResume; the snackbar flag is reset so the snackbar can show again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (keepAliveHelper != null) {
            keepAliveHelper.dismissDialog();
        }


        preferences.savePrivateString("CheckIfIsActiveService", "true");
        if (preferences.getString("CostumeSnackBarShow").equals("true")) {
            preferences.saveString("CostumeSnackBarShow", "false");
        }
    }


    /**
     * Each step below is guarded by its own flag or check, so any combination of them can run on a
     * single resume.
     */
    @Override
    public void onResume() {
        super.onResume();


        // After you back from Dialog or going to quit active SnackBar
        if (showingAlert) {
            // Closes a story left open while a dialog was up; onOptionSelected sets showingAlert
            // for a result that is not passable.
            showingAlert = false;
            if (currentFragment != null) {
                if (currentFragment.getWebView() != null) {
                    currentFragment.getWebView().loadUrl(notifier.storyCloseScript());
                }
            }
        }
        // Refreshes the counter of whichever tab is current after returning from the message
        // screen.
        if (pendingTickerRefresh) {
            pendingTickerRefresh = false;
            callBadgeControlOnSelect(viewPager.getCurrentItem());
        }


        if (keepAliveHelper != null) {
            keepAliveHelper.checkUpdateState();
        }

        preferences.savePrivateString("CheckIfIsActiveService", "false");

        // On API 28 and up, WebView.setDataDirectorySuffix may only be called before the process
        // creates any WebView and throws IllegalStateException afterwards. It is tried only when
        // the process name contains one of the service names; if it throws, every activity of the
        // task is finished and a toast is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            Log.d("getProcessName()", "" + utilities.getCurrentProcessName(MainActivity.this));


            if (utilities.getCurrentProcessName(MainActivity.this).contains("NotificationService") || utilities.getCurrentProcessName(MainActivity.this).contains("MessageService"))
                try {

                    WebView.setDataDirectorySuffix("MainActivityFolder");
                } catch (IllegalStateException e) {

                    finishAffinity();
                    utilities.showStyledToast(getString(2131886389));
                }
        }

        // Resets the WebView cookies to the stored user's, then opens the account sheet 300 ms
        // later.
        if (pendingReload) {
            pendingReload = Boolean.FALSE;
            cookieHelper.clearCookies();
            cookieHelper.setUserCookies();
            handler.postDelayed(() -> urlHandler.showSheet(true), 300);
        }

        // Count the usage for the Rate App Dialog
        if (preferences.getString("RateDone").equals("false")) {

            // The counter grows only while RateDone is "false" and stops at 8: 0 becomes 1, 7
            // becomes 8, and 8 stays 8. setupWebSwitches and the lifecycle observer treat 7 or
            // more as enough usage.
            if (preferences.getLong("RateAppUsage") >= 0 && preferences.getLong("RateAppUsage") < 8)
                preferences.saveLong("RateAppUsage", preferences.getLong("RateAppUsage") + 1);
            Log.d("Rate App Usage: ", "" + preferences.getLong("RateAppUsage"));


        }


        if (autoTimer != null) {
            autoTimer.callAdWithTimer("PareMachineTime", 10, 0);
        }
        // Re-runs the PIN check and the delayed startup checks once, without the changelog, and
        // then clears the flag.
        if (needsServiceRestart) {


            checkPinLock();
            if (utilities != null) {

                coordinatorLayout.post(() -> coordinatorLayout.postDelayed(() -> {
                    utilities.runStartupChecks(MainActivity.this, keepAliveHelper, coordinatorLayout);

                }, 500));
            }
            needsServiceRestart = false;
        }


        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && !legacyWebViewFlag) {
            legacyWebViewFlag = true;

        }
    }

    /**
     * The drawer state is written into the same bundle that onCreate later passes to
     * restoreToolbarState.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        stateManager.getDrawer().saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    // Keeps the stored cookie and user id of the logged in account up to date,
    // then starts loading the profile of that account in the background.

    public void insertToDatabase() {

        // Clearing insertPending first makes this run once per activity even if it fails. A null
        // cookie or preference string makes the substring calls throw NullPointerException, which
        // the catch swallows, leaving everything unchanged.
        insertPending = Boolean.FALSE;
        Log.d("InsertToDBFunction() - C_User", " - " + userId);
        try {
            String normalCookie = cookieHelper.getCookie("https://.facebook.com/");
            String tempCookie = cookieHelper.getCookie("https://.facebook.com/");
            String normalCookieFromPrefs = preferences.getString("UserCookie");

            // Each string is cut after its last ';', dropping the final pair: "a=1; c_user=42;
            // xs=9" becomes "a=1; c_user=42;". A string without ';' gives lastIndexOf -1 and
            // becomes empty, which then fails the c_user test below.
            String compareCookieWithoutEnd = tempCookie.substring(0, tempCookie.lastIndexOf(";") + 1);
            String normalCookieFromPrefsWithoutEnd = normalCookieFromPrefs.substring(0, normalCookieFromPrefs.lastIndexOf(";") + 1);
            String compareNormalCookieWithoutEnd = normalCookie.substring(0, normalCookie.lastIndexOf(";") + 1);


            // Only a cookie that still holds c_user after trimming goes further; that value
            // becomes the account id used by the lookup and the profile load.
            if (compareNormalCookieWithoutEnd.contains("c_user")) {

                final String c_user_From_Cookie_String = cookieHelper.findCookieValue(compareNormalCookieWithoutEnd, "c_user");
                Log.d("InsertToDBFunction() - c_user_From_Cookie_String", " - " + c_user_From_Cookie_String);


                // The lookup's callbacks run on the io thread because no observeOn is applied;
                // setupBackgroundWebView posts to its view, so the WebView itself is still driven
                // on the main thread.
                database.hasUser(c_user_From_Cookie_String)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new DisposableObserver<Boolean>() {


                            @Override
                            public void onNext(Boolean isUserExist) {
                                Log.d("InsertToDBFunction() - CheckIfUserExist", " - " + isUserExist);
                                cookieUserValid = isUserExist;
                            }

                            @Override
                            public void onError(Throwable e) {
                                cookieUserValid = false;
                            }

                            @Override
                            public void onComplete() {
                                // For a known user, the saved cookie is replaced only when two
                                // conditions hold: the trimmed live cookie differs from the
                                // trimmed saved one, and it still contains the id. An unknown user
                                // gets its id and untrimmed cookie written to preferences, and the
                                // cookie held in userCookie for its database row, which the
                                // background profile load creates later.
                                if (cookieUserValid) {

                                    if (!normalCookieFromPrefsWithoutEnd.equals(compareCookieWithoutEnd) && compareNormalCookieWithoutEnd.contains(c_user_From_Cookie_String)) {
                                        database.updateUser(c_user_From_Cookie_String, "", "", "", compareNormalCookieWithoutEnd);
                                        preferences.saveString("UserCookie", compareNormalCookieWithoutEnd);
                                        preferences.saveString("C_User", c_user_From_Cookie_String);
                                    }

                                } else {
                                    userCookie = cookieHelper.getCookie("https://.facebook.com/");
                                    preferences.saveString("C_User", c_user_From_Cookie_String);
                                    preferences.saveString("UserCookie", userCookie);

                                }
                                if (!c_user_From_Cookie_String.equals("") && compareNormalCookieWithoutEnd.contains(c_user_From_Cookie_String)) {

                                    new LogHelper("UserRoomDatabaseLog - MainActivity", "StartForReleaseSake", true);
                                    Log.d("Should Start BackgroundHelper", "" + c_user_From_Cookie_String);
                                    userId = c_user_From_Cookie_String;
                                    setupBackgroundWebView("https://m.facebook.com/" + c_user_From_Cookie_String);

                                }
                            }

                        });

            }


        } catch (NullPointerException ignored) {


        }
    }


    /**
     * Themes 1, 2, 5 and 6 tint with the accent and contrast colours, the others with the main and
     * text colours. The ripple puts alpha 5A (90 of 255) in front of the text colour: "#ffffff"
     * becomes "#5Affffff", which parses only when the colour is six-digit #RRGGBB.
     */
    public final void setFabTint(FloatingActionButton fab) {
        final int selectedTab = utilities.getThemeIndex();
        if (selectedTab == 1 || selectedTab == 2 || selectedTab == 5 || selectedTab == 6) {
            fab.setSupportBackgroundTintList(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled}},
                    new int[]{Color.parseColor(accentColor), Color.parseColor(contrastTextColor)}));
            fab.setRippleColor(Color.parseColor("#5A" + contrastTextColor.substring(1)));
        } else {
            fab.setSupportBackgroundTintList(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled}},
                    new int[]{Color.parseColor(mainColor), Color.parseColor(textColor)}));
            fab.setRippleColor(Color.parseColor("#5A" + textColor.substring(1)));
        }
    }

    /**
     * Sets the icon and tints it by the same theme split as setFabTint, so icon and button colours
     * come from the same pair.
     */
    public final void setFabIcon(FloatingActionButton fab, int drawableResId) {
        fab.setImageResource(drawableResId);

        final int selectedTab = utilities.getThemeIndex();
        if (selectedTab == 1 || selectedTab == 2 || selectedTab == 5 || selectedTab == 6) {
            fab.setColorFilter(Color.parseColor(contrastTextColor));

        } else {
            fab.setColorFilter(Color.parseColor(textColor));
        }
    }

    /**
     * Loads the given profile page in the hidden reader WebView, set up with the same user agent
     * and settings as the badge WebView. The profile script reports name, picture and cover
     * through alerts that the chrome client below merges into the account.
     */
    public final void setupBackgroundWebView(String url) {
        backgroundWebView.post(new Runnable() {
            @Override
            public void run() {
                // Use a desktop user agent above API 19, an older one otherwise
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                    backgroundWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.99 Safari/537.36");
                else
                    backgroundWebView.getSettings().setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24");

                backgroundWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                backgroundWebView.getSettings().setLoadsImagesAutomatically(false);

                // Enable JavaScript
                backgroundWebView.getSettings().setJavaScriptEnabled(true);

                // Disable form data
                backgroundWebView.getSettings().setSaveFormData(false);
                // Disable passwords
                backgroundWebView.getSettings().setSavePassword(false);
                // Enable GeoLocation
                backgroundWebView.getSettings().setGeolocationEnabled(true);
                // Load the requested profile page
                backgroundWebView.loadUrl(url);


                backgroundWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                        super.doUpdateVisitedHistory(view, url, isReload);

                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {

                        Log.d("onPageFinished - ", "" + url);

                        if (!scrapedFlag) {
                            // The profile script is injected on each finished page until
                            // scrapedFlag is set, so a redirect or reload is read as well.
                            view.loadUrl(new WebScripts().profileScript());
                        }
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {

                    }

                    @Override
                    public void onPageCommitVisible(WebView view, String url) {

                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        Log.d("onPageStarted - ", "" + url);

                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }
                });
                // Special javascript alert event to read the profile name, picture and cover
                backgroundWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                        String mLogging = "- BackgroundOnConsoleMessage Fragment - " + viewPager.getCurrentItem() + " : Error is: "
                                + consoleMessage.message() + " at line: " +
                                consoleMessage.lineNumber() + " with sourceID: " +
                                consoleMessage.sourceId();
                        Log.d("Error", "" + mLogging);

                        return true;
                    }

                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                        // Each alert sets one of the three scraped fields. The merge below runs
                        // only once all three are non-empty, so it first runs on the last of the
                        // three and again on any later alert.
                        String[] jsStatement = new String[]{
                                "ClientName:",
                                "ProfilePic:",
                                "CoverPic:"};

                        int select = -1;

                        int i = 0;
                        for (String desiredString : jsStatement) {
                            if (message.contains(desiredString)) {
                                select = i;
                                break;
                            }

                            i++;
                        }
                        switch (select) {
                            case 0:

                                String nameStr = "ClientName:";

                                Pattern pattern = Pattern.compile(nameStr);
                                Matcher matcher = pattern.matcher(message);
                                if (matcher.find()) {
                                    scrapedName = "";
                                    scrapedName = message.substring(matcher.end()).trim();

                                } else {
                                    scrapedName = "";
                                }

                                break;

                            case 1:
                                String imageStr = "ProfilePic:";

                                Pattern pattern2 = Pattern.compile(imageStr);
                                Matcher matcher2 = pattern2.matcher(message);
                                if (matcher2.find()) {
                                    scrapedImageSrc = "";
                                    scrapedImageSrc = message.substring(matcher2.end()).trim();


                                    if (!scrapedImageSrc.equals("0")) {

                                        scrapedImageSrc = scrapedImageSrc.replaceAll("url", "");
                                        scrapedImageSrc = scrapedImageSrc.replaceAll("[()']", "");
                                        scrapedImageSrc = scrapedImageSrc.replaceAll("\"", "");
                                    }

                                } else {
                                    scrapedImageSrc = "";
                                }

                                break;

                            case 2:

                                String coverStr = "CoverPic:";

                                Pattern pattern3 = Pattern.compile(coverStr);
                                Matcher matcher3 = pattern3.matcher(message);
                                if (matcher3.find()) {
                                    scrapedCoverSrc = "";
                                    scrapedCoverSrc = message.substring(matcher3.end()).trim();

                                    if (!scrapedCoverSrc.equals("0")) {

                                        // The cover is cleaned the same way, except that only the
                                        // literal "url(" and ")" are removed; a URL starting with
                                        // the scontent-fa3-1 host then has that host replaced by
                                        // scontent-fra3-1.
                                        scrapedCoverSrc = scrapedCoverSrc.replace("url(", "");
                                        scrapedCoverSrc = scrapedCoverSrc.replace(")", "");
                                        scrapedCoverSrc = scrapedCoverSrc.replaceAll("[']", "");
                                        scrapedCoverSrc = scrapedCoverSrc.replaceAll("\"", "");

                                        if (scrapedCoverSrc.startsWith("https://scontent-fa3-1.xx.fbcdn.net")) {
                                            scrapedCoverSrc = scrapedCoverSrc.replaceAll("https://scontent-fa3-1.xx.fbcdn.net", "https://scontent-fra3-1.xx.fbcdn.net");
                                        }

                                    }
                                } else {
                                    scrapedCoverSrc = "";
                                }

                                break;

                        }

                        if (!scrapedName.equals("") && !scrapedImageSrc.equals("") && !scrapedCoverSrc.equals("")) {

                            // Looks up the current userId; the callbacks run on the io thread, so
                            // view and WebView work below is posted to handler.
                            database.hasUser(userId)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new DisposableObserver<Boolean>() {

                                        @Override
                                        public void onNext(Boolean isUserExist) {
                                            Log.d("BackgroundHelper() - CheckIfUserExist", " - " + isUserExist);
                                            cookieUserValid = isUserExist;
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            cookieUserValid = false;
                                        }

                                        @Override
                                        public void onComplete() {
                                            // Known user: each field that differs from the current
                                            // static and is not "0" (nor "Back" for the name) is
                                            // updated in the database and preferences, and a new
                                            // image or cover also refreshes the disk cache under
                                            // the name or the name plus "_Cover". The first
                                            // acceptable result then blanks and hides the reader
                                            // and loads the picture.
                                            if (cookieUserValid) {
                                                if (!clientName.equals(scrapedName) && !scrapedName.equals("0") && !scrapedName.equals("Back")) {

                                                    database.updateUser(userId, scrapedName, "", "", "");
                                                    preferences.saveString("ClientName", scrapedName);
                                                    clientName = scrapedName;

                                                }

                                                if (!clientImageSrc.equals(scrapedImageSrc) && !scrapedImageSrc.equals("0")) {

                                                    database.updateUser(userId, "", scrapedImageSrc, "", "");
                                                    preferences.saveString("ClientImgSrc", scrapedImageSrc);

                                                    clientImageSrc = scrapedImageSrc;
                                                    networkHelper.refreshImage(preferences.getString("ClientName"), scrapedImageSrc);

                                                }

                                                if (!clientCoverSrc.equals(scrapedCoverSrc) && !scrapedCoverSrc.equals("0")) {

                                                    database.updateUser(userId, "", "", scrapedCoverSrc, "");
                                                    preferences.saveString("ClientCoverSrc", scrapedCoverSrc);

                                                    clientCoverSrc = scrapedCoverSrc;
                                                    networkHelper.refreshImage(preferences.getString("ClientName") + "_Cover", scrapedCoverSrc);

                                                }

                                                if (!scrapedFlag) {
                                                    if (!scrapedName.equals("NoExist") && !scrapedName.equals("Back") && !scrapedImageSrc.equals("NoExist")) {
                                                        scrapedFlag = true;

                                                        // about:blank replaces the profile page before the
                                                        // reader is hidden, so its page and scripts no
                                                        // longer run; this runs on the main thread through
                                                        // handler.
                                                        handler.post(() -> {
                                                            backgroundWebView.loadUrl("about:blank");
                                                            backgroundWebView.setVisibility(View.GONE);
                                                            loadProfileImage(Uri.parse(clientImageSrc), clientImageSrc);

                                                        });
                                                        Log.d("ClientName", "" + scrapedName);
                                                        Log.d("ImageSrc", "" + scrapedImageSrc);
                                                        Log.d("CoverSrc", "" + scrapedCoverSrc);
                                                    }

                                                }
                                            } else {

                                                // New user: a full row is inserted with the cookie
                                                // held in userCookie, which insertToDatabase set for
                                                // an unknown id, and the statics and preferences
                                                // take the scraped values. A name of NoExist or
                                                // Back, or a picture of NoExist, is not stored.
                                                if (!scrapedFlag) {
                                                    if (!scrapedName.equals("NoExist") && !scrapedName.equals("Back") && !scrapedImageSrc.equals("NoExist")) {

                                                        database.insertUser(userId, scrapedName, scrapedImageSrc, scrapedCoverSrc, userCookie);
                                                        preferences.saveString("ClientName", scrapedName);
                                                        preferences.saveString("ClientImgSrc", scrapedImageSrc);
                                                        preferences.saveString("ClientCoverSrc", scrapedCoverSrc);
                                                        scrapedFlag = true;

                                                        handler.post(() -> {
                                                            backgroundWebView.loadUrl("about:blank");
                                                            backgroundWebView.setVisibility(View.GONE);
                                                            loadProfileImage(Uri.parse(scrapedImageSrc), scrapedImageSrc);

                                                        });
                                                        clientName = scrapedName;
                                                        clientImageSrc = scrapedImageSrc;
                                                        clientCoverSrc = scrapedCoverSrc;

                                                        Log.d("ClientName", "" + scrapedName);
                                                        Log.d("ImageSrc", "" + scrapedImageSrc);
                                                        Log.d("CoverSrc", "" + scrapedCoverSrc);

                                                    }

                                                }
                                            }
                                        }

                                    });


                        }


                        // Confirmed for every alert so the profile script on the page can
                        // continue.
                        result.confirm();
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Loads the toolbar profile picture through Fresco. Nothing happens before
     * setupProfileMenuItem has found the view, and loadedProfileUrl changes only when a load
     * starts, so an early call does not block a later one for the same URL. The textColor filter
     * tints the placeholder; it is removed when the final image is set and restored on failure.
     */
    public final void loadProfileImage(Uri downloadLink, String downloadUrl) {
        if (profileImageView != null && !loadedProfileUrl.equals(downloadUrl)) {
            loadedProfileUrl = downloadUrl;
            // Posted to the view so the controller is built on the main thread.
            profileImageView.post(new Runnable() {
                @Override
                public void run() {
                    profileImageView.setColorFilter(Color.parseColor(textColor));


                    ImageRequest imageRequest =
                            ImageRequestBuilder.newBuilderWithSource(downloadLink)
                                    .build();

                    PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();


                    controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            super.onFailure(id, throwable);
                            profileImageView.setColorFilter(Color.parseColor(textColor));
                        }

                        @Override
                        public void onRelease(String id) {
                            super.onRelease(id);
                        }

                        @Override
                        public void onSubmit(String id, Object callerContext) {
                            super.onSubmit(id, callerContext);
                        }

                        @Override
                        public void onIntermediateImageFailed(String id, Throwable throwable) {
                            super.onIntermediateImageFailed(id, throwable);
                        }

                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            super.onFinalImageSet(id, imageInfo, animatable);
                            profileImageView.setColorFilter(0);
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                            super.onIntermediateImageSet(id, imageInfo);
                        }
                    });
                    controllerBuilder.setImageRequest(imageRequest);
                    profileImageView.setController(controllerBuilder.build());
                }
            });
        }
    }


    public boolean isFabHidden() {
        return fabHidden;
    }


    /**
     * Switches the photo button between actions. A call is ignored when currentFabAction already
     * contains the new action, so "FacebookAlbumPhoto" twice in a row does nothing, and an empty
     * action is always ignored because every string contains the empty string.
     */
    public void setFabAction(String mAction) {

        if (!currentFabAction.contains(mAction)) {
            currentFabAction = mAction;

            switch (currentFabAction) {
                case "FacebookSinglePhoto":
                    setFabIcon(photoButton, 2131231092);
                    photoButton.setOnClickListener(v -> {
                        currentFragment.getWebView().loadUrl(notifier.singlePhotoScript());
                        // lastPhotoUrl is read 300 ms after the single-photo script is injected,
                        // not at the moment of the tap.
                        currentFragment.getWebView().postDelayed(() -> showDialog("PhotoDialog", "null", lastPhotoUrl), 300);
                    });
                    break;
                case "FacebookAlbumPhoto":
                    setFabIcon(photoButton, 2131231078);
                    photoButton.setOnClickListener(v -> {
                        currentFragment.getWebView().loadUrl(notifier.albumPhotoScript());
                        currentFragment.getWebView().postDelayed(() -> utilities.showSnackbar(coordinatorLayout, "Touch the Photo"), 300);

                    });
                    break;
                case "FanPageAndProfile":
                    setFabIcon(photoButton, 2131230984);
                    photoButton.setOnClickListener(v -> currentFragment.getWebView().postDelayed(() -> showDialog("PhotoDialog", "null", photoUrl), 300));
                    break;

                case "StoryButton":

                    setFabIcon(photoButton, 2131231092);

                    photoButton.setOnClickListener(v -> currentFragment.getWebView().loadUrl(notifier.storySourceScript()));
                    break;

                case "HideButton":
                    fabHidden = true;
                    photoButton.hide();
                    break;

            }

            // Any action other than HideButton shows the button and makes it VISIBLE if it is
            // still INVISIBLE from setupToolbarColors.
            if (!currentFabAction.contains("HideButton")) {
                fabHidden = false;
                if (photoButton.isOrWillBeHidden()) photoButton.show();
                if (photoButton.getVisibility() == View.INVISIBLE) photoButton.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Shows an indefinite snackbar once per upgrade. The version saved in the myapp preferences
     * defaults to 0, so a fresh install sees it too; if the package info cannot be read,
     * currentVersion stays 0 and nothing is shown. The new version is saved at once, so dismissing
     * the snackbar does not bring it back.
     */
    public final void showChangeLog(CoordinatorLayout mCoordinatorLayout) {

        // Get current version code
        int currentVersion = 0;

        SharedPreferences prefs = getSharedPreferences("myapp", MODE_PRIVATE);

        // Get saved version code
        int savedVersion = prefs.getInt("version_number", 0);

        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

        } catch (Exception e) {
            // Pass
        }

        // Show the changelog once after an upgrade
        if (currentVersion > savedVersion) {

            Snackbar addedDialog = Snackbar.make(mCoordinatorLayout, getString(2131886395) + " " + getString(2131886236), Snackbar.LENGTH_INDEFINITE)
                    // Set a view text button
                    .setAction(getString(2131886407), v -> Observable.create(e -> {
                        try {
                            // The action passes through an io thread only to post back to the main
                            // thread, where the changelog dialog opens 250 ms later.
                            handler.post(() -> handler.postDelayed(() -> dialogManager.show("mChangeLogView", "", false, true), 250));
                            e.onComplete();
                        } catch (Exception ex) {
                            e.onError(ex);
                        }
                    }).subscribeOn(Schedulers.io()).subscribe());

            // Same theme split as the floating buttons: accent with contrast text in themes 1, 2,
            // 5 and 6, otherwise main with text colour.
            int selectedTab = utilities.getThemeIndex();
            if (selectedTab == 1 || selectedTab == 2 || selectedTab == 5 || selectedTab == 6) {
                addedDialog.setBackgroundTint(Color.parseColor(accentColor));
                addedDialog.setActionTextColor(Color.parseColor(contrastTextColor));
            } else {
                addedDialog.setBackgroundTint(Color.parseColor(mainColor));
                addedDialog.setActionTextColor(Color.parseColor(textColor));
            }

            if (!addedDialog.isShown()) {
                addedDialog.show();
            }

            // Update the shared preferences with the current version code
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("version_number", currentVersion);
            editor.apply();
        }
    }

    /**
     * Builds the pager and tabs. setupWithViewPager recreates the tabs from the adapter, so
     * colours and icons are applied after it.
     */
    public final void setupTabs() {
        final MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(mainPagerAdapter);
        tabLayout.setVisibility(View.VISIBLE);


        tabLayout.setupWithViewPager(viewPager);

        if (utilities.getThemeIndex() != 6) {

            // The first entry matches unselected tabs and uses mainColor darkened by half (gray
            // for theme 6); selected tabs fall through to the later entries and use textColor.
            tabLayout.setTabIconTint(new ColorStateList(
                    new int[][]{new int[]{-android.R.attr.state_selected}, new int[]{android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled}},
                    new int[]{utilities.shadeColor(Color.parseColor(mainColor), -0.5), Color.parseColor(textColor), Color.parseColor(textColor)}));
        } else {
            tabLayout.setTabIconTint(new ColorStateList(
                    new int[][]{new int[]{-android.R.attr.state_selected}, new int[]{android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled}},
                    new int[]{utilities.shadeColor(Color.GRAY, -0.5), Color.parseColor(textColor), Color.parseColor(textColor)}));
        }


        tabLayout.setBackgroundColor(Color.parseColor(mainColor));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(textColor));

        tabLayout.setTabRippleColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled}},
                new int[]{Color.parseColor(textColor), Color.parseColor(textColor)}));


        int[] tabIconsLightTheme = {
                2131231035,
                2131231033,
                2131231082,
                2131231013,
                2131231045};

        // Iterate over all tabs and set the respective icon
        for (int i = 0; i < 5; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // Icons are assigned by index to the first five tabs; a tab that does not exist is
                // skipped.
                tab.setIcon(tabIconsLightTheme[i]);
            }
        }


        // Keep all five tabs in memory
        viewPager.setOffscreenPageLimit(5);

        viewPager.setCurrentItem(0, false);

        viewPager.setScrollDuration(175);


        // ViewPagerAnimationKey values 1 to 16 pick a page transformer; any other value, including
        // 0, keeps the default slide.
        switch (preferences.getInt("ViewPagerAnimationKey")) {
            case 1:
                viewPager.setPageTransformer(true, new FadeZoomTransformer());
                break;
            case 2:
                viewPager.setPageTransformer(true, new ScaleFadeTransformer());

                break;
            case 3:
                viewPager.setPageTransformer(true, new SpinZoomTransformer());
                break;

            case 4:
                viewPager.setPageTransformer(true, new SpinFadeTransformer());

                break;

            case 5:
                viewPager.setPageTransformer(true, new SpinPowerTransformer());

                break;
            case 6:

                viewPager.setPageTransformer(true, new TurnTransformer());

                break;

            case 7:
                viewPager.setPageTransformer(true, new ZoomVisibilityTransformer());
                break;

            case 8:
                viewPager.setPageTransformer(true, new FadeSlideTransformer());
                break;
            case 9:
                viewPager.setPageTransformer(true, new ReverseCubeTransformer());
                break;

            case 10:
                viewPager.setPageTransformer(true, new DepthCubeTransformer());
                break;

            case 11:
                viewPager.setPageTransformer(true, new ReverseDepthTransformer());
                break;
            case 12:
                viewPager.setPageTransformer(true, new DepthScaleTransformer());
                break;

            case 13:
                viewPager.setPageTransformer(true, new TiltFadeTransformer());
                break;
            case 14:
                viewPager.setPageTransformer(true, new CubeFlipTransformer());

                break;

            case 15:
                viewPager.setPageTransformer(true, new WheelTransformer());

                break;
            case 16:
                viewPager.setPageTransformer(true, new SpinTurnTransformer());

                break;
        }


        // currentFragment is first set here, 100 ms later, from the adapter's page for the current
        // item, and the keyboard controller is attached to its WebView. Until then it is null, and
        // onOptionSelected, callFabControlOnSelect and onBackPressed need it set.
        handler.postDelayed(() -> {
            currentFragment = (MainActivityFragment) mainPagerAdapter.getFragment(viewPager.getCurrentItem());
            if (currentFragment != null && currentFragment.getWebView() != null) {
                new KeyboardFabController(this, currentFragment.getWebView(), searchButton, photoButton)
                        .attachKeyboardListener(currentFragment.getWebView());
            }
        }, 100);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
                Log.d("onPageScrollStateChanged()", "" + i);

            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
                Log.d("onPageScrolled()", "" + i);

            }

            @Override
            public void onPageSelected(int i) {
                Log.d("onPageSelected()", "" + i);
                // currentFragment follows every page change; tab 4 skips the photo button check,
                // and every page clicks its jewel in the badge page.
                currentFragment = (MainActivityFragment) mainPagerAdapter.getFragment(viewPager.getCurrentItem());
                if (i != 4) {
                    callFabControlOnSelect();
                }

                callBadgeControlOnSelect(i);

            }
        });

        // Add the listener that will change the current tab if the tab is tapped
        tabLayout.clearOnTabSelectedListeners();
        // clearOnTabSelectedListeners above also removes the listener setupWithViewPager added, so
        // selectTab here is what moves the pager when a tab is tapped. Reselecting a tab scrolls
        // or reloads it and clicks its jewel.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.d("onTabReselected()", "" + tab.getPosition());
                loadTabUrl(tab.getPosition());
                callBadgeControlOnSelect(tab.getPosition());
            }
        });
    }

}
