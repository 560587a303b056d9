/*
 * Part of the chat-head framework stand-in (an outside chat-heads library that no registry
 * serves): a small working replacement with only the members the app calls.
 */
package app.main.base.shared.modules.feature.chathead.framework.core;

import com.DaldaNex.V.X.MiniSocial.Extras.MiniChatHead.LibraryFramework.ui.ChatHead;

/**
 * Events of ChatHeadManager. Added and removed fire after getChatHeads() has changed.
 */
public interface ChatHeadEventListener {

    void onChatHeadAdded(Object key);

    void onChatHeadRemoved(Object key, boolean shouldClose);

    void onChatHeadSelected(ChatHead chatHead);

    void onChatHeadsSwapped(ChatHeadItem oldChatHeadItem, ChatHeadItem newChatHeadItem);

    void onChatHeadMoved(ChatHead chatHead);
}
