/*
 * Implements every VideoPlayerListener callback with an empty body. It can serve as a listener
 * that ignores all events, or as a base class whose subclass overrides only the callbacks it
 * needs.
 */
package app.player.listener.impl;

import com.DaldaNex.V.X.MiniSocial.Extras.MiniVideoPlayer.CorePlayer.BetterVideoPlayer;

import app.player.listener.VideoPlayerListener;

/**
 * No-op default implementation
 */
public class NoOpVideoPlayerListener implements VideoPlayerListener {

    @Override
    public void onPreparing(BetterVideoPlayer player) {

    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onStarted(BetterVideoPlayer player) {

    }

    @Override
    public void onPaused(BetterVideoPlayer player) {

    }

    @Override
    public void onCompletion(BetterVideoPlayer player) {

    }

    @Override
    public void onToggleControls(BetterVideoPlayer player, boolean controlsVisible) {

    }

    @Override
    public void onStop(BetterVideoPlayer player) {

    }

    @Override
    public void onError(BetterVideoPlayer player, Exception e) {

    }
}
