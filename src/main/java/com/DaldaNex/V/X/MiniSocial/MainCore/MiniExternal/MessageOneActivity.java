package com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal;

import app.reconnect.activity.MessageOneReconnectObserver;

/**
 * One conversation, opened with its URL in the "MessageActivity" extra from the inbox, the chat
 * heads and the chat drawer. Works as MessageActivity, but keeps conversation links here, and
 * reloads on return when another screen changed the conversation (refreshNeeded, set by
 * FacebookUrlHandler after a sticker or thread action).
 */
public class MessageOneActivity extends MessageActivity {

    // True between onStart and onStop of this screen
    public static boolean isForeground = false;

    public static boolean refreshNeeded = false;

    @Override
    public boolean opensThreadsElsewhere() {
        return false;
    }

    @Override
    public void onRefreshRequested() {
        handler.post(() -> uiHelper.checkInternetConnection().a(new MessageOneReconnectObserver(this)));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null && refreshNeeded) {
            refreshNeeded = false;
            webView.reload();
        }
    }

    @Override
    public void setForeground(boolean foreground) {
        isForeground = foreground;
    }
}
