/*
 * Shows an account screen that colors its views from values held in MainActivity, fills a profile
 * header from stored client data, loads a promotional banner image and builds a fixed 14-entry
 * navigation list. onCreate runs initFields first, which sets up preferences and helpers, loads
 * stored promo values and randomly picks a banner source. It then runs bindViews, applyTheme and
 * setupMenu, and setupMenu calls loadClientInfo and loadBanner, so the themed placeholders are set
 * before stored data replaces them. loadBanner picks one of three banner loaders; loadGameZopPhoto
 * and loadSingleQuiz fall back to loadDefaultBanner when their stored values are empty. Menu
 * clicks and back presses are posted through a shared Handler, and leaving the app goes through an
 * optional confirmation dialog before exitToHome.
 */
package com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.AutoLoginPackage;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.SpecialSearchActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.FacebookUrlHandler;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.LoginActivity;
import com.DaldaNex.V.X.MiniSocial.Productivity.MiniPare.NativeTempaltes.NativeAdsTemplateView;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.MainBaseSettings;
import com.DaldaNex.V.X.MiniSocial.Utility.Languages.Base.BaseActivityLanguage;
import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.Techniques;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.ads.AdManager;
import app.feedback.FeedbackLauncher;
import app.firstsetup.dialog.FirstSetupPresenter;
import app.model.menu.MenuItem2;
import app.navigation.ActivityLauncher;
import app.navigation.AppPreferences;
import app.navigation.UiHelper;
import app.share.ShareHelper;
import app.ui.menu.grid.HomeMenuAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Activity whose public view and state fields are all assigned during onCreate; none of the view
 * fields can be used before bindViews has run.
 */
public class AutoLogin extends BaseActivityLanguage {
    public LinearLayout headerLayout, bodyLayout, profileLayout, hiddenLayout, promoLayout, feedbackLayout,
            supportLayout;
    public TextView nameText, menuTextOne, promoText, menuTextThree, menuTextFour,
            titleText;
    /**
     * photoUrl holds either a YouTube video code or a full image address. loadDefaultBanner builds
     * a thumbnail address from the code, while loadGameZopPhoto and loadSingleQuiz parse the
     * address directly. The backup fields hold the pair saved the last time loadDefaultBanner
     * fetched a thumbnail from the network.
     */
    public String photoUrl = "", videoUrl = "", promoterName = "", backupVideoUrl = "", backupPhotoUrl = "";

    public Toolbar toolbar;
    public ImageView menuIconOne, menuIconTwo, menuIconThree, menuIconFour;
    public SimpleDraweeView avatarImage, bannerImage;
    public NativeAdsTemplateView nativeAdView;
    /**
     * Static, so it is shared by every instance of this screen; it is true from onStart until
     * onStop.
     */
    public static boolean isActive;
    public View overlayView;

    /**
     * Kept in a field because the button lambdas dismiss it by reference and onDestroy must
     * dismiss it so its window does not outlive the activity.
     */
    public AlertDialog exitDialog;


    public AdManager adManager;

    /**
     * Created in initFields; every stored promo, client, user and exit-confirmation value on this
     * screen is read through it.
     */
    public AppPreferences promoSettings;
    public LottieAnimationView lottieView;
    public FrameLayout promoFrame;
    public UiHelper dialogHelper;
    /**
     * Single Handler created on the main thread during onCreate and shared by the exit dialog,
     * back press and menu clicks for their delayed actions.
     */
    public Handler handler;
    /**
     * Set by a coin flip in initFields. Both loadBanner and the promo click handlers read it, so
     * for one activity instance the banner source and the click target follow the same choice.
     */
    public boolean useGameZop = false;
    public ActivityLauncher navigator;
    /**
     * Named rateManager but created as a FirstSetupPresenter; exitToHome checks whether it is
     * showing, and menu entry 9 shows it with the rating title.
     */
    public FirstSetupPresenter rateManager;
    /**
     * An empty value counts as a missing title: loadDefaultBanner then switches to the built-in
     * promo.
     */
    public String videoTitle = "";

    /**
     * Cleared once loadAvatar succeeds, so later loadClientInfo calls leave the loaded avatar and
     * name alone.
     */
    public boolean showClientInfo = true;

