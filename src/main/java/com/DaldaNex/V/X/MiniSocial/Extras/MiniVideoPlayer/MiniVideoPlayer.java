/*
 * Shows a video full screen inside a swipe-back layout and can hand it off to the floating
 * service. onCreate reads the extras first, because readIntentExtras also builds the helpers. It
 * then finds the views and runs the entry animation, which calls setupPlayer after 300 ms. The
 * first player stop reloads the source and seeks to seekPosition, then reveals the player. Toolbar
 * items switch to the floating window, download or share the URL. pausedByActivity pairs onPause
 * with onResume and the player's onStop callback so playback is toggled back when the activity
 * returns.
 */
package com.DaldaNex.V.X.MiniSocial.Extras.MiniVideoPlayer;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.DaldaNex.V.X.MiniSocial.Extras.MiniSwipeBack.SwipeBackLayout;
import com.DaldaNex.V.X.MiniSocial.Extras.MiniVideoPlayer.CorePlayer.BetterVideoPlayer;
import com.DaldaNex.V.X.MiniSocial.Extras.MiniVideoPlayer.MiniPipView.MiniVideoPipView;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.Languages.Base.BaseActivityLanguage;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.Permissions.PermissionController;
import com.daimajia.androidanimations.library.Techniques;

import app.player.listener.VideoPlayerListener;
import app.reveal.ViewAnimator;
import app.navigation.ActivityLauncher;
import app.navigation.UiHelper;
import app.download.ui.MediaDownloader;

public class MiniVideoPlayer extends BaseActivityLanguage {

    /**
     * Static, so any class can read whether an instance sits between onStart and onStop.
     */
    public static boolean inForeground = false;
    public final Handler handler = new Handler();
    public UiHelper multiHelper;
    public MediaDownloader serviceHelper;
    public ViewAnimator animateView;
    public ActivityLauncher extraHelper;
    public String launchSource = "", VideoUrl = "";
    public BetterVideoPlayer videoPlayer;
    public int seekPosition = 0;
    /**
     * Stays true until the player's first onStop runs the reload-and-seek step. While true, hiding
     * the controls does not show the bottom progress bar.
     */
    public Boolean inlinePlaying = true;
    public boolean pausedByActivity = false;
    public SwipeBackLayout swipeBackLayout;

    /**
     * Posted so it runs after onCreate has finished. A launch from the floating view waits 700 ms
     * before zooming in, giving the floating window time to leave. Both paths set up the player
     * 300 ms later.
     */
    public final void startEntryAnimation() {
        handler.post(() -> {
            if (launchSource.equals("VideoUrl")) {
                animateView.showAndPlayTechnique(swipeBackLayout, Techniques.ZoomIn, 250);
            } else if (launchSource.equals("FromPipView")) {
                handler.postDelayed(() -> animateView.showAndPlayTechnique(swipeBackLayout, Techniques.ZoomIn, 300), 700);
            }
            videoPlayer.hideControls();
            handler.postDelayed(this::setupPlayer, 300);
        });
    }

    /**
     * The position is captured into the intent before finish. The service is started 300 ms later
     * so it appears after the exit transition. The extras match what the service's onStartCommand
     * reads for "FirstVideoUrl".
     */
    public final void switchToPip() {
        Intent startPipService = new Intent(this, MiniVideoPipView.class);
        startPipService.putExtra("FirstVideoUrl", VideoUrl);
        startPipService.putExtra("SeekVideo", videoPlayer.getCurrentPosition());
        finish();
        overridePendingTransition(R.anim.no_animation_enter, R.anim.pip_switch_exit);
        handler.postDelayed(() -> {
            startService(startPipService);
        }, 300);
    }

