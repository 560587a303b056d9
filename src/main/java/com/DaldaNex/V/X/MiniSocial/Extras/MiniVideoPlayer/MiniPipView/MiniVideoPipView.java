/*
 * Runs a floating picture-in-picture video window as a started Service. onCreate inflates the
 * overlay and positions it, then adds it through WindowManager and wires dragging. Each
 * onStartCommand reads the URL and seek extras into fields and calls VideoInit, which starts the
 * player and wires the buttons. The first player stop seeks to SeekVideo and restarts playback.
 * The launch button hands the URL and current position back to the full-screen player activity.
 * The fields are shared between the button lambdas, the touch listener and onDestroy, so the order
 * of calls in onCreate matters.
 */
package com.DaldaNex.V.X.MiniSocial.Extras.MiniVideoPlayer.MiniPipView;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.DaldaNex.V.X.MiniSocial.Extras.MiniVideoPlayer.CorePlayer.BetterVideoPlayer;
import com.DaldaNex.V.X.MiniSocial.Extras.MiniVideoPlayer.MiniVideoPlayer;
import com.DaldaNex.V.X.MiniSocial.R;
import com.daimajia.androidanimations.library.Techniques;

import app.player.listener.VideoPlayerListener;
import app.reveal.ViewAnimator;
import app.navigation.UiHelper;

public class MiniVideoPipView extends Service {
    public final IBinder mBinder = new LocalBinder();
    public final Handler mHandler = new Handler();
    public View mFloatingView;
    public BetterVideoPlayer MiniVideoPlayer;
    public ImageView CloseBtn, ResizeButton, LaunchButton;
    public FrameLayout VideoPipView;
    public WindowManager.LayoutParams params;
    public WindowManager mWindowManager;
    public UiHelper mMultiHelperClass;
    public ViewAnimator mAnimateView;
    /**
     * CurrentWidth/CurrentHeight hold the small size and DestinationWidth/DestinationHeight the
     * enlarged size. Both pairs are set by ScreenDimension, and the resize button switches between
     * them.
     */
    public int CurrentHeight, CurrentWidth, DestinationWidth, DestinationHeight, SeekVideo = 0;
    /**
     * FirstRun is cleared by the first player onStop, so later control toggles take effect and the
     * seek happens once. CloseSelf stays true unless the close button ran, which decides whether
     * onDestroy animates before removing the view.
     */
    public Boolean isExpanded = true, FirstRun = true, CloseSelf = true;
    /**
     * IntentCheck records which extra started the service ("FirstVideoUrl" or "VideoIsStarted")
     * and picks the entry animation in VideoInit.
     */
    public String VideoMainUrl = "", IntentCheck = "";

    /**
     * Sizes and places the window from the screen dimensions, with the axes swapped in landscape.
     * For example, in portrait with getScreenDimension(true)=1800 and
     * getScreenDimension(false)=1080, params becomes x=360, y=900. The view becomes 600 wide and
     * 360 high, with a destination of 830 by 600 (1080/1.3 truncated).
     */
    private void ScreenDimension() {
        if (mMultiHelperClass.getScreenOrientation().equals("PORTRAIT")) {
            params.x = mMultiHelperClass.getScreenDimension(false) / 3;
            params.y = mMultiHelperClass.getScreenDimension(true) / 2;
        } else {
            params.y = mMultiHelperClass.getScreenDimension(false) / 3;
            params.x = mMultiHelperClass.getScreenDimension(true) / 2;
        }
        // VideoPipView must already be inflated by LoadView; its parent must be a FrameLayout for
        // this cast.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) VideoPipView.getLayoutParams();
        if (mMultiHelperClass.getScreenOrientation().equals("PORTRAIT")) {
            layoutParams.height = mMultiHelperClass.getScreenDimension(true) / 5;
            layoutParams.width = (int) (mMultiHelperClass.getScreenDimension(false) / 1.8);
            VideoPipView.setLayoutParams(layoutParams);
            CurrentHeight = mMultiHelperClass.getScreenDimension(true) / 5;
            CurrentWidth = (int) (mMultiHelperClass.getScreenDimension(false) / 1.8);
            DestinationHeight = mMultiHelperClass.getScreenDimension(true) / 3;
            DestinationWidth = (int) (mMultiHelperClass.getScreenDimension(false) / 1.3);
        } else {
            layoutParams.width = (int) (mMultiHelperClass.getScreenDimension(true) / 1.7);
            layoutParams.height = mMultiHelperClass.getScreenDimension(false) / 5;
            VideoPipView.setLayoutParams(layoutParams);
            CurrentWidth = (int) (mMultiHelperClass.getScreenDimension(true) / 1.7);
            CurrentHeight = mMultiHelperClass.getScreenDimension(false) / 5;
            DestinationWidth = (int) (mMultiHelperClass.getScreenDimension(true) / 1.3);
            DestinationHeight = mMultiHelperClass.getScreenDimension(false) / 3;
        }
    }