    /**
     * Checks useGameZop first, then the static AppPreferences.isIndia flag, and otherwise uses the
     * default banner. For example, useGameZop false and isIndia true calls loadSingleQuiz, which
     * itself falls back to loadDefaultBanner if the quiz title or photo is empty.
     */
    public void loadBanner() {
        String turnLog = "GameZopTurn: " + useGameZop;
        if (useGameZop) {
            loadGameZopPhoto();
        } else {
            if (AppPreferences.isIndia) {
                loadSingleQuiz();
            } else {
                loadDefaultBanner();
            }

        }
    }


    /**
     * An open rating dialog takes priority: if rateManager is showing and cancelable, the call
     * only dismisses it and the activity stays. Otherwise it finishes and starts the launcher home
     * screen, so the app moves to the background instead of returning to an earlier activity. A
     * null rateManager skips the dialog check and goes straight to the home screen.
     */
    public final void exitToHome() {
        if (rateManager != null) {
            if (rateManager.isShowing() && rateManager.getCancelable()) {
                rateManager.dismiss();
            } else {
                finish();
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
            }
        } else {
            finish();
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
        }
    }

    public final void showExitDialog() {
        // The native ad layout is wrapped in a horizontally centered RelativeLayout so it can be
        // passed to the dialog as a single custom view.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        View nativeTemplateView = LayoutInflater.from(this).inflate(R.layout.native_ad, null);
        NativeAdsTemplateView templateView = nativeTemplateView.findViewById(R.id.native_ad_2);

        final RelativeLayout.LayoutParams rel_btn = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rel_btn.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.addView(nativeTemplateView, rel_btn);

        MaterialAlertDialogBuilder builder = this.dialogHelper.createDialogBuilder();
        builder.setIcon(this.dialogHelper.getTintedIcon(R.drawable.quit));

        // The ad view is attached only when the ad manager allows it; otherwise the dialog shows
        // just its icon, title, message and buttons.
        if (adManager.canShowNativeAd()) {
            builder.setView(relativeLayout);
        }

        builder.setTitle(getString(R.string.dialog_title_closeapp)).setMessage(getString(R.string.closeapp_summary));
        // Both lambdas read exitDialog at click time, after it has been assigned below, so they
        // dismiss this dialog.
        builder.setNegativeButton(getString(R.string.close), (dialog, which) -> exitDialog.dismiss());
        builder.setPositiveButton(getString(R.string.yes_option), (dialog, which) -> {
            exitDialog.dismiss();
            // exitToHome runs 300 ms after the dismiss, posted on the shared handler rather than
            // called inside the click callback.
            handler.postDelayed(this::exitToHome, 300);
        });

        exitDialog = builder.create();
        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.setCancelable(true);

        // Showing a dialog on a finishing activity can fail with a bad window token, so in that
        // case the dialog is built but never shown.
        if (!isFinishing()) {
            // Button colors and the ad load are applied in the show listener because getButton
            // returns null until the dialog has been shown.
            exitDialog.setOnShowListener(dialogInterface -> {
                adManager.initNativeTemplateAd(templateView, true);
                exitDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor(MainActivity.accentColor));
                exitDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor(MainActivity.accentColor));
            });
            exitDialog.show();
        }
    }

    /**
     * Loads uri into bannerImage. Only the overridden onFailure, which receives a Throwable, adds
     * behaviour: it hides the overlay and paints the banner secondaryColor. The other overrides
     * just call super.
     */
    public final void loadBannerImage(Uri uri) {
        // Each call builds a fresh request and controller; setting the new controller on
        // bannerImage replaces whatever image it was loading or showing before.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();

        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();

        controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                overlayView.setVisibility(View.GONE);
                bannerImage.setBackgroundColor(Color.parseColor(MainActivity.secondaryColor));
                String crashReport = "onFailure - " + throwable.fillInStackTrace();
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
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
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
            }
        });

        controller.setImageRequest(request);
        bannerImage.setController(controller.build());
    }

    /**
     * Must run after bindViews, since every view it touches is assigned there. It must also run
     * before setupMenu, because it sets the placeholder avatar and name text that loadClientInfo
     * may then overwrite. Every color is a MainActivity string passed to Color.parseColor, which
     * throws IllegalArgumentException on a value it cannot parse.
     */
    public final void applyTheme() {
        dialogHelper.setStatusAndNavigationBarColor(this, 0, Color.parseColor(MainActivity.secondaryColor), false, 0);
        toolbar.setTitle(getString(R.string.nav_account));
        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, hence the guard before changing the up arrow.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        toolbar.setBackgroundColor(Color.parseColor(MainActivity.mainColor));
        toolbar.setTitleTextColor(Color.parseColor(MainActivity.textColor));
        headerLayout.setBackgroundColor(Color.parseColor(MainActivity.secondaryColor));
        bodyLayout.setBackgroundColor(Color.parseColor(MainActivity.secondaryColor));

        nameText.setTextColor(Color.parseColor(MainActivity.textColor));
        menuTextOne.setTextColor(Color.parseColor(MainActivity.textColor));
        promoText.setTextColor(Color.parseColor(MainActivity.textColor));
        menuTextThree.setTextColor(Color.parseColor(MainActivity.textColor));
        menuTextFour.setTextColor(Color.parseColor(MainActivity.textColor));

        // The placeholder avatar is tinted with the text color; loadAvatar removes the tint only
        // when a real image arrives.
        avatarImage.setImageResource(R.drawable.account_get_info_picture);
        avatarImage.setColorFilter(Color.parseColor(MainActivity.textColor));
        nameText.setText(getString(R.string.account_get_info));

        menuIconOne.setColorFilter(Color.parseColor(MainActivity.textColor));
        menuIconTwo.setColorFilter(Color.parseColor(MainActivity.textColor));
        menuIconThree.setColorFilter(Color.parseColor(MainActivity.textColor));
        menuIconFour.setColorFilter(Color.parseColor(MainActivity.textColor));

        menuIconOne.setImageResource(R.drawable.colored_log_out);
        menuIconTwo.setImageResource(R.drawable.colored_youtube);
        menuIconThree.setImageResource(R.drawable.colored_feedback);
        menuIconFour.setImageResource(R.drawable.colored_share);

        menuTextOne.setText(getString(R.string.nav_remove));
        promoText.setText(getString(R.string.check_out));
        menuTextThree.setText(getString(R.string.chat_feed));
        menuTextFour.setText(getString(R.string.contact_list_support));

        titleText.setBackgroundColor(Color.parseColor(MainActivity.secondaryColor));
        titleText.setTextColor(Color.parseColor(MainActivity.textColor));

        dialogHelper.loadLottieAnimation(lottieView, true, "", R.raw.spinner, R.drawable.colored_youtube, false,
                MainActivity.mainColor, true, true, Techniques.ZoomIn, false,
                (int) getResources().getDimension(R.dimen._14sdp), 250, 250);

        // mainColor fills the banner while its image loads; a failed load switches it to
        // secondaryColor in loadBannerImage.
        bannerImage.setBackgroundColor(Color.parseColor(MainActivity.mainColor));
    }

    /**
     * Reads one stored image address. When it is present, it becomes photoUrl and is loaded
     * directly as a URI with center-crop scaling, and the visible title becomes the app name.
     * getString must return a non-null value, since equals is called on it. An empty value hands
     * over to loadDefaultBanner, which then sees the photoUrl and videoTitle that initFields
     * loaded.
     */
    public final void loadGameZopPhoto() {
        String GameZopPhotosInfo = promoSettings.getString("GameZopPhotos_Single_Photo");
        String GameZopTitleInfo;

        if (!GameZopPhotosInfo.equals("")) {
            bannerImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

            promoText.setText(getString(R.string.GameZopPromo)); // Change promo text
            photoUrl = GameZopPhotosInfo;
            videoTitle = getString(R.string.app_name); // Change title

            GameZopTitleInfo = videoTitle;
            titleText.setText(GameZopTitleInfo);

            loadBannerImage(Uri.parse(photoUrl));

            String titleLog = "GameZopTitle: " + videoTitle;
            String photoLog = "GameZopPhotos_Single_Photo: " + GameZopPhotosInfo;
        } else {
            loadDefaultBanner();
        }

    }

    /**
     * Builds the banner from the values loaded by initFields, preferring a cached local file over
     * a network thumbnail.
     */
    public final void loadDefaultBanner() {
        ContextWrapper contextWrapper = new ContextWrapper(this);
        // getDir returns a private directory for this app, creating it if needed; the cached
        // banner is looked up there.
        File directory = contextWrapper.getDir("MiniImageDir", Context.MODE_PRIVATE);

        // The path is built from photoUrl before the fallback below can replace it, so it names
        // the stored code, not the built-in one.
        File photoFile = new File(directory, photoUrl + ".jpeg");
        // Any single empty value discards all three stored values. So a stored title with an empty
        // video code still ends up showing the built-in code and title, with the title view
        // hidden.
        if (videoTitle.equals("") || photoUrl.equals("") || videoUrl.equals("")) {
            titleText.setVisibility(View.GONE); // Hide titleText
            photoUrl = "4xPqXuEqupM"; // YouTube video code of banner
            videoUrl = "4xPqXuEqupM"; // YouTube video code of video
            videoTitle = "Mini For Facebook - Mini Social Official Trailer 3 (Full HD)";
            promoterName = "Self Advertise"; // Promoter name
        } else {
            titleText.setText(videoTitle);
        }

        // The network thumbnail is used unless the cached file exists and both backups match the
        // current values. Example: stored photoUrl abc with abc.jpeg present and unchanged backups
        // loads the local file. If videoUrl changed since the last fetch, the backups differ, so
        // the YouTube thumbnail for abc is fetched and the new pair is saved as backups for
        // initFields to read on the next creation. This method never writes the image file itself.
        if (!photoFile.exists() || !backupVideoUrl.equals(videoUrl) || !backupPhotoUrl.equals(photoUrl)) {
            promoSettings.saveString("mVideoUrlFinaleBackUp", videoUrl);
            promoSettings.saveString("mPhotoUrlFinaleBackUp", photoUrl);
            loadBannerImage(Uri.parse("https://img.youtube.com/vi/" + photoUrl + "/maxresdefault.jpg"));
        } else {
            loadBannerImage(Uri.fromFile(photoFile));
        }
    }

    /**
     * Needs both a stored quiz title and a photo address. If either is empty, nothing here changes
     * and loadDefaultBanner runs with the initFields values. On success the address is loaded
     * directly as a URI, and the stored title is shown and kept in videoTitle.
     */
    public final void loadSingleQuiz() {
        String SingleQuizPhotosInfo = promoSettings.getString("SingleQuizBannerPhoto");
        String SingleQuizTitleInfo = promoSettings.getString("SingleQuizTitle");

        if (!SingleQuizTitleInfo.equals("") && !SingleQuizPhotosInfo.equals("")) {
            promoText.setText(getString(R.string.GameZopPromo)); // Change promo text
            photoUrl = SingleQuizPhotosInfo;
            videoTitle = SingleQuizTitleInfo; // Change title
            titleText.setText(SingleQuizTitleInfo);
            loadBannerImage(Uri.parse(photoUrl));

            String titleLog = "SingleQuizTitle: " + SingleQuizTitleInfo;
            String photoLog = "SingleQuizBannerPhoto: " + SingleQuizPhotosInfo;
        } else {
            loadDefaultBanner();
        }

    }

    /**
     * Does nothing once showClientInfo is false. The stored name replaces the placeholder from
     * applyTheme only when it is neither empty nor equal to the clientNameEmpty string. The name
     * is read with getPrivateString, the image address with getString.
     */
    public final void loadClientInfo() {
        if (showClientInfo) {
            if (!promoSettings.getPrivateString("ClientName").equals("") &&
                    !promoSettings.getPrivateString("ClientName").equals(getString(R.string.clientNameEmpty))) {
                nameText.setText(promoSettings.getPrivateString("ClientName"));
            }

            if (!promoSettings.getString("ClientImgSrc").equals("")) {
                // The avatar is requested only when an image address is stored; the tinted
                // placeholder stays until that load succeeds.
                loadAvatar(Uri.parse(promoSettings.getString("ClientImgSrc")));
            }
        }
    }

    /**
     * The overridden onFailure restores the tinted placeholder. The overridden onFinalImageSet clears the tint and sets
     * showClientInfo to false.
     */
    public final void loadAvatar(Uri uri) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();

        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                avatarImage.setColorFilter(Color.parseColor(MainActivity.textColor));
                avatarImage.setImageResource(R.drawable.account_get_info_picture);
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                showClientInfo = false;
                avatarImage.setColorFilter(0);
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
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
            }
        });

        controller.setImageRequest(request);
        avatarImage.setController(controller.build());
    }

    /**
     * Creates the AdManager here, so onResume's null check passes on every resume after onCreate.
     * Every other statement looks up a view in the layout set in onCreate, so this must follow
     * setContentView.
     */
    public final void bindViews() {
        adManager = new AdManager(this);
        toolbar = findViewById(R.id.account_toolbar);
        headerLayout = findViewById(R.id.header);
        bannerImage = findViewById(R.id.video_image);
        lottieView = findViewById(R.id.lottie);
        nativeAdView = findViewById(R.id.native_ad);
        promoFrame = findViewById(R.id.promo_frame);
        overlayView = findViewById(R.id.overlay);
        bodyLayout = findViewById(R.id.body);
        profileLayout = findViewById(R.id.profile);
        hiddenLayout = findViewById(R.id.hidden);
        menuIconOne = findViewById(R.id.menu_img_one);
        menuTextOne = findViewById(R.id.menu_txt_one);
        avatarImage = findViewById(R.id.account_info_picture);
        promoLayout = findViewById(R.id.promo);
        menuIconTwo = findViewById(R.id.menu_img_two);
        promoText = findViewById(R.id.promo_txt);
        nameText = findViewById(R.id.profile_txt);
        feedbackLayout = findViewById(R.id.feedback);
        menuIconThree = findViewById(R.id.menu_img_three);
        menuTextThree = findViewById(R.id.menu_txt_three);
        supportLayout = findViewById(R.id.support);
        menuIconFour = findViewById(R.id.menu_img_four);
        menuTextFour = findViewById(R.id.menu_txt_four);
        titleText = findViewById(R.id.video_title);

        // Both rows start hidden. setupMenu still installs their click listeners, but they cannot
        // be reached while the rows are gone.
        hiddenLayout.setVisibility(View.GONE);
        supportLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Confirmation is on only when the stored string is exactly "true". Any other value,
        // including an empty one, calls exitToHome after 50 ms, and exitToHome still dismisses a
        // showing rating dialog first.
        if (promoSettings.getString("CloseConfirmKey")
                .equals("true")) {
            showExitDialog();
        } else {
            handler.postDelayed(this::exitToHome, 50);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // NOSENSOR fixes the screen in the device's natural orientation, ignoring the orientation
        // sensor.
        int mode = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        setRequestedOrientation(mode);
        setContentView(R.layout.activity_auto_login);

        MainActivity.needsServiceRestart = true;

        // initFields must come first because applyTheme uses dialogHelper, and setupMenu uses
        // promoSettings, handler, navigator and the promo fields it loads. bindViews must precede
        // both because they touch the views.
        initFields();
        bindViews();

        applyTheme();
        setupMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog window from outliving the activity; clearing the field
        // drops the reference to it.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }

        if (nativeAdView != null) {
            nativeAdView.destroyNativeAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adManager != null) {
            // Runs on every resume, so the timed ad request and the native ad load repeat each
            // time the user returns to this screen.
            adManager.callAdWithTimer("mAutoLoginTimerAd", 5, 5);
            adManager.initNativeTemplateAd(nativeAdView, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }

    /**
     * Installs click handlers and builds the navigation list. The icon array and R.array.menu are
     * matched by index, and each index is a case in the click switch below, so adding or
     * reordering an entry means changing all three together.
     */
    public final void setupMenu() {
        final int[] imageHolder = new int[]{
                R.drawable.colored_search, R.drawable.colored_image, R.drawable.colored_facebook,
                R.drawable.message_icon, R.drawable.colored_account_create, R.drawable.colored_videos,
                R.drawable.colored_facebook_settings, R.drawable.colored_language,
                R.drawable.profile_icon, R.drawable.go_to_market,
                R.drawable.colored_share, R.drawable.colored_exclamation, R.drawable.nav_remove,
                R.drawable.colored_quit
        };

        // Client info and the banner load here, after applyTheme has set their placeholders.
        loadClientInfo();
        loadBanner();

        profileLayout.setOnClickListener(v -> {
            // The profile opens only with a stored C_User value, which is appended to the mobile
            // Facebook address; without one, a login error toast is shown.
            if (!promoSettings.getString("C_User").equals("")) {
                navigator.launchActivity(FacebookUrlHandler.class, FacebookUrlHandler.started, "FacebookUrlHandler_URL",
                        "https://touch.facebook.com/" + promoSettings.getString("C_User"),
                        R.anim.zoom_enter, R.anim.zoom_exit);
            } else {
                dialogHelper.showStyledToast(getString(R.string.login_error));
            }
        });

        // Uses the same useGameZop and isIndia flags as loadBanner: a website in a custom tab for
        // the first two cases, otherwise the YouTube video in videoUrl, which may be the built-in
        // code set by loadDefaultBanner.
        promoFrame.setOnClickListener(v -> {
            if (useGameZop) {
                dialogHelper.openLinkInCustomTab(getString(R.string.gamezopWebsite));
            } else {
                if (AppPreferences.isIndia) {
                    dialogHelper.openLinkInCustomTab(getString(R.string.mini_website));
                } else {
                    dialogHelper.openYoutubeVideo(videoUrl);
                }

            }

            String promoterLog = "Promoter - " + promoterName;
        });

        hiddenLayout.setOnClickListener(v -> {
        });

        // Same routing as the promo frame, so tapping the banner frame or the promo row does the
        // same thing.
        promoLayout.setOnClickListener(v -> {
            if (useGameZop) {
                dialogHelper.openLinkInCustomTab(getString(R.string.gamezopWebsite));
            } else {
                if (AppPreferences.isIndia) {
                    dialogHelper.openLinkInCustomTab(getString(R.string.mini_website));
                } else {
                    dialogHelper.openYoutubeVideo(videoUrl);
                }

            }
            String promoterLog = "Promoter - " + promoterName;
        });

        feedbackLayout.setOnClickListener(v ->
                new FeedbackLauncher.Builder(this)
                        .setEmail(getString(R.string.emailFeedBack))
                        .enableWithInfo()
                        .setSource("ContactUs")
                        .build()
                        .launch(this));

        supportLayout.setOnClickListener(v ->
                dialogHelper.shareText(getString(R.string.shareText)));

        RecyclerView recyclerView = findViewById(R.id.nav_list);
        recyclerView.setBackgroundColor(Color.parseColor(MainActivity.mainColor));

        final List<MenuItem2> items = new ArrayList<>();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        final String[] home_menu_strings = getResources().getStringArray(R.array.menu);

        // Assumes at least 14 strings in R.array.menu; with fewer, ArrayIndexOutOfBoundsException
        // is thrown while the screen is created.
        for (int i = 0; i < 14; i++) {
            items.add(new MenuItem2(imageHolder[i], home_menu_strings[i]));
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new HomeMenuAdapter(items, (view, position) ->

                handler.postDelayed(() -> {
                    switch (position) {
                        case 0: // Home
                            // Finishing returns to whatever activity lies below this one, with a
                            // zoom transition.
                            finish();
                            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                            break;
                        case 1: // Search
                            navigator.launchActivity(SpecialSearchActivity.class,
                                    SpecialSearchActivity.isForeground, "", "", R.anim.zoom_enter, R.anim.zoom_exit);
                            break;
                        case 2: // Mini
                            // Uses the stored package name when there is one, opening the app if
                            // it is installed or its store page otherwise. Without a stored name,
                            // it opens the store page for the package in
                            // mini_for_facebook_package.
                            if (!promoSettings.getString("mPackageNameFinale").equals("")) {

                                if (dialogHelper.isPackageInstalled(promoSettings.getString("mPackageNameFinale"))) {
                                    dialogHelper.openInstalledApp(promoSettings.getString("mPackageNameFinale"));
                                } else {
                                    dialogHelper.openPlayStoreApp(promoSettings.getString("mPackageNameFinale"));
                                }

                            } else {
                                dialogHelper.openPlayStoreApp(getString(R.string.mini_for_facebook_package));
                            }
                            break;
                        case 3: // Open account
                            if (!promoSettings.getString("C_User").equals("")) {
                                navigator.launchActivity(FacebookUrlHandler.class, FacebookUrlHandler.started, "FacebookUrlHandler_URL",
                                        "https://touch.facebook.com/" + promoSettings.getString("C_User"),
                                        R.anim.zoom_enter, R.anim.zoom_exit);
                            } else {
                                dialogHelper.showStyledToast(getString(R.string.login_error));
                            }
                            break;
                        case 4: // Create an account
                            // Starts LoginActivity with the NewAccount key and the mobile login
                            // address; unlike the other account entries, it does not need a stored
                            // user.
                            navigator.launchActivity(LoginActivity.class, LoginActivity.isForeground,
                                    "NewAccount", "https://touch.facebook.com/login", R.anim.zoom_enter, R.anim.zoom_exit);
                            break;
                        case 5: // Watch videos
                            if (!promoSettings.getString("C_User").equals("")) {
                                navigator.launchActivity(FacebookUrlHandler.class, FacebookUrlHandler.started, "FacebookUrlHandler_URL",
                                        "https://touch.facebook.com/watch/", R.anim.zoom_enter, R.anim.zoom_exit);
                            } else {
                                dialogHelper.showStyledToast(getString(R.string.login_error));
                            }
                            break;
                        case 6: // Settings
                            // Passes null for both the extra key and the address, unlike the other
                            // launches.
                            navigator.launchActivity(MainBaseSettings.class, MainBaseSettings.isActive, null,
                                    null, R.anim.zoom_enter, R.anim.zoom_exit);
                            break;
                        case 7: // Change language
                            // Uses the Without_Style key, so FacebookUrlHandler receives the
                            // language page under a different extra than the profile and watch
                            // pages.
                            navigator.launchActivity(FacebookUrlHandler.class, FacebookUrlHandler.started,
                                    "FacebookUrlHandler_URL_Without_Style", "https://touch.facebook.com/language.php",
                                    R.anim.zoom_enter, R.anim.zoom_exit);
                            break;
                        case 8: // Contact Us
                            // Contact Us and Bug Report use the same builder chain and differ only
                            // in the source tag, FeedBack or BugReport; the feedback row above
                            // uses ContactUs.
                            new FeedbackLauncher.Builder(this)
                                    .setEmail(getString(R.string.emailFeedBack))
                                    .enableWithInfo()
                                    .setSource("FeedBack")
                                    .build()
                                    .launch(this);
                            break;
                        case 9: // Rate us
                            // Once shown, this dialog takes priority in exitToHome: a back press
                            // or exit dismisses it before leaving.
                            if (rateManager != null) {
                                rateManager.show("RateView", getString(R.string.dialog_title_rate_app), true, true);
                            }
                            break;
                        case 10: // Share with friends
                            new ShareHelper(this).shareText(getString(R.string.shareText));
                            break;
                        case 11: // Bug Report
                            new FeedbackLauncher.Builder(this)
                                    .setEmail(getString(R.string.emailFeedBack))
                                    .enableWithInfo()
                                    .setSource("BugReport")
                                    .build()
                                    .launch(this);
                            break;
                        case 12: // Remove Account
                            // Removal is offered only when a C_User value is stored; dialogHelper
                            // handles the confirmation itself.
                            if (!promoSettings.getString("C_User").equals("")) {
                                dialogHelper.confirmRemoveAccount();
                            } else {
                                dialogHelper.showStyledToast(getString(R.string.login_error));
                            }
                            break;
                        case 13: // Exit
                            // Same as onBackPressed, except exitToHome runs at once, since this
                            // whole block already runs after the 50 ms post.
                            if (promoSettings.getString("CloseConfirmKey")
                                    .equals("true")) {
                                showExitDialog();
                            } else {
                                exitToHome();
                            }
                            break;
                    }
                }, 50)));
    }

    /**
     * Must run before any other setup step. It creates the preference store and helpers the rest
     * of the class uses, then loads the stored promo title, addresses and promoter, plus the
     * backup pair that loadDefaultBanner compares against.
     */
    public final void initFields() {
        promoSettings = new AppPreferences(this);
        dialogHelper = new UiHelper(this);
        handler = new Handler();
        navigator = new ActivityLauncher(this);
        rateManager = new FirstSetupPresenter(this);

        videoTitle = promoSettings.getString("mTitleVideoFinale");
        photoUrl = promoSettings.getString("mPhotoUrlFinale");
        videoUrl = promoSettings.getString("mVideoUrlFinale");
        promoterName = promoSettings.getString("mPromoterFinale");
        backupVideoUrl = promoSettings.getString("mVideoUrlFinaleBackUp");
        backupPhotoUrl = promoSettings.getString("mPhotoUrlFinaleBackUp");

        String photoLog = "mPhotoUrl: " + photoUrl;
        String backupPhotoLog = "mPhotoUrlBackUp: " + backupPhotoUrl;

        // Randomly choose between the GameZop banner and the regular one
        Random random = new Random();

        // A fresh coin flip on each creation, so about half of all creations take the useGameZop
        // banner path, whatever values are stored.
        useGameZop = random.nextBoolean();

    }
}
