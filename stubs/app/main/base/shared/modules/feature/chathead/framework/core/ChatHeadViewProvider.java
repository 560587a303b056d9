/*
 * Part of the chat-head framework stand-in (an outside chat-heads library that no registry
 * serves): a small working replacement with only the members the app calls.
 */
package app.main.base.shared.modules.feature.chathead.framework.core;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.DaldaNex.V.X.MiniSocial.Extras.MiniChatHead.LibraryFramework.ui.ChatHead;

import java.io.Serializable;

/**
 * Supplies each head's image and the view that opens below the heads when that head is selected.
 * createView adds the view to parent; detachView takes it out while it is hidden; destroyView drops
 * it when the head is removed.
 */
public interface ChatHeadViewProvider<T> {

    Drawable getDrawable(T key);

    View createView(T key, ChatHead<?> chatHead, ViewGroup parent);

    void destroyView(T key, ChatHead<? extends Serializable> chatHead, ViewGroup parent);

    void detachView(T key, ChatHead<? extends Serializable> chatHead, ViewGroup parent);
}
