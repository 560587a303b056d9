/*
 * Tests the floating video window service on an empty temporary file that ShadowMediaPlayer is
 * told is a one-minute clip. startWindow builds the service with the clip and a 5000 ms start
 * position, the extras the player hands over. The tests press the window's buttons and dispatch
 * raw touch events to its surface. They then check playback, the window layout params, the intent
 * sent back to MiniVideoPlayer and whether the service stopped itself.
 */
package com.DaldaNex.V.X.MiniSocial.Extras.MiniVideoPlayer.MiniPipView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.DaldaNex.V.X.MiniSocial.Extras.MiniVideoPlayer.MiniVideoPlayer;
import com.DaldaNex.V.X.MiniSocial.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The floating video window, started as the player's "switch to floating window" starts it, on a local clip.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniVideoPipViewTest {
    /**
     * Gives each test fresh files that JUnit deletes afterwards, so clip names never clash between
     * tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each round sleeps 20 ms of real time for background threads, then runs 100 ms of looper
     * time; ms is rounded up to whole rounds, so idle(150) runs two.
     */
    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Builds a one-pointer event with the current uptime as both down and event time, dispatches
     * it and recycles it, since MotionEvent objects come from a pool.
     */
    private static void touch(View v, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    private MiniVideoPipView startWindow(String clip) {
        Application app = RuntimeEnvironment.getApplication();
        // MediaInfo(60000, 0) gives the clip a 60 s duration and no preparation delay, so the
        // empty file plays as a one-minute video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(clip)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent start = new Intent(app, MiniVideoPipView.class).putExtra("FirstVideoUrl", clip).putExtra("SeekVideo", 5000);
        // startCommand(0, 1) runs onStartCommand once with no flags and start id 1.
        return Robolectric.buildService(MiniVideoPipView.class, start).create().startCommand(0, 1).get();
    }

    @Test
    public void closeRemovesTheWindowAtOnce() throws Exception {
        MiniVideoPipView pip = startWindow(Uri.fromFile(folder.newFile("clip.mp4")).toString());
        pip.CloseBtn.performClick();
        idle(600);
        assertTrue(shadowOf(pip).isStoppedBySelf());
        // Robolectric records stopSelf without destroying the service, so onDestroy is called by
        // hand before the window's detachment is checked.
        pip.onDestroy();
        idle(100);
        assertFalse(pip.mFloatingView.isAttachedToWindow());
    }

    /** A later window goes back to its own clip, not to the one of the window before it. */
    @Test
    public void laterWindowGoesBackToItsOwnClip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first window is opened and sent back first, so any clip it leaves behind would show
        // up in the second window's intent.
        MiniVideoPipView first = startWindow(Uri.fromFile(folder.newFile("first.mp4")).toString());
        idle(1000);
        first.LaunchButton.performClick();
        // Takes the first window's intent off the queue so the read below gets the second
        // window's.
        shadowOf(app).getNextStartedActivity();
        String clip = Uri.fromFile(folder.newFile("second.mp4")).toString();
        MiniVideoPipView second = startWindow(clip);
        idle(1000);
        second.LaunchButton.performClick();
        assertEquals(clip, shadowOf(app).getNextStartedActivity().getStringExtra("FromPipView"));
    }

    @Test
    public void floatingWindowPlaysDragsResizesAndGoesBackToPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String clip = Uri.fromFile(folder.newFile("clip.mp4")).toString();
        MiniVideoPipView pip = startWindow(clip);
        assertTrue(pip.mFloatingView.isAttachedToWindow());
        idle(2000);
        assertTrue(pip.MiniVideoPlayer.isPlaying());
        // At least 5000 because the window starts from the SeekVideo extra.
        assertTrue(pip.MiniVideoPlayer.getCurrentPosition() >= 5000);
        // the player's own bars stay hidden, leaving the window's buttons free
        assertEquals(View.GONE, pip.MiniVideoPlayer.getToolbar().getVisibility());
        assertEquals(View.GONE, pip.MiniVideoPlayer.controlsBar.getVisibility());
        assertEquals(View.VISIBLE, pip.CloseBtn.getVisibility());

        View surface = pip.mFloatingView.findViewById(R.id.video_pip_float);
        // A down and an up 1 px apart count as a tap, which pauses the playing clip.
        touch(surface, MotionEvent.ACTION_DOWN, 100, 100);
        touch(surface, MotionEvent.ACTION_UP, 101, 101);
        assertFalse(pip.MiniVideoPlayer.isPlaying());

        // A drag from (100, 100) to (150, 130) must move the window by the 50 px x delta.
        int x = pip.params.x;
        touch(surface, MotionEvent.ACTION_DOWN, 100, 100);
        touch(surface, MotionEvent.ACTION_MOVE, 150, 130);
        touch(surface, MotionEvent.ACTION_UP, 150, 130);
        assertEquals(x + 50, pip.params.x);

        pip.ResizeButton.performClick();
        assertEquals(pip.DestinationWidth, pip.VideoPipView.getLayoutParams().width);

        pip.LaunchButton.performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MiniVideoPlayer.class.getName(), back.getComponent().getClassName());
        assertEquals(clip, back.getStringExtra("FromPipView"));
        // The position sent back is at least the start position, so the player goes on from where
        // the window was.
        assertTrue(back.getIntExtra("SeekVideo", 0) >= 5000);
        assertTrue(shadowOf(pip).isStoppedBySelf());

        // the player goes on where the window was
        MiniVideoPlayer player = Robolectric.buildActivity(MiniVideoPlayer.class, back).setup().get();
        // Gives the player time to prepare the clip and start from the passed position.
        idle(2500);
        assertTrue(player.videoPlayer.isPlaying());
        assertTrue(player.videoPlayer.getCurrentPosition() >= 5000);
    }
}