    private void EnablePipView() {
        int LAYOUT_FLAG;
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays; older releases
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_FOCUSABLE lets key input and the back button go to whatever is behind the
        // floating window.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        // The zero origin is overwritten by ScreenDimension just below; gravity TOP|START makes x
        // and y offsets from the top-left corner.
        params.x = 0;
        params.y = 0;
        params.gravity = Gravity.TOP | Gravity.START;
        // Must run before addView so the window is added at its final position and size.
        ScreenDimension();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mFloatingView, params);
    }

    /**
     * The 120 bottom margin on the float container leaves room under the video for the three
     * buttons; HideExternalControls sets it back to 0.
     */
    private void ShowExternalControls() {
        mAnimateView.showAndPlayTechnique(CloseBtn, Techniques.FadeIn, 500);
        mAnimateView.showAndPlayTechnique(ResizeButton, Techniques.FadeIn, 500);
        mAnimateView.showAndPlayTechnique(LaunchButton, Techniques.FadeIn, 500);
        mMultiHelperClass.setViewMargins(mFloatingView.findViewById(R.id.video_pip_float), 0, 0, 0, 120);
    }

    private void HideExternalControls() {
        mAnimateView.playTechniqueThenHide(CloseBtn, Techniques.FadeOut, 500, View.GONE);
        mAnimateView.playTechniqueThenHide(ResizeButton, Techniques.FadeOut, 500, View.GONE);
        mAnimateView.playTechniqueThenHide(LaunchButton, Techniques.FadeOut, 500, View.GONE);
        mMultiHelperClass.setViewMargins(mFloatingView.findViewById(R.id.video_pip_float), 0, 0, 0, 0);
    }

    private void LoadView() {
        // The theme wrapper gives inflation a theme, since a Service context does not carry the
        // app theme used by the layout.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.Theme);
        mMultiHelperClass = new UiHelper(getApplicationContext());
        mAnimateView = new ViewAnimator(getApplicationContext());
        LayoutInflater inflater = LayoutInflater.from(wrapper);
        // Inflated with a null parent because the root is attached later through
        // WindowManager.addView.
        mFloatingView = inflater.inflate(R.layout.video_pip_viewer, null);
        VideoPipView = mFloatingView.findViewById(2131361830);
        MiniVideoPlayer = mFloatingView.findViewById(R.id.video_player);
        CloseBtn = mFloatingView.findViewById(R.id.exit);
        ResizeButton = mFloatingView.findViewById(R.id.resize);
        LaunchButton = mFloatingView.findViewById(R.id.launch);
    }

    /**
     * Must run after LoadView has found the views and after onStartCommand has filled
     * VideoMainUrl. It runs again for each start command, re-setting the source and listeners on
     * the same player.
     */
    private void VideoInit() {
        if (IntentCheck.equals("FirstVideoUrl")) {
            mAnimateView.showAndPlayTechnique(VideoPipView, Techniques.Landing, 500);
        } else if (IntentCheck.equals("VideoIsStarted")) {
            mAnimateView.showAndPlayTechnique(VideoPipView, Techniques.FadeIn, 500);
        }

        MiniVideoPlayer.setSource(Uri.parse(VideoMainUrl));
        // Gestures are disabled so touches reach the float container's drag listener in
        // initGestureView.
        MiniVideoPlayer.disableGestures();
        MiniVideoPlayer.setAutoPlay(true);
        MiniVideoPlayer.setBottomProgressBarVisibility(false);
        ShowExternalControls();
        MiniVideoPlayer.setCallback(new VideoPlayerListener() {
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
                // While FirstRun is still true, control toggles are ignored, so the buttons stay
                // shown until the first seek has happened.
                if (!FirstRun) {
                    if (isShowing) {
                        ShowExternalControls();
                        player.setBottomProgressBarVisibility(false);
                    } else {
                        HideExternalControls();
                        player.setBottomProgressBarVisibility(true);
                    }
                }
            }

            @Override
            public void onStop(BetterVideoPlayer player) {
                // Resume from the position handed over by the full-screen player
                if (FirstRun) {
                    FirstRun = false;
                    MiniVideoPlayer.seekTo(SeekVideo);
                    mHandler.postDelayed(MiniVideoPlayer::start, 1500);
                }
            }
        });

        CloseBtn.setImageResource(R.drawable.ic_close_black_24dp);
        ResizeButton.setImageResource(R.drawable.window_maximize);
        LaunchButton.setImageResource(R.drawable.ic_badge_launch);

        // CloseSelf=false makes onDestroy remove the window at once. The 510 ms delay lets the 500
        // ms take-off animation finish first.
        CloseBtn.setOnClickListener(view -> {
            CloseSelf = false;
            mAnimateView.playTechnique(VideoPipView, Techniques.TakingOff, 500);
            mHandler.postDelayed(MiniVideoPipView.this::stopSelf, 510);
        });

        // isExpanded starts true, so the first press grows the view to the destination size and
        // the next press shrinks it back.
        ResizeButton.setOnClickListener(view -> {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) VideoPipView.getLayoutParams();
            if (isExpanded) {
                layoutParams.height = DestinationHeight;
                layoutParams.width = DestinationWidth;
                VideoPipView.setLayoutParams(layoutParams);
                isExpanded = false;
            } else {
                layoutParams.height = CurrentHeight;
                layoutParams.width = CurrentWidth;
                VideoPipView.setLayoutParams(layoutParams);
                isExpanded = true;
            }
            mAnimateView.showAndPlayTechnique(VideoPipView, Techniques.ZoomIn, 300);
        });
        // Hands the stream back to the full-screen player activity through the "FromPipView" and
        // "SeekVideo" extras that its readIntentExtras reads. FLAG_ACTIVITY_NEW_TASK is needed
        // because a Service has no activity task to start into.
        LaunchButton.setOnClickListener(view -> {
            MiniVideoPipView.this.stopSelf();
            Bundle launchExtras = new Bundle();
            launchExtras.putString("FromPipView", VideoMainUrl);
            launchExtras.putInt("SeekVideo", MiniVideoPlayer.getCurrentPosition());
            Intent launchIntent = new Intent(getApplicationContext(), MiniVideoPlayer.class);
            launchIntent.putExtras(launchExtras);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_IMMUTABLE is required when targeting Android 12 and later. FLAG_UPDATE_CURRENT
            // replaces the extras of any earlier intent with request code 0.
            PendingIntent intPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                intPendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Drags the window by moving params by the finger's raw-screen offset from the ACTION_DOWN
     * point. The start values live in the anonymous listener, so each gesture begins from where
     * the window was when it was pressed.
     */
    private void initGestureView() {
        mFloatingView.findViewById(R.id.video_pip_float).setOnTouchListener(new View.OnTouchListener() {
            private int startX;
            private int startY;
            private float touchStartX;
            private float touchStartY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = params.x;
                        startY = params.y;
                        touchStartX = event.getRawX();
                        touchStartY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // The range (-5, 5] is asymmetric. A 5 px move right still counts as a tap
                        // and toggles playback, while a 5 px move left does not.
                        int endX = (int) (event.getRawX() - touchStartX);
                        int endY = (int) (event.getRawY() - touchStartY);
                        // A release within a few pixels of the press counts as a tap
                        if (endX > -5 && endX <= 5 && endY > -5 && endY <= 5) {
                            if (MiniVideoPlayer.isPlaying()) {
                                MiniVideoPlayer.pause();
                            } else {
                                MiniVideoPlayer.resume();
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Raw coordinates are used because the view itself moves during the drag,
                        // which would make view-relative coordinates drift.
                        params.x = startX + (int) (event.getRawX() - touchStartX);
                        params.y = startY + (int) (event.getRawY() - touchStartY);
                        mFloatingView.invalidate();
                        mWindowManager.updateViewLayout(mFloatingView, params);
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LoadView();
        EnablePipView();
        initGestureView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After a normal stop, the take-off animation plays and the view is removed 500 ms later.
        // After the close button, the animation already ran, so removal is immediate.
        if (CloseSelf) {
            mAnimateView.playTechnique(VideoPipView, Techniques.TakingOff, 500);
            mHandler.postDelayed(() -> {
                if (mFloatingView != null) {
                    mWindowManager.removeView(mFloatingView);
                }
            }, 500);
        } else {
            if (mFloatingView != null) {
                mWindowManager.removeView(mFloatingView);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent yields no URL, so VideoInit is skipped.
        if (intent != null) {
            if (intent.hasExtra("FirstVideoUrl")) {
                IntentCheck = "FirstVideoUrl";
                try {
                    VideoMainUrl = intent.getStringExtra("FirstVideoUrl");
                    // If the extra is missing, the default keeps the previous SeekVideo value.
                    SeekVideo = intent.getIntExtra("SeekVideo", SeekVideo);
                } catch (NullPointerException ignored) {
                }
            } else if (intent.hasExtra("VideoIsStarted")) {
                IntentCheck = "VideoIsStarted";
                try {
                    VideoMainUrl = intent.getStringExtra("VideoIsStarted");
                } catch (NullPointerException ignored) {
                }
            }
            VideoInit();
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // with a null intent.
        return START_NOT_STICKY;
    }

    /**
     * onBind returns this empty binder, so bound clients get no methods through it.
     */
    public static class LocalBinder extends Binder {
    }
}