    /**
     * Recolours the system bars and fades out over 150 ms, then finishes with no window animation
     * so the fade is the only exit effect.
     */
    public final void exitWithFade() {
        multiHelper.setStatusAndNavigationBarColor(this, 0xff000000, Color.parseColor(MainActivity.secondaryColor), true, 150);
        animateView.playTechnique(swipeBackLayout, Techniques.FadeOut, 150);
        handler.postDelayed(() -> {
            finish();
            overridePendingTransition(0, 0);
        }, 150);
    }

    /**
     * Exactly one source is chosen, and "VideoUrl" wins if both extras are present. With neither,
     * VideoUrl stays empty. The helpers are created here whether or not extras exist, so
     * setupViews can use multiHelper right after.
     */
    public final void readIntentExtras() {
        Intent gotChatId = getIntent();
        if (gotChatId != null) {
            if (gotChatId.getExtras() != null) {
                if (gotChatId.hasExtra("VideoUrl")) {
                    launchSource = "VideoUrl";
                    try {
                        VideoUrl = gotChatId.getExtras().getString("VideoUrl");
                    } catch (NullPointerException ignored) {
                    }
                } else if (gotChatId.hasExtra("FromPipView")) {
                    launchSource = "FromPipView";
                    try {
                        VideoUrl = gotChatId.getExtras().getString("FromPipView");
                        seekPosition = gotChatId.getIntExtra("SeekVideo", seekPosition);
                    } catch (NullPointerException ignored) {
                    }
                }
            }
        }
        serviceHelper = new MediaDownloader(this);
        multiHelper = new UiHelper(this);
        animateView = new ViewAnimator(this);
        extraHelper = new ActivityLauncher(this);
    }

    public final void setupViews() {
        multiHelper.setStatusAndNavigationBarColor(this, 0, 0xff000000, false, 0);
        swipeBackLayout = findViewById(R.id.video_player_swipe_layout);
        multiHelper.setupSwipeBack(swipeBackLayout, 1, true);
        CoordinatorLayout videoContainer = findViewById(R.id.video_container);
        videoPlayer = findViewById(R.id.video_player);
        // In landscape the navigation bar starts hidden; onConfigurationChanged handles later
        // rotations.
        if (multiHelper.getScreenOrientation().equals("LANDSCAPE") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            multiHelper.hideNavigationBar(getWindow().getDecorView());
        }
        videoContainer.setBackgroundColor(0xff000000);
    }

