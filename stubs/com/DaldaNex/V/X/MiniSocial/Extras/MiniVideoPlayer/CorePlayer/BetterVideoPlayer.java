/*
 * Stand-in for an outside video player view library that no registry serves (served from JitPack
 * only): a small working replacement on android.media.MediaPlayer with only the members the app
 * calls.
 */
package com.DaldaNex.V.X.MiniSocial.Extras.MiniVideoPlayer.CorePlayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.player.listener.SwipeTouchListener;
import app.player.listener.VideoPlayerListener;
import app.player.listener.impl.NoOpVideoPlayerListener;
import app.player.listener.impl.PlayerUtils;

import java.io.IOException;

/**
 * Plays one source in a TextureView under a toolbar and a bottom control bar (play/pause, seek
 * bar, time). Calls made before the source is prepared (start, seekTo) wait for it.
 * Events: onPreparing when preparing starts; onStop once the source is prepared and still stands
 * at its start (the place for a seek); then onStarted when auto-play or a waiting start begins;
 * onPaused, onBuffering, onCompletion, onError as the player reports them; onToggleControls when
 * the controls show or hide. None fires from inside reset, prepare or start themselves.
 */
public class BetterVideoPlayer extends FrameLayout {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TextureView textureView;
    public final Toolbar toolbar;
    public final LinearLayout controlsBar;
    public final ImageButton playPauseButton;
    public final SeekBar seekBar;
    public final TextView timeView;
    public final ProgressBar bottomProgressBar;
    public MediaPlayer player;
    public Surface surface;
    public Uri source;
    public VideoPlayerListener callback = new NoOpVideoPlayerListener();
    public boolean autoPlay;
    public boolean prepared;
    public boolean startPending;
    public int pendingSeek = -1;
    public boolean controlsShown = true;
    public boolean bottomProgressBarVisible = true;
    public int videoWidth, videoHeight;

