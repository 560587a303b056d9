/*
 * Builds and shows a popup dialog whose text, colours and click actions depend on a banner type
 * string. show queues the work onto the handler's thread, where a DialogPlus dialog is built
 * around the view from createView. createView inflates the layout and then runs bindContent,
 * applyTheme and setupClicks in that order, because bindContent fills the text and colour fields
 * that applyTheme reads. Those fields and the view references are instance state reused on each
 * show, so a later call overwrites them. dismiss closes the dialog at most once per show and plays
 * a reveal-hide animation on the container.
 */
package app.ui.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.FacebookUrlHandler;
import com.DaldaNex.V.X.MiniSocial.R;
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
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;

import app.navigation.ActivityLauncher;
import app.navigation.AppPreferences;
import app.navigation.UiHelper;
import app.net.tls.GameResourceLoader;
import app.reveal.ViewAnimator;
import app.ui.popup.PlainContentHolder;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class PromoBanner {

    public final Context context;
    /**
     * Created with no looper argument, so it binds to the Looper of the thread that constructs the
     * banner; that thread must have one, and every runnable posted here, including the dialog
     * build in show, runs there.
     */
    public final Handler handler = new Handler();
    public final ViewAnimator animator;
    public final AppPreferences prefs;
    public final UiHelper themeHelper;

    /**
     * View references are assigned by createView, so they stay null until a first show has built
     * its view; dismiss, applyTheme and the other view methods depend on that having happened.
     */
    public FrameLayout imageFrame;
    public TextView titleView;
    public TextView subtitleView;
    public SimpleDraweeView imageView;
    public LinearLayout container;
    public Button primaryButton;
    public Button closeButton;
    public Button actionButton;
    public LinearLayout accentLayer;
    /**
     * Replaced on each show; dismiss acts on the most recently built dialog.
     */
    public DialogPlus popup;
    /**
     * Matched by exact string in the switches below, so an unknown value gets no per-type content
     * and no action listener, and a null makes the switch throw a NullPointerException.
     */
    public String bannerType;
    public LottieAnimationView animationView;

    // Defaults
    public String titleText = "";
    /**
     * subtitleText is only set by the types that have a subtitle, so for QuizEureka and GameZop it
     * keeps whatever an earlier show on this instance left, or the empty default.
     */
    public String subtitleText = "";
    public String buttonText = "";
    /**
     * Colours are hex strings for Color.parseColor; the eight-digit ones carry an alpha byte
     * first, where ff is opaque. Each type handled in bindContent overwrites all three, and
     * nothing resets them between shows.
     */
    public String mainColor = "#ffd9405d",textColor = "#ffffff",accentColor = "#ff7e57c2";
    /**
     * True while a shown dialog has not yet been dismissed; dismiss clears it so its body runs at
     * most once per show.
     */
    public boolean shownOnce = true;

    /**
     * Only helpers are built here; no views exist until show calls createView.
     */
    public PromoBanner(Context context) {
        this.context = context;
        this.prefs = new AppPreferences(context);
        this.animator = new ViewAnimator(context);
        this.themeHelper = new UiHelper(context);
    }

    /** SHOW BANNER */
    public void show(String bannerType, boolean cancelable) {
        // Stored before the view is built because bindContent, applyTheme and setupClicks all read
        // this field.
        this.bannerType = bannerType;
        // Re-arms dismiss for the dialog about to be created.
        shownOnce = true;
        // The Observable is subscribed on an io thread but only posts to handler, so all view work
        // happens on the handler's thread. It completes as soon as the runnable is queued, so the
        // observer callbacks say nothing about whether the dialog actually appeared.
        Observable.create(emitter -> {
            try {
                handler.post(() -> {

                    DialogPlusBuilder builder = DialogPlus.newDialog(context);
                    builder.setInAnimation(R.anim.options_sheet_fade);
                    builder.setOutAnimation(R.anim.options_sheet_fade);
                    // createView runs here, on the handler thread, and assigns container and the
                    // other view fields used a few lines below.
                    builder.setContentHolder(new PlainContentHolder(createView()));
                    // Every close, whether from a button, a back press or an outside tap, goes
                    // through dismiss so the hide animation and the shownOnce flag stay in step.
                    builder.setOnDismissListener(d -> dismiss());
                    // When true, a back press or a tap outside the content closes the dialog and
                    // so also triggers the dismiss listener.
                    builder.setCancelable(cancelable);
                    popup = builder.create();
                    if (!popup.isShowing()) popup.show();
                    // animate after layout
                    container.setVisibility(View.INVISIBLE);
                    // The container is hidden first and revealed from a posted runnable so
                    // revealShow runs after the container has been measured and laid out.
                    container.post(() ->
                            animator.revealShow(container, container, 300, 2.0, 1.0));
                });
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<Object>() {
            @Override public void onNext(Object o) {}
            @Override public void onError(Throwable t) {}
            @Override public void onComplete() {}
        });
    }

    /** DISMISS */
    public final void dismiss() {
        // popup.dismiss fires the dismiss listener, which calls this method again; clearing the
        // flag before that call turns the nested call into a no-op.
        if (shownOnce) {
            shownOnce = false;
            popup.dismiss();
            // The hide animation is posted to the container, so it starts after the current
            // dismiss call has returned.
            container.post(() ->
                    animator.revealHide(container, container, 300, 2.0, 1.0));
        }
    }

    /** CREATE VIEW */
    public final View createView() {
        // Inflated without a parent, so the root's XML layout params are dropped and the dialog's
        // content holder decides its size.
        View root = LayoutInflater.from(context).inflate(R.layout.promo_banner_layout, null, false);

        container = root.findViewById(R.id.popup_root);
        accentLayer =root.findViewById(R.id.popup_layerListYbulk);
        imageView = root.findViewById(R.id.popup_image);
        imageFrame = root.findViewById(R.id.popup_image_frame);
        animationView = root.findViewById(R.id.animation_view);

        titleView = root.findViewById(R.id.list_item_title_t);
        subtitleView = root.findViewById(R.id.popup_subtitle);

        primaryButton = root.findViewById(R.id.button_primary);
        closeButton = root.findViewById(R.id.button_close);
        actionButton = root.findViewById(R.id.button_action);

        // Order matters: bindContent sets titleText, buttonText and the three colours, applyTheme
        // then parses those colours, and setupClicks needs the buttons found above.
        bindContent();
        applyTheme();
        setupClicks();


        return root;
    }

    /** SETUP CLICKS */
    public final void setupClicks(){
        // Close waits 150 ms on the handler thread before dismissing.
        closeButton.setOnClickListener(v -> handler.postDelayed(this::dismiss, 150));
        /** Button click */
        switch (bannerType) {
            // Each action below shares one timing: 150 ms after the tap the dialog is dismissed
            // and the target is scheduled 300 ms later, so for a tap at time 0 the dialog closes
            // at about 150 ms and the target opens at about 450 ms. Only these seven types get an
            // action listener, and primaryButton gets none here.
            case "QuizEureka" -> {
                // For the two game types the image frame is clickable as well and does exactly
                // what the action button does.
                imageFrame.setOnClickListener(v ->
                        handler.postDelayed(() -> {
                            handler.postDelayed(() ->
                                    themeHelper.openLinkInCustomTab(context.getString(R.string.action_quiz_eureka_url)), 300);
                            dismiss();
                        }, 150));
                actionButton.setOnClickListener(v ->
                        handler.postDelayed(() -> {
                            handler.postDelayed(() ->
                                    themeHelper.openLinkInCustomTab(context.getString(R.string.action_quiz_eureka_url)), 300);
                            dismiss();
                        }, 150));
            }
            case "GameZop" -> {
                imageFrame.setOnClickListener(v ->
                        handler.postDelayed(() -> {
                            handler.postDelayed(() ->
                                    themeHelper.openLinkInCustomTab(context.getString(R.string.action_gamezop_game_url)), 300);
                            dismiss();
                        }, 150));
                actionButton.setOnClickListener(v ->
                        handler.postDelayed(() -> {
                            handler.postDelayed(() ->
                                    themeHelper.openLinkInCustomTab(context.getString(R.string.action_gamezop_game_url)), 300);
                            dismiss();
                        }, 150));

            }
            case "HomeSponsoredApps" -> {
                actionButton.setOnClickListener(v ->
                        handler.postDelayed(() -> {
                            /** Remember that the sponsored app was clicked */
                            prefs.saveString("mPackageNameFinaleClicked","true");
                            // The clicked flag is saved inside the 150 ms block before the store
                            // page is scheduled, and the package name is read from preferences
                            // only when the inner runnable fires, not at tap time.
                            handler.postDelayed(() -> themeHelper.openPlayStoreApp(prefs.getString("mPackageNameFinale")), 300);
                            dismiss();
                        }, 150));
            }
            case "SocialBannerFacebook" -> {
                actionButton.setOnClickListener(v ->
                        handler.postDelayed(() -> {
                            // Each social type records its tap under a preference key equal to its
                            // own banner type.
                            prefs.saveString("SocialBannerFacebook","true");
                            handler.postDelayed(() -> {
                                ActivityLauncher activityLauncher = new ActivityLauncher(context);
                                // Opens the page in the app's FacebookUrlHandler activity, passing
                                // the key FacebookUrlHandler_URL and a touch-site URL built from
                                // the id resource.
                                activityLauncher.launchActivity(FacebookUrlHandler.class,
                                        FacebookUrlHandler.started,
                                        "FacebookUrlHandler_URL",
                                        "https://touch.facebook.com/" + context.getString(R.string.social_banner_facebook_id),
                                        R.anim.activity_in_enter, R.anim.activity_in_exit);
                            }, 300);
                            dismiss();
                        }, 150));
            }
            case "SocialBannerInstagram" -> {
                actionButton.setOnClickListener(v ->
                        handler.postDelayed(() -> {
                            prefs.saveString("SocialBannerInstagram","true");
                            handler.postDelayed(() -> themeHelper.openInstagramProfile(context.getString(R.string.social_banner_instagram_name)), 300);
                            dismiss();
                        }, 150));
            }
            case "SocialBannerTelegram" -> {
                actionButton.setOnClickListener(v ->
                        handler.postDelayed(() -> {
                            prefs.saveString("SocialBannerTelegram","true");
                            handler.postDelayed(() -> themeHelper.openTelegramProfile(context.getString(R.string.social_banner_telegram_name)), 300);
                            dismiss();
                        }, 150));
            }
            case "SocialBannerTwitter" -> {
                actionButton.setOnClickListener(v ->
                        handler.postDelayed(() -> {
                            prefs.saveString("SocialBannerTwitter","true");
                            handler.postDelayed(() -> themeHelper.openTwitterProfile(context.getString(R.string.social_banner_twitter_name)), 300);
                            dismiss();
                        }, 150));
            }
            case "SocialBannerYouTube" -> {
                actionButton.setOnClickListener(v ->
                        handler.postDelayed(() -> {
                            prefs.saveString("SocialBannerYouTube","true");
                            handler.postDelayed(() -> themeHelper.openYoutubeChannel(context.getString(R.string.social_banner_youtube_url),true), 300);
                            dismiss();
                        }, 150));
            }
        }
    }

    public final void applyTheme() {
        // The two game types invert the palette: textColor becomes the container background and
        // mainColor the title colour. Color.parseColor throws on a string it cannot read, so every
        // colour field must hold a valid hex colour by this point.
        if (bannerType.equals("QuizEureka") || bannerType.equals("GameZop")){
            container.setBackgroundColor(Color.parseColor(textColor));
            titleView.setTextColor(Color.parseColor(mainColor));
        }else {
            // Other types get a white copy of the layered drawable on the container and a copy
            // tinted in mainColor on accentLayer.
            container.setBackground(themeHelper.getColoredDrawable(R.drawable.layer_drawable_popup,Color.WHITE));
            accentLayer.setBackground(themeHelper.getColoredDrawable(R.drawable.layer_drawable_popup,Color.parseColor(mainColor)));//background
            titleView.setTextColor(Color.parseColor(textColor));
            subtitleView.setTextColor(Color.parseColor(textColor));
        }
        // Primary and close use fixed colours; only the action button follows the banner's
        // palette.
        themeHelper.styleButton(primaryButton, "#ffffff","#616161");
        themeHelper.styleButton(closeButton, "#ffffff","#616161");
        themeHelper.styleButton(actionButton, accentColor,textColor);
    }

    /** TEXT CONTENT */
    public final void bindContent(){
        // Layout params are set before any content is bound, so every banner type gets the same
        // centred placement.
        centerRoot();

        switch (bannerType) {
            case "QuizEureka" -> {

                // Game types show a remote image in place of the Lottie animation.
                animationView.setVisibility(View.GONE);
                imageFrame.setVisibility(View.VISIBLE);
                String tag = GameResourceLoader.resourceKey;
                String message = "initFromShared - "+prefs.getString("SingleQuizBannerPhoto");
                    /** Load banner image from preferences */
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(
                                        Uri.parse(prefs.getString("SingleQuizBannerPhoto")))
                                .build();

                        // The image URL is read from preferences under SingleQuizBannerPhoto; a
                        // value Fresco cannot load ends in onFailure below.
                        PipelineDraweeControllerBuilder controller =
                                Fresco.newDraweeControllerBuilder();

                        controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                                    @Override
                                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                                        super.onIntermediateImageSet(id, imageInfo);
                                    }

                                    @Override
                                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                                        super.onFinalImageSet(id, imageInfo, anim);}

                                    @Override
                                    public void onFailure(String id, Throwable throwable) {
                                        super.onFailure(id, throwable);
                                        // On a failed load the image view gets a flat background
                                        // in MainActivity.secondaryColor.
                                        imageView.setBackgroundColor(Color.parseColor(MainActivity.secondaryColor));
                                        String tag = GameResourceLoader.resourceKey;
                                        String message = "onFailure - " + throwable.fillInStackTrace();
                                    }

                                    @Override
                                    public void onRelease(String id) {super.onRelease(id);}

                                    @Override
                                    public void onSubmit(String id, Object callerContext) {
                                        super.onSubmit(id, callerContext);
                                    }

                                    @Override
                                    public void onIntermediateImageFailed(String id, Throwable throwable) {
                                        super.onIntermediateImageFailed(id, throwable);
                                        String tag = GameResourceLoader.resourceKey;
                                        String message = "onIntermediateImageFailed - " + throwable.fillInStackTrace();
                                    }
                                })
                                .setImageRequest(request);

                    // Attaching the controller starts the load; the listener callbacks arrive
                    // later, after bindContent has returned.
                    imageView.setController(controller.build());


                // The title comes from preferences and the colours from MainActivity's static
                // theme values as they stand when the banner is shown.
                titleText = prefs.getString("SingleQuizTitle");
                buttonText = context.getString(R.string.action_popup_play_button);
                mainColor = MainActivity.mainColor;
                accentColor = MainActivity.accentColor;
                textColor = MainActivity.textColor;

            }
            case "GameZop" -> {

                animationView.setVisibility(View.GONE);
                imageFrame.setVisibility(View.VISIBLE);

                // GameZop crops its image to fill the frame; QuizEureka leaves the hierarchy's
                // existing scale type.
                imageView.getHierarchy()
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            /** Load banner image from preferences */
                String tag = GameResourceLoader.resourceKey;
                String message = "initFromShared - "+prefs.getString("GameZopPhotos_Single_Photo");

                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(
                                Uri.parse(prefs.getString("GameZopPhotos_Single_Photo")))
                        .build();

                // Same loading path as QuizEureka, but the URL is read from
                // GameZopPhotos_Single_Photo.
                PipelineDraweeControllerBuilder controller =
                        Fresco.newDraweeControllerBuilder();

                controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                                super.onIntermediateImageSet(id, imageInfo);
                            }

                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                                super.onFinalImageSet(id, imageInfo, anim);
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                super.onFailure(id, throwable);
                                imageView.setBackgroundColor(Color.parseColor(MainActivity.secondaryColor));
                                String tag = GameResourceLoader.resourceKey;
                                String message = "onFailure - " + throwable.fillInStackTrace();
                            }

                            @Override
                            public void onRelease(String id) {super.onRelease(id);}

                            @Override
                            public void onSubmit(String id, Object callerContext) {
                                super.onSubmit(id, callerContext);
                            }

                            @Override
                            public void onIntermediateImageFailed(String id, Throwable throwable) {
                                super.onIntermediateImageFailed(id, throwable);
                                String tag = GameResourceLoader.resourceKey;
                                String message = "onIntermediateImageFailed - " + throwable.fillInStackTrace();
                            }
                        })
                        .setImageRequest(request);

                imageView.setController(controller.build());


                titleText = context.getString(R.string.action_gamezop_game_title);
                buttonText = context.getString(R.string.action_popup_play_button);
                mainColor = MainActivity.mainColor;
                accentColor = MainActivity.accentColor;
                textColor = MainActivity.textColor;

            }
            case "HomeSponsoredApps" -> {
                // All sponsored content comes from preferences; the title always carries the Ad -
                // prefix, so even an empty stored title shows as Ad - .
                titleText = "Ad - "+prefs.getString("mTitleNameFinale");
                subtitleText = prefs.getString("mSubTitleNameFinale");
                buttonText = prefs.getString("mButtonNameFinale");
                mainColor = prefs.getString("mMainColorFinale");
                accentColor = prefs.getString("mColorAccentFinale");
                textColor = prefs.getString("mTextColorKeyFinale");


                // Only an empty mainColor triggers the fallback, and then all three colours are
                // reset together to the field defaults; an empty accent or text colour on its own
                // is kept as read.
                if (mainColor.equals("")) {
                    mainColor  = "#ffd9405d";
                    textColor  = "#ffffff";
                    accentColor = "#ff7e57c2";

                }

                themeHelper.loadLottieAnimation(animationView,true,"",R.raw.healthy,R.drawable.badge,true,
                        textColor,true,
                        true, Techniques.FadeIn, true,
                        (int)context.getResources().getDimension(R.dimen.top_image_radius),0,250);
            }
            case "SocialBannerFacebook" -> {

                // Social types use fixed hex colours rather than the theme values from
                // MainActivity.
                titleText = context.getString(R.string.action_popup_sick_of_ads_title);
                subtitleText = context.getString(R.string.action_popup_facebook_subtitle);
                buttonText = context.getString(R.string.action_popup_follow_button);
                mainColor = "#354F86";
                accentColor = "#3B5998";
                textColor = "#ffffff";

                themeHelper.loadLottieAnimation(animationView,true,"",R.raw.like,R.drawable.facebook_foreground,false,
                        "#ffffff",true,
                        false, Techniques.FadeIn, true,
                        (int)context.getResources().getDimension(R.dimen.top_image_radius),0,250);

                // Playback runs at three times normal speed; Twitter uses 5, YouTube 2, Instagram
                // 3, and Telegram keeps the default.
                animationView.setSpeed(3);

            }
            case "SocialBannerInstagram" -> {

                titleText = context.getString(R.string.action_popup_instagram_title);
                subtitleText = context.getString(R.string.action_popup_instagram_subtitle);
                buttonText = context.getString(R.string.action_popup_instagram_button_text);
                mainColor = "#d9405d";
                accentColor = "#d9405d";
                textColor = "#ffffff";

                themeHelper.loadLottieAnimation(animationView,true,"",R.raw.likes_and_dog,R.drawable.instagram_logo,false,
                        "#ffffff",true,
                        false, Techniques.FadeIn, true,
                        (int)context.getResources().getDimension(R.dimen.top_image_radius),0,250);

                animationView.setSpeed(3);

            }
            case "SocialBannerTelegram" -> {

                titleText = context.getString(R.string.action_telegram_popup_title);
                subtitleText = context.getString(R.string.action_telegram_popup_subtitle);
                buttonText = context.getString(R.string.action_telegram_popup_button_text);
                mainColor = "#0088cc";
                accentColor = "#0088cc";
                textColor = "#ffffff";
                themeHelper.loadLottieAnimation(animationView,true,"",R.raw.robots,R.drawable.telegram_logo,false,
                        "#ffffff",true,
                        true, Techniques.FadeIn, true,
                        (int)context.getResources().getDimension(R.dimen.top_image_radius),0,250);

            }
            case "SocialBannerTwitter" -> {

                titleText = context.getString(R.string.action_popup_twitter_title);
                subtitleText = context.getString(R.string.action_popup_twitter_subtitle);
                buttonText = context.getString(R.string.action_popup_twitter_button_text);
                mainColor = "#1DA1F2";
                accentColor = "#1B91DA";
                textColor = "#ffffff";
                themeHelper.loadLottieAnimation(animationView,true,"",R.raw.twitter,R.drawable.twitter_logo,false,
                        "#ffffff",true,
                        false, Techniques.FadeIn, true,
                        (int)context.getResources().getDimension(R.dimen.top_image_radius),0,250);

                animationView.setSpeed(5);

            }
            case "SocialBannerYouTube" -> {

                titleText = context.getString(R.string.action_popup_youtube_title);
                subtitleText = context.getString(R.string.action_popup_youtube_subtitle);
                buttonText = context.getString(R.string.action_popup_watch_button);
                mainColor = "#D50000";
                accentColor = "#D50000";
                textColor = "#ffffff";
                themeHelper.loadLottieAnimation(animationView,true,"",R.raw.thumbs_up,R.drawable.camera_button,true,
                        "#ffffff",true,
                        false, Techniques.FadeIn, true,
                        (int)context.getResources().getDimension(R.dimen.top_image_radius),150,250);
                animationView.setSpeed(2);

            }
        }

        // Set after the switch so every type goes through the same final assignment; an unknown
        // type shows whatever these fields already held.
        titleView.setText(titleText);
        actionButton.setText(buttonText);

        // When the static isIndia flag is set, the subtitle is hidden for every banner type and
        // subtitleText is never applied.
        if (AppPreferences.isIndia){
            subtitleView.setVisibility(View.GONE);
        }else {
            subtitleView.setText(subtitleText);
        }

        closeButton.setText(context.getString(R.string.action_popup_close_button));
        // Both buttons are forced visible whatever their visibility in the layout.
        actionButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
    }


    /** Position root
     */
    public final void centerRoot() {
        // Full width, wrapped height and centre gravity; these replace the container's params from
        // the layout, and the gravity only takes effect inside a FrameLayout parent.
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
        lp.gravity = Gravity.CENTER;
        container.setLayoutParams(lp);
    }
}
