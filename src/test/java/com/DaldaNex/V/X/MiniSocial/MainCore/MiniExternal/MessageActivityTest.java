/*
 * Tests two web screens. The inbox does not load a conversation link itself: it starts
 * MessageOneActivity with that link in the "MessageActivity" extra. The conversation screen loads
 * that URL, keeps links to the same thread, and reloads on resume when the static refreshNeeded
 * flag is set. The in-app browser loads web links and hands other schemes to an app.
 */
package com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal;

import static com.DaldaNex.V.X.MiniSocial.LinkScreensKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.DaldaNex.V.X.MiniSocial.Utility.Helper.inAppBrowser.ExternalLinks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    private static final String THREAD = "https://touch.facebook.com/messages/read/?tid=cid.c.1";

    /** The inbox opens a conversation in its own screen, which keeps conversation links and reloads when asked. */
    @Test
    public void inboxOpensConversationScreen() {
        // Both flags are static and shared with other screens, so they are set to a known value
        // before the inbox opens.
        MessageOneActivity.isForeground = false;
        MessageOneActivity.refreshNeeded = false;
        // As the chat drawer sends it
        MessageActivity inbox = start(MessageActivity.class, new Intent().putExtra("MessageActivity", "https://touch.facebook.com/messages/?more"));
        assertEquals("https://touch.facebook.com/messages/?more", lastUrl(inbox.webView));
        // A thread link is consumed (true) so that it opens in its own screen, not in the inbox.
        assertTrue(client(inbox.webView).shouldOverrideUrlLoading(inbox.webView, THREAD));
        Intent open = next(inbox);
        assertEquals(MessageOneActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(THREAD, open.getStringExtra("MessageActivity"));

        // The conversation screen is built from the exact intent the inbox started.
        ActivityController<MessageOneActivity> one = Robolectric.buildActivity(MessageOneActivity.class, open).setup();
        settle(600);
        MessageOneActivity conversation = one.get();
        assertEquals(THREAD, lastUrl(conversation.webView));
        // A later page of the same thread loads in place (false).
        assertFalse(client(conversation.webView).shouldOverrideUrlLoading(conversation.webView, THREAD + "&p=2"));
        MessageOneActivity.refreshNeeded = true;
        // Passing through pause and resume with refreshNeeded set gives exactly one reload.
        one.pause().resume();
        assertEquals(1, shadowOf(conversation.webView).getReloadInvocations());
    }

    /** The in-app browser loads the outside link and hands other schemes to their apps. */
    @Test
    public void externalLinkLoadsPage() {
        ExternalLinks a = start(ExternalLinks.class, new Intent().putExtra("ExternalLink", "https://example.org/a"));
        assertEquals("https://example.org/a", lastUrl(a.webView));
        assertFalse(client(a.webView).shouldOverrideUrlLoading(a.webView, "https://example.org/b"));
        // Other schemes are consumed and started as an intent carrying the same data string.
        assertTrue(client(a.webView).shouldOverrideUrlLoading(a.webView, "mailto:x@example.org"));
        assertEquals("mailto:x@example.org", next(a).getDataString());
    }
}
