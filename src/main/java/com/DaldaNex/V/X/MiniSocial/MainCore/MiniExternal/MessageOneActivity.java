package com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.DaldaNex.V.X.MiniSocial.Extras.MiniChatHead.ChatHeadService;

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
        handler.post(() -> uiHelper.checkInternetConnection().subscribe(new MessageOneReconnectObserver(this)));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null && refreshNeeded) {
            refreshNeeded = false;
            webView.reload();
        }
    }

    /**
     * Leaving a conversation with Home carries it on in a chat head where drawing over other apps
     * is allowed: ChatHeadService is started and told the conversation through "TalkToBubbleHeads",
     * its source named as the bubble's main head names it.
     */
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !uiHelper.canDrawOverlays()) return;
        startService(new Intent(this, ChatHeadService.class));
        Intent talk = new Intent("TalkToBubbleHeads").setPackage(getPackageName())
                .putExtra("IDWrapper", comingUrl.contains("/messages/read/") ? "MessageChatList" : "ChatBuddyList")
                .putExtra("MiniServiceUrl", comingUrl);
        handler.postDelayed(() -> sendBroadcast(talk), 300);
    }

    // Screens this one opens are no leave: the bubble is only for Home
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION), requestCode, options);
    }

    @Override
    public void setForeground(boolean foreground) {
        isForeground = foreground;
    }
}
