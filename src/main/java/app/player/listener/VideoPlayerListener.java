/*
 * Callbacks for the playback events of a BetterVideoPlayer: preparing, buffering, starting,
 * pausing, completion, stopping and errors. One more callback reports when the controls are shown
 * or hidden.
 */
package app.player.listener;

import com.DaldaNex.V.X.MiniSocial.Extras.MiniVideoPlayer.CorePlayer.BetterVideoPlayer;

/**
 * Simple interface to get notified when the mini player's event occur
 */
public interface VideoPlayerListener {
    void onPreparing(BetterVideoPlayer player);

    void onBuffering(int percent);

    void onStarted(BetterVideoPlayer player);

    void onPaused(BetterVideoPlayer player);

    void onCompletion(BetterVideoPlayer player);

    void onToggleControls(BetterVideoPlayer player, boolean controlsVisible);

    void onStop(BetterVideoPlayer player);

    void onError(BetterVideoPlayer player, Exception e);
}
