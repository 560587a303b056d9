/*
 * Part of the chat-head framework stand-in (an outside chat-heads library that no registry
 * serves): a small working replacement with only the members the app calls.
 */
package com.DaldaNex.V.X.MiniSocial.Extras.MiniChatHead.LibraryFramework.ui;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * One floating head: a round image that stands for the key it was added under. isSticky marks
 * the head the app adds first (the main head).
 */
public class ChatHead<T extends Serializable> extends ImageView {
    public final T key;
    public final boolean isSticky;

    public ChatHead(Context context, T key, boolean isSticky) {
        super(context);
        this.key = key;
        this.isSticky = isSticky;
        setScaleType(ScaleType.FIT_CENTER);
    }

    public T getKey() {
        return key;
    }
}