    // Moves the seek bar, the bottom bar and the time while playing
    public final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (isPlaying()) {
                handler.postDelayed(this, 500);
            }
        }
    };

    public BetterVideoPlayer(Context context) {
        this(context, null);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        float density = context.getResources().getDisplayMetrics().density;

        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                surface = new Surface(surfaceTexture);
                if (player != null) {
                    player.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (player != null) {
                    player.setSurface(null);
                }
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });

        toolbar = new Toolbar(context);
        toolbar.setBackgroundColor(0x66000000);
        addView(toolbar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        controlsBar = new LinearLayout(context);
        controlsBar.setOrientation(LinearLayout.HORIZONTAL);
        controlsBar.setGravity(Gravity.CENTER_VERTICAL);
        controlsBar.setBackgroundColor(0x66000000);
        playPauseButton = new ImageButton(context);
        playPauseButton.setBackgroundColor(Color.TRANSPARENT);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        playPauseButton.setOnClickListener(v -> togglePlayback());
        controlsBar.addView(playPauseButton, new LinearLayout.LayoutParams((int) (48 * density), (int) (48 * density)));
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        controlsBar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        timeView.setText(PlayerUtils.formatTime(0, false));
        controlsBar.addView(timeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(controlsBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        bottomProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bottomProgressBar.setVisibility(View.GONE);
        addView(bottomProgressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (4 * density), Gravity.BOTTOM));
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setCallback(VideoPlayerListener callback) {
        this.callback = callback != null ? callback : new NoOpVideoPlayerListener();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Replaces the source and starts preparing it.
     */
    public void setSource(Uri source) {
        this.source = source;
        reset();
        prepare();
    }

    public void reset() {
        prepared = false;
        startPending = false;
        pendingSeek = -1;
        handler.removeCallbacks(progressUpdater);
        if (player != null) {
            player.reset();
        }
    }

    /**
     * Prepares the current source in the background, with the controls hidden until a tap shows
     * them; onStop and a waiting start follow when it is ready.
     */
    public void prepare() {
        if (source == null) {
            return;
        }
        controlsShown = false;
        toolbar.setVisibility(View.GONE);
        controlsBar.setVisibility(View.GONE);
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this::onPrepared);
            player.setOnCompletionListener(mp -> {
                playPauseButton.setImageResource(android.R.drawable.ic_media_play);
                updateProgress();
                callback.onCompletion(this);
            });
            player.setOnBufferingUpdateListener((mp, percent) -> callback.onBuffering(percent));
            player.setOnErrorListener((mp, what, extra) -> {
                prepared = false;
                callback.onError(this, new Exception("MediaPlayer error " + what + ", " + extra));
                return true;
            });
            player.setOnVideoSizeChangedListener((mp, width, height) -> {
                videoWidth = width;
                videoHeight = height;
                fitVideo();
            });
        }
        try {
            player.setDataSource(getContext(), source);
            if (surface != null) {
                player.setSurface(surface);
            }
            handler.post(() -> callback.onPreparing(this));
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            handler.post(() -> callback.onError(this, e));
        }
    }

    public final void onPrepared(MediaPlayer mp) {
        prepared = true;
        seekBar.setMax(player.getDuration());
        bottomProgressBar.setMax(player.getDuration());
        if (pendingSeek >= 0) {
            player.seekTo(pendingSeek);
            pendingSeek = -1;
        }
        callback.onStop(this);
        // The callback may have reset the player; then its own prepare decides what follows.
        if (prepared && (autoPlay || startPending) && !player.isPlaying()) {
            start();
        }
        updateProgress();
    }

    public void start() {
        if (!prepared) {
            startPending = true;
            return;
        }
        startPending = false;
        if (!player.isPlaying()) {
            player.start();
            playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
            handler.removeCallbacks(progressUpdater);
            handler.post(progressUpdater);
            callback.onStarted(this);
        }
    }

    public void pause() {
        startPending = false;
        if (isPlaying()) {
            player.pause();
            playPauseButton.setImageResource(android.R.drawable.ic_media_play);
            callback.onPaused(this);
        }
    }

    public void resume() {
        start();
    }

    public void togglePlayback() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
            updateProgress();
        } else {
            pendingSeek = position;
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return prepared && player != null && player.isPlaying();
    }

    /**
     * Milliseconds; before preparing, the position a waiting seek will go to (or 0).
     */
    public int getCurrentPosition() {
        if (prepared) {
            return player.getCurrentPosition();
        }
        return Math.max(pendingSeek, 0);
    }

    public void setBottomProgressBarVisibility(boolean visible) {
        bottomProgressBarVisible = visible;
        bottomProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showControls() {
        if (!controlsShown) {
            controlsShown = true;
            toolbar.setVisibility(View.VISIBLE);
            controlsBar.setVisibility(View.VISIBLE);
            callback.onToggleControls(this, true);
        }
    }

    public void hideControls() {
        if (controlsShown) {
            controlsShown = false;
            toolbar.setVisibility(View.GONE);
            controlsBar.setVisibility(View.GONE);
            callback.onToggleControls(this, false);
        }
    }

    public void toggleControls() {
        if (controlsShown) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * A tap shows or hides the controls; a horizontal swipe seeks, a full width being one minute.
     */
    public void enableGestures() {
        setOnTouchListener(new SwipeTouchListener() {
            public int seekTarget = -1;

            @Override
            public void onTap() {
                toggleControls();
            }

            @Override
            public void onSwipeStarted(SwipeDirection direction) {
                seekTarget = -1;
            }

            @Override
            public void onSwiping(SwipeDirection direction, float xy) {
                if (!prepared || getWidth() == 0) {
                    return;
                }
                int offset = (int) (xy / getWidth() * 60000);
                if (direction == SwipeDirection.RIGHT) {
                    seekTarget = Math.min(player.getCurrentPosition() + offset, player.getDuration());
                } else if (direction == SwipeDirection.LEFT) {
                    seekTarget = Math.max(player.getCurrentPosition() - offset, 0);
                } else {
                    return;
                }
                timeView.setText(PlayerUtils.formatTime(seekTarget, false));
            }

            @Override
            public void onSwipeEnd() {
                if (seekTarget >= 0) {
                    seekTo(seekTarget);
                    seekTarget = -1;
                }
            }
        });
    }

    public void disableGestures() {
        setOnTouchListener(null);
    }

    public final void updateProgress() {
        if (!prepared) {
            return;
        }
        int position = player.getCurrentPosition();
        seekBar.setProgress(position);
        bottomProgressBar.setProgress(position);
        timeView.setText(PlayerUtils.formatTime(position, false) + " / " + PlayerUtils.formatTime(player.getDuration(), false));
    }

    // Keeps the video's aspect ratio inside the view
    public final void fitVideo() {
        if (videoWidth == 0 || videoHeight == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / videoWidth, (float) getHeight() / videoHeight);
        LayoutParams lp = (LayoutParams) textureView.getLayoutParams();
        lp.width = (int) (videoWidth * scale);
        lp.height = (int) (videoHeight * scale);
        textureView.setLayoutParams(lp);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(this::fitVideo);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
        }
    }
}
