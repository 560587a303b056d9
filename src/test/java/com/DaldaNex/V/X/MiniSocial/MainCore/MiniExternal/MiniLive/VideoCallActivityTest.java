/*
 * Tests the call screen, which loads the call page with a desktop user agent. It answers the
 * page's media request in steps: while the microphone and then the camera permission are missing,
 * it starts the permission screen for each and answers nothing. Once both are held, it grants the
 * page. Request records each grant or deny. A voice call needs only the microphone. A near
 * proximity reading makes the screen swallow touches, and the page's close alert finishes it.
 */
package com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.MiniLive;

import static com.DaldaNex.V.X.MiniSocial.LinkScreensKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Sensor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;

import com.DaldaNex.V.X.MiniSocial.Utility.Tools.Permissions.PermissionController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCallActivityTest {
    /**
     * Unlike the viewer's links, this www URL is loaded unchanged.
     */
    private static final String CALL = "https://www.facebook.com/videocall/incall/?peer_id=5";

    /** A page's media request, as WebView hands it to onPermissionRequest. */
    private static final class Request extends PermissionRequest {
        /**
         * Answers in the order they came; exactly one "grant" means the earlier calls only asked
         * for permissions and left the request open.
         */
        final List<String> answers = new ArrayList<>();

        @Override
        public Uri getOrigin() {
            return Uri.parse("https://www.facebook.com/");
        }

        @Override
        public String[] getResources() {
            return new String[]{RESOURCE_AUDIO_CAPTURE, RESOURCE_VIDEO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            answers.add("grant");
        }

        @Override
        public void deny() {
            answers.add("deny");
        }
    }

    private static VideoCallActivity open(String extra) {
        // Cleared before each start, since the flag is static and shared with other screens. The
        // extra's name, "VideoCall" or "PhoneCall", sets the kind of call.
        PermissionController.isChatHeadBubbleAvailable = false;
        // As the chat heads send it
        return start(VideoCallActivity.class, new Intent().putExtra(extra, CALL));
    }

    /** A video call loads the desktop call page, asks for the microphone, then the camera, then grants the page. */
    @Test
    public void videoCallAsksMicAndCameraThenGrants() {
        VideoCallActivity a = open("VideoCall");
        assertEquals(CALL, lastUrl(a.webView));
        // The page gets a desktop user agent, which must contain "Windows".
        assertTrue(a.webView.getSettings().getUserAgentString().contains("Windows"));
        assertEquals("Video Calling", a.toolbar.getTitle().toString());

        Request request = new Request();
        chrome(a.webView).onPermissionRequest(request);
        // Each call while a permission is missing starts the permission screen for it:
        // RECORD_AUDIO first, then CAMERA.
        assertEquals("RECORD_AUDIO", next(a).getStringExtra("RECORD_AUDIO"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chrome(a.webView).onPermissionRequest(request);
        assertEquals("CAMERA", next(a).getStringExtra("CAMERA"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chrome(a.webView).onPermissionRequest(request);
        // The grant shows only after delayed work runs.
        settle(100);
        assertEquals(List.of("grant"), request.answers);
    }

    /** A voice call needs no camera; the phone at the ear drops touches; the page's close button closes. */
    @Test
    public void phoneCallProximityAndClose() {
        // With the microphone already granted, a voice call is granted on the first request, with
        // no permission screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VideoCallActivity a = open("PhoneCall");
        Request request = new Request();
        chrome(a.webView).onPermissionRequest(request);
        settle(100);
        assertEquals(List.of("grant"), request.answers);

        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // A reading of 0 is the near position, so the touch that follows is consumed (true) and
        // nearProximity is set.
        a.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{0f}).build());
        long now = SystemClock.uptimeMillis();
        assertTrue(a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertTrue(a.nearProximity);

        // The page's close alert finishes the screen.
        chrome(a.webView).onJsAlert(a.webView, CALL, "VideoCallAlertClose: CloseListenerTapped", new JsResult(r -> { }));
        assertTrue(a.isFinishing());
    }
}