    /**
     * Without overlay permission on Android M and later, this only opens the permission screen and
     * does not switch. The user must press the item again afterwards.
     */
    public final void requestPipPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!multiHelper.canDrawOverlays()) {
                extraHelper.launchActivity(PermissionController.class, PermissionController.isChatHeadBubbleAvailable, "DIALOG_OVERLAY_PERMISSION", "DIALOG_OVERLAY_PERMISSION", R.anim.zoom_enter, R.anim.zoom_exit);
            } else {
                switchToPip();
            }
        } else {
            switchToPip();
        }
    }

    public final void setupPlayer() {
        // VideoUrl must already be set by readIntentExtras, because this runs from the delayed
        // entry animation.
        videoPlayer.setSource(Uri.parse(VideoUrl));
        videoPlayer.enableGestures();
        videoPlayer.setAutoPlay(true);
        videoPlayer.setBottomProgressBarVisibility(false);
        videoPlayer.setCallback(new VideoPlayerListener() {
            @Override
            public void onStarted(BetterVideoPlayer player) {
            }

            @Override
            public void onPaused(BetterVideoPlayer player) {
            }

            @Override
            public void onPreparing(BetterVideoPlayer player) {
            }

            @Override
            public void onBuffering(int percent) {
            }

            @Override
            public void onError(BetterVideoPlayer player, Exception e) {
            }

            @Override
            public void onCompletion(BetterVideoPlayer player) {
            }

            @Override
            public void onToggleControls(BetterVideoPlayer player, boolean isShowing) {
                // Showing the controls hides the bottom bar. Hiding them shows it again only after
                // the first reload has finished.
                if (isShowing) {
                    player.setBottomProgressBarVisibility(false);
                    if (multiHelper.getScreenOrientation().equals("LANDSCAPE")) {
                        multiHelper.hideSystemUi(getWindow().getDecorView());
                    }
                } else if (!inlinePlaying) {
                    player.setBottomProgressBarVisibility(true);
                    if (multiHelper.getScreenOrientation().equals("LANDSCAPE")) {
                        multiHelper.hideNavigationBar(getWindow().getDecorView());
                    }
                }
            }

            @Override
            public void onStop(BetterVideoPlayer player) {
                // First time only: jump to the saved position and reveal the player
                if (inlinePlaying) {
                    videoPlayer.reset();
                    videoPlayer.prepare();
                    videoPlayer.start();
                    videoPlayer.seekTo(seekPosition);
                    videoPlayer.setVisibility(View.INVISIBLE);
                    handler.postDelayed(() -> {
                        animateView.revealShow(videoPlayer, videoPlayer, 500, 2.0, 2.0);
                        handler.postDelayed(videoPlayer::start, 500);
                    }, 500);
                    // Cleared after the reload is scheduled, so later stops skip the reload and
                    // seek.
                    inlinePlaying = false;
                }
                // If the activity paused itself, the stop is followed by one more playback toggle.
                if (pausedByActivity) {
                    player.togglePlayback();
                }
            }
        });
        videoPlayer.getToolbar().inflateMenu(R.menu.toolbar_video);
        videoPlayer.getToolbar().setNavigationIcon(R.drawable.ic_navigation_back);
        videoPlayer.getToolbar().setNavigationOnClickListener(view -> exitWithFade());
        videoPlayer.getToolbar().getMenu().findItem(R.id.pip_view).setIcon(multiHelper.getTintedVectorIcon(R.drawable.ic_action_grid, "#ffffff"));
        videoPlayer.getToolbar().getMenu().findItem(R.id.download).setIcon(multiHelper.getTintedVectorIcon(R.drawable.ic_action_download, "#ffffff"));
        videoPlayer.getToolbar().getMenu().findItem(R.id.share).setIcon(multiHelper.getTintedVectorIcon(R.drawable.ic_tab_share, "#ffffff"));
        videoPlayer.getToolbar().setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.pip_view:
                    requestPipPermission();
                    return true;
                case R.id.download:
                    // The 300 ms delay lets the menu close before the download starts. The boolean
                    // is false for download and true for share.
                    handler.postDelayed(() -> serviceHelper.download(VideoUrl, false), 300);
                    return true;
                case R.id.share:
                    handler.postDelayed(() -> serviceHelper.download(VideoUrl, true), 300);
                    return true;
            }
            return false;
        });
    }

    @Override
    public void onBackPressed() {
        exitWithFade();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides only the navigation bar, while portrait hides the whole system UI.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            multiHelper.hideNavigationBar(getWindow().getDecorView());
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            multiHelper.hideSystemUi(getWindow().getDecorView());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_viewer_activity);
        readIntentExtras();
        setupViews();
        startEntryAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any download still running for this activity.
        if (serviceHelper != null) {
            serviceHelper.cancelIfDownloading();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag pairs onPause with onResume so each toggles playback at most once. It is set
        // even when the player was not yet prepared. A prepared video that the user paused is left
        // as it is.
        if (!pausedByActivity && !(videoPlayer != null && videoPlayer.isPrepared() && !videoPlayer.isPlaying())) {
            if (videoPlayer != null) {
                if (videoPlayer.isPrepared()) {
                    videoPlayer.togglePlayback();
                }
            }
            pausedByActivity = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the toggle from onPause only when that method set the flag, then clears it so the
        // pair can repeat.
        if (pausedByActivity) {
            if (videoPlayer != null) {
                videoPlayer.togglePlayback();
            }
            pausedByActivity = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on onStart and cleared on onStop, so inForeground also covers time when the activity
        // is visible but paused.
        inForeground = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        inForeground = false;
    }
}
