/*
 * Tests the video player screen on a clip served by a loopback HTTP server, opened with the
 * "VideoUrl" extra. The server counts requests so a test can tell that only the share download
 * fetched the clip. ShadowMediaPlayer is told the clip's length so playback works without reading
 * it. The tests drive the toolbar menu and the activity lifecycle and check playback, finishing
 * and the service intent for the floating window.
 */
package com.DaldaNex.V.X.MiniSocial.Extras.MiniVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.DaldaNex.V.X.MiniSocial.Extras.MiniVideoPlayer.MiniPipView.MiniVideoPipView;
import com.DaldaNex.V.X.MiniSocial.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.time.Duration;

/**
 * The video player as the media option sheet opens it ("VideoUrl"), with the clip served on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniVideoPlayerTest {
    /**
     * Served as the clip body; its length also goes into the response header.
     */
    static final byte[] CLIP = new byte[2048];
    /**
     * Incremented on the server's thread and read on the test thread, so it is atomic.
     */
    private final java.util.concurrent.atomic.AtomicInteger fetched = new java.util.concurrent.atomic.AtomicInteger();
    private HttpServer server;
    private Application app;
    private String url;

    @Before
    public void serveClip() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port; the real port is read back into url once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            fetched.incrementAndGet();
            exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            // Sending the exact body length makes this a fixed-length response, so the client
            // knows where the clip ends.
            exchange.sendResponseHeaders(200, CLIP.length);
            exchange.getResponseBody().write(CLIP);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4";
        // the device's media player knows the clip: one minute long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void stopServer() {
        // stop(0) shuts the server at once without waiting for open exchanges, which frees the
        // port before the next test.
        server.stop(0);
    }

    /**
     * Each 100 ms of looper time follows a 20 ms real sleep, giving the server and download
     * threads room to progress.
     */
    static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void playsDownloadsAndSwitchesToFloatingWindow() throws Exception {
        Intent open = new Intent(app, MiniVideoPlayer.class).putExtra("VideoUrl", url);
        MiniVideoPlayer screen = Robolectric.buildActivity(MiniVideoPlayer.class, open).setup().get();
        idle(1600);
        assertTrue(screen.videoPlayer.isPlaying());

        // performIdentifierAction runs the share item as a tap would; the idle lets its download
        // reach the server.
        screen.videoPlayer.getToolbar().getMenu().performIdentifierAction(R.id.share, 0);
        idle(2000);
        // the player itself reads nothing from the server: the fetch is the downloader's
        assertEquals(1, fetched.get());

        // Granted only here, just before the floating window item is used.
        ShadowSettings.setCanDrawOverlays(true);
        screen.videoPlayer.getToolbar().getMenu().performIdentifierAction(R.id.pip_view, 0);
        assertTrue(screen.isFinishing());
        idle(400);
        Intent pip = shadowOf(app).getNextStartedService();
        assertEquals(MiniVideoPipView.class.getName(), pip.getComponent().getClassName());
        assertEquals(url, pip.getStringExtra("FirstVideoUrl"));
        // The default of -1 makes a missing extra fail, while 0 is accepted because the position
        // depends on how far playback got.
        assertTrue(pip.getIntExtra("SeekVideo", -1) >= 0);
    }

    /** A video that the user paused stays paused while the screen is left and when it comes back. */
    @Test
    public void pausedVideoStaysPausedAcrossLeaving() throws Exception {
        ActivityController<MiniVideoPlayer> screen = Robolectric.buildActivity(MiniVideoPlayer.class,
                new Intent(app, MiniVideoPlayer.class).putExtra("VideoUrl", url)).setup();
        idle(1600);
        screen.get().videoPlayer.pause();
        // The user pause comes before the screen is left, so the resume below must not restart
        // playback.
        screen.pause();
        idle(300);
        assertFalse(screen.get().videoPlayer.isPlaying());
        screen.resume();
        idle(300);
        assertFalse(screen.get().videoPlayer.isPlaying());
    }
}
