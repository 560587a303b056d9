/*
 * A full-screen activity that shows one photo or GIF from an intent extra. onCreate reads the
 * extra and builds the helpers, then loadMainUrl animates the black root in. Links containing
 * fbcdn.net and GIFs go straight to loadImage. Any other photo link is first loaded in an
 * off-screen WebView, whose finished CDN URL is then passed to loadImage. loadImage builds an
 * ImageViewerDialog with the overlay's save and share buttons, and dismissing that dialog fades
 * the screen out and finishes the activity.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.Personalization.ImageHelper;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.Languages.Base.BaseActivityLanguage;
import com.daimajia.androidanimations.library.Techniques;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import app.reveal.ViewAnimator;
import app.navigation.UiHelper;
import app.mobile.base.core.main.feature.media.image.viewer.RingProgressDrawable;
import app.mobile.base.core.main.feature.media.image.viewer.ImageViewerDialog;
import app.download.ui.MediaDownloader;

public class MiniPhotoViewer extends BaseActivityLanguage {
    public FrameLayout rootLayout;
    public ImageView photoView;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is where every delayed UI step in this class is posted.
     */
    public final Handler handler = new Handler();
    public MediaDownloader downloader;
    public ImageViewerDialog imageLoader;
    public ImageOverlayView overlay;

    public UiHelper backgroundHelper;
    public ViewAnimator animator;

    /**
     * actionType is "NormalPhoto", "GifPhoto" or empty. When it is empty, loadMainUrl shows
     * nothing but the placeholder.
     */
    public String imageUrl = "";
    public String actionType = "";

    /**
     * The activity finishes with no exit animation.
     */
    public final void closeViewer() {
        finish();
        overridePendingTransition(0, 0);
    }

    public final void loadImage(String mainUrl) {

        // The menu's save and share take the image shown, as the buttons below do.
        imageUrl = mainUrl;
        String[] imageUrls = {mainUrl};

        // The dialog is built only on the first call, and later calls reuse it.
        if (imageLoader == null) {

            Resources res = getResources();
            // This local shadows the field of the same name. The field is set only by the
            // this.imageLoader assignment after build().
            GenericDraweeHierarchyBuilder imageLoader = GenericDraweeHierarchyBuilder.newInstance(res);

            imageLoader.setProgressBarImage(new RingProgressDrawable(this));
            imageLoader.setFadeDuration(250);
            imageLoader.setFailureImage(R.drawable.ic_no_image);

            ImageViewerDialog.Builder<String> miniImageLoader = new ImageViewerDialog.Builder<>(this, imageUrls);

            miniImageLoader.setImageLoader(imageLoader);

            miniImageLoader.setFullscreen(false);
            miniImageLoader.setOverlayView(overlay);

            // The bars change and the root fades over 150 ms, and finish is delayed by the same
            // 150 ms so the fade completes before the activity closes.
            miniImageLoader.setDismissListener(() -> {
                backgroundHelper.setStatusAndNavigationBarColor(
                        MiniPhotoViewer.this,
                        Color.BLACK,
                        Color.TRANSPARENT,
                        true,
                        150
                );

                animator.playTechnique(rootLayout, Techniques.FadeOut, 150);

                handler.postDelayed(() -> {
                    finish();
                    overridePendingTransition(0, 0);

                    Runtime.getRuntime().gc();
                }, 150);
            });

            miniImageLoader.setAllowZoom(true);
            miniImageLoader.setShowIndicator(true);

            this.imageLoader = miniImageLoader.build();
        }

        // Timing: after 250 ms the placeholder fades for 150 ms, so the dialog appears about 400
        // ms after the call. It is skipped if the activity is already finishing.
        handler.postDelayed(() -> {
            animator.playTechnique(photoView, Techniques.FadeOut, 150);

            handler.postDelayed(() -> {
                if (!isFinishing()) {
                    imageLoader.show();
                }
            }, 150);
        }, 250);


        // Listeners are replaced on every call. false saves and true shares, as in
        // onOptionsItemSelected. Both download mainUrl, the image shown, which can differ from
        // the link in the intent.
        overlay.getPrimaryButton().setOnClickListener(view -> handler.postDelayed(() -> downloader.download(mainUrl, false), 300));

        overlay.getSecondaryButton().setOnClickListener(view -> handler.postDelayed(() -> downloader.download(mainUrl, true), 300));
    }

    /**
     * "NormalPhoto" is checked first, so it wins when both extras are present. This method has to
     * run after setContentView, because it looks up rootView and photoView. It also creates the
     * overlay and downloader that loadImage needs.
     */
    public final void readIntent() {
        Intent i = getIntent();
        if (i != null && i.getExtras() != null) {
            if (i.hasExtra("NormalPhoto")) {
                actionType = "NormalPhoto";
                try {
                    imageUrl = i.getExtras().getString(actionType);
                } catch (NullPointerException ignore) {
                }
            } else if (i.hasExtra("GifPhoto")) {
                actionType = "GifPhoto";
                try {
                    imageUrl = i.getExtras().getString(actionType);
                } catch (NullPointerException ignore) {
                }
            }
        }

        backgroundHelper = new UiHelper(this);

        animator = new ViewAnimator(this);

        overlay = new ImageOverlayView(this);

        downloader = new MediaDownloader(this);

        rootLayout = findViewById(R.id.rootView);
        photoView = findViewById(R.id.photoView);

        rootLayout.setBackgroundColor(Color.BLACK);
        photoView.setColorFilter(Color.WHITE);
        photoView.setImageResource(R.drawable.ic_loading_large_image);
    }

    /**
     * The WebView is never added to a layout. It loads imageUrl with images off and JavaScript on,
     * and the result arrives only through onPageFinished.
     */
    public final void loadWebPage() {
        WebView mainWebView = new WebView(this);

        mainWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mainWebView.getSettings().setLoadsImagesAutomatically(false);
        mainWebView.getSettings().setJavaScriptEnabled(true);
        mainWebView.getSettings().setSaveFormData(false);
        mainWebView.getSettings().setGeolocationEnabled(true);

        mainWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                if (url.equals("")) {
                    url = "Error";
                }

                // Any finished URL that contains fbcdn.net passes this test and is shown. This can
                // happen more than once per load.
                if (url.contains("https://scontent-sof1-1.xx.fbcdn.net") || url.contains("fbcdn.net")) {
                    loadImage(url);
                }

            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }


            @Override
            public void onPageCommitVisible(WebView view, String url) {
            }

            // Returning false lets the WebView follow redirects itself, so a chain of redirects
            // that ends on a CDN image still reaches onPageFinished.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        mainWebView.loadUrl(imageUrl);
    }


    /**
     * Posting defers the zoom-in until after onCreate returns.
     */
    public final void loadMainUrl() {

        backgroundHelper.setStatusAndNavigationBarColor(
                this,
                Color.TRANSPARENT,
                Color.BLACK,
                false,
                250
        );

        handler.post(() -> {
            animator.showAndPlayTechnique(rootLayout, Techniques.ZoomIn, 250);

            // Direct fbcdn.net links and GIFs go straight to the viewer, and any other photo link
            // is resolved through loadWebPage first.
            if (actionType.equals("NormalPhoto") || actionType.equals("GifPhoto")) {
                if (imageUrl.contains("fbcdn.net") || actionType.equals("GifPhoto")) {
                    loadImage(imageUrl);
                } else {
                    loadWebPage();
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        closeViewer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_view_behind);

        readIntent();

        loadMainUrl();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Any download still running is cancelled when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (downloader != null) {
            downloader.cancelIfDownloading();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // imageUrl is the shown URL after loadImage has run. Before that, it is still the link
        // from the intent.
        if (id == R.id.action_download) {
            downloader.download(imageUrl, false);
            return true;
        } else if (id == R.id.action_share) {
            downloader.download(imageUrl, true);
            return true;
        } else if (id == android.R.id.home) {
            closeViewer();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();

        // isForeground is true from onStart until onStop.
        isForeground = true;

    }

    @Override
    public void onStop() {
        super.onStop();

        isForeground = false;
    }


    /**
     * This static flag is shared by every instance, so the last onStart or onStop of any of them
     * decides its value.
     */
    public static boolean isForeground = false;
}
