/*
 * Tests the chat head service by reaching it the way the app does. leaveConversation opens a
 * conversation screen, sends it userLeaving, takes the service intent it started and runs
 * ChatHeadService through create and startCommand. The tests then work on the service's public
 * fields (its chatHeadManager, the main and user chat heads, the view cache) and on the WebView
 * clients. They call onPageFinished and shouldOverrideUrlLoading by hand because no page really
 * loads. Started activities and services are read from the application's shadow, and LocalNet sets
 * the connection state before the service starts.
 */
package com.DaldaNex.V.X.MiniSocial.Extras.MiniChatHead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.DaldaNex.V.X.MiniSocial.LocalNet;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.MessageOneActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.MiniLive.VideoCallActivity;
import com.DaldaNex.V.X.MiniSocial.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import app.main.base.shared.modules.feature.chathead.framework.core.RowArrangement;
import app.main.base.shared.modules.feature.chathead.framework.core.StackArrangement;
import app.navigation.AppPreferences;

/**
 * Chat heads, started as a conversation screen starts them when the user leaves it with Home.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHeadServiceTest {
    /**
     * The fbid value 4242 becomes the key of the user chat head and the peer id of the video call,
     * as the tests below assert.
     */
    private static final String THREAD = "https://touch.facebook.com/messages/read/?fbid=4242&click_type=buddylist";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Every test except stopsWithoutConnection needs the service to find a connection; that
        // test switches it off itself.
        LocalNet.online();
        // avatar requests go to a closed port on this machine
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        app = RuntimeEnvironment.getApplication();
        new AppPreferences(app).saveString("C_User", "1111");
        // The shadow reports the draw-over-other-apps permission as granted to the code under
        // test.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so the proxy settings are cleared to keep them from
        // reaching later tests.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /**
     * Moves the paused main looper forward by ms, running everything that falls due in that time.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the conversation as the chat drawer does, leaves it with Home and runs the service it starts. */
    private ChatHeadService leaveConversation() {
        Intent open = new Intent(app, MessageOneActivity.class).putExtra("MessageActivity", THREAD);
        ActivityController<MessageOneActivity> screen = Robolectric.buildActivity(MessageOneActivity.class, open).setup();
        // userLeaving is the callback a Home press sends; the screen answers by starting the chat
        // head service, which the next assert checks.
        screen.userLeaving();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1; the 400 ms idle
        // then lets the chat heads be added.
        ChatHeadService service = Robolectric.buildService(ChatHeadService.class, start).create().startCommand(0, 1).get();
        idle(400);
        return service;
    }

    @Test
    public void leavingConversationOpensItInUserBubbleWithNotification() {
        ChatHeadService service = leaveConversation();
        // One head is keyed "MainHead" and one is keyed by the thread's fbid.
        assertTrue(service.chatHeadManager.hasChatHead("MainHead"));
        assertTrue(service.chatHeadManager.hasChatHead("4242"));
        // A freshly started service shows its heads in the stacked arrangement.
        assertTrue(service.chatHeadManager.getArrangement() instanceof StackArrangement);

        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull(shown);
        // The expected text is the count, here 1, followed by the string resource.
        assertEquals("1 " + app.getString(R.string.chathead_notification_text),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void notificationTapTogglesBubbles() throws Exception {
        ChatHeadService service = leaveConversation();
        // Sending the content intent does what a tap on the notification does; after the idle the
        // heads must have switched from the stack to a row.
        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        idle(600);
        assertTrue(service.chatHeadManager.getArrangement() instanceof RowArrangement);
    }

    @Test
    public void mainBubbleShowsInboxAndOpensThreadInNewBubble() {
        ChatHeadService service = leaveConversation();
        WebView inbox = service.mMainDefaultChatHead.webView;
        assertEquals("https://touch.facebook.com/messages/", shadowOf(inbox).getLastLoadedUrl());
        // a tap on the main head opens its view
        service.chatHeadManager.onChatHeadClicked(service.chatHeadManager.getChatHead("MainHead"));
        // Called by hand because no page really loads under Robolectric; the finished page must
        // hide the progress bar.
        shadowOf(inbox).getWebViewClient().onPageFinished(inbox, "https://touch.facebook.com/messages/");
        idle(400);
        assertEquals(View.GONE, service.mMainDefaultChatHead.progressBar.getVisibility());

        // A thread link followed inside the inbox must open a new head keyed by its fbid, 777,
        // instead of loading in the main head.
        shadowOf(inbox).getWebViewClient().shouldOverrideUrlLoading(inbox,
                "https://touch.facebook.com/messages/read/?fbid=777&ref=x");
        idle(400);
        assertTrue(service.chatHeadManager.hasChatHead("777"));
    }

    @Test
    public void userBubbleShowsThreadAndCallsThePeer() {
        ChatHeadService service = leaveConversation();
        ClientChatHeads bubble = service.mClientChatHeads;
        assertEquals(THREAD, shadowOf((WebView) bubble.webView).getLastLoadedUrl());
        service.chatHeadManager.onChatHeadClicked(service.chatHeadManager.getChatHead("4242"));
        shadowOf((WebView) bubble.webView).getWebViewClient().onPageFinished(bubble.webView, THREAD);
        idle(400);
        assertEquals(View.GONE, bubble.progressBar.getVisibility());

        // viewCache maps a head key to the view that head shows, which holds the call and message
        // icons.
        View bubbleView = service.viewCache.get("4242");
        bubbleView.findViewById(R.id.video_call_IV_id).performClick();
        idle(600);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("https://www.facebook.com/videocall/incall/?peer_id=4242", call.getStringExtra("VideoCall"));
        // The call screen starts a task of its own, with no earlier screen to go back to
        assertTrue((call.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // The message icon opens the same thread URL in a full conversation screen.
        bubbleView.findViewById(R.id.Messages_call_IV_id).performClick();
        idle(600);
        Intent message = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageOneActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(THREAD, message.getStringExtra("MessageActivity"));
    }

    @Test
    public void secondStartKeepsTheRunningBubbles() {
        ChatHeadService service = leaveConversation();
        Object manager = service.chatHeadManager;
        // A second start with start id 2 must keep the running manager; the count of two shows
        // that no head was added or dropped.
        service.onStartCommand(new Intent(app, ChatHeadService.class), 0, 2);
        assertTrue(manager == service.chatHeadManager);
        assertEquals(2, service.chatHeadManager.getChatHeads().size());
    }

    @Test
    public void stopsWithoutConnection() throws Exception {
        // Switched offline before the service starts, so the service finds no connection from its
        // first check.
        LocalNet.offline();
        Robolectric.buildService(ChatHeadService.class, new Intent(app, ChatHeadService.class)).create().startCommand(0, 1);
        Intent stopped = null;
        // Up to 50 rounds, each a 20 ms real sleep and 100 ms of looper time, so background work
        // can post the stop; the loop ends as soon as a stopped service is recorded.
        for (int i = 0; i < 50 && stopped == null; i++) {
            Thread.sleep(20);
            idle(100);
            stopped = shadowOf(app).getNextStoppedService();
        }
        assertEquals(ChatHeadService.class.getName(), stopped.getComponent().getClassName());
    }
}
