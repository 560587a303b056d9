/*
 * Part of the chat-head framework stand-in (an outside chat-heads library that no registry
 * serves): a small working replacement with only the members the app calls.
 */
package app.main.base.shared.modules.feature.chathead.framework.core;

import android.content.Context;

import com.DaldaNex.V.X.MiniSocial.Extras.MiniChatHead.LibraryFramework.ui.ChatHead;

import java.io.Serializable;

/**
 * Makes the head views that ChatHeadManager places in its window.
 */
public class ChatHeadFactory {
    public final Context context;

    public ChatHeadFactory(Context context) {
        this.context = context;
    }

    public <T extends Serializable> ChatHead<T> createChatHead(T key, boolean isSticky) {
        return new ChatHead<>(context, key, isSticky);
    }
}
