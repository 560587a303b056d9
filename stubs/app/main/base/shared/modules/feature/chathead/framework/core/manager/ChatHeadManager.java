/*
 * Part of the chat-head framework stand-in (an outside chat-heads library that no registry
 * serves): a small working replacement with only the members the app calls.
 */
package app.main.base.shared.modules.feature.chathead.framework.core.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.DaldaNex.V.X.MiniSocial.Extras.MiniChatHead.LibraryFramework.ui.ChatHead;

import app.main.base.shared.modules.feature.chathead.framework.core.ChatHeadEventListener;
import app.main.base.shared.modules.feature.chathead.framework.core.ChatHeadFactory;
import app.main.base.shared.modules.feature.chathead.framework.core.ChatHeadItem;
import app.main.base.shared.modules.feature.chathead.framework.core.ChatHeadViewProvider;
import app.main.base.shared.modules.feature.chathead.framework.core.RowArrangement;
import app.main.base.shared.modules.feature.chathead.framework.core.StackArrangement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the chat heads in a WindowManagerContainer, lays them out by the current arrangement and
 * opens the selected head's view while the arrangement is expanded. A tap on a stacked head
 * expands the row; a tap on the open head collapses it; a tap on another head opens that one. The
 * collapsed stack can be dragged, and dropping it on the bottom tenth of the screen closes every
 * head.
 */
public class ChatHeadManager<T extends Serializable> {
    public final Context context;
    public final WindowManagerContainer container;
    public final List<ChatHead<T>> chatHeads = new ArrayList<>();
    public final List<ChatHeadEventListener> listeners = new ArrayList<>();
    public ChatHeadFactory factory;
    public ChatHeadViewProvider<T> viewProvider;
    public ChatHeadItem arrangement;
    // The head whose view opens while expanded, and the head whose view is open now
    public ChatHead<T> selectedHead;
    public ChatHead<T> shownHead;

    public ChatHeadManager(Context context, WindowManagerContainer container) {
        this.context = context;
        this.container = container;
        this.factory = new ChatHeadFactory(context);
    }

    public void setFactory(ChatHeadFactory factory) {
        this.factory = factory;
    }

    public void setViewProvider(ChatHeadViewProvider<T> viewProvider) {
        this.viewProvider = viewProvider;
    }

    public void addListener(ChatHeadEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Null until the first call of setArrangement. extras are not used by the two arrangements.
     */
    public ChatHeadItem getArrangement() {
        return arrangement;
    }

    public void setArrangement(Class<? extends ChatHeadItem> arrangementClass, Bundle extras) {
        ChatHeadItem oldArrangement = arrangement;
        try {
            arrangement = arrangementClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        layout();
        for (ChatHeadEventListener listener : new ArrayList<>(listeners)) {
            listener.onChatHeadsSwapped(oldArrangement, arrangement);
        }
    }

    public List<ChatHead<T>> getChatHeads() {
        return chatHeads;
    }

    public boolean hasChatHead(T key) {
        return getChatHead(key) != null;
    }

    public ChatHead<T> getChatHead(T key) {
        for (ChatHead<T> chatHead : chatHeads) {
            if (chatHead.key.equals(key)) {
                return chatHead;
            }
        }
        return null;
    }

    /**
     * Returns the head already added under key, or a new one with the provider's image.
     */
    public ChatHead<T> addChatHead(T key, boolean isSticky, boolean animated) {
        ChatHead<T> chatHead = getChatHead(key);
        if (chatHead != null) {
            return chatHead;
        }
        chatHead = factory.createChatHead(key, isSticky);
        chatHead.setImageDrawable(viewProvider.getDrawable(key));
        chatHead.setOnTouchListener(new HeadTouchListener(chatHead));
        container.addHead(chatHead);
        chatHeads.add(chatHead);
        if (selectedHead == null) {
            selectedHead = chatHead;
        }
        layout();
        if (animated) {
            chatHead.setAlpha(0f);
            chatHead.animate().alpha(1f).setDuration(300).start();
        }
        for (ChatHeadEventListener listener : new ArrayList<>(listeners)) {
            listener.onChatHeadAdded(key);
        }
        return chatHead;
    }

    /**
     * Makes the head the one whose view opens while the row is expanded.
     */
    public void attachChatHead(ChatHead<T> chatHead) {
        if (chatHead != null && chatHeads.contains(chatHead)) {
            select(chatHead);
        }
    }

    public void bringToFront(T key) {
        ChatHead<T> chatHead = getChatHead(key);
        if (chatHead != null) {
            select(chatHead);
        }
    }

    /**
     * Removes every head and destroys every view. The listeners hear of each removal once the list
     * is empty.
     */
    public void removeAll(boolean shouldClose, boolean animated) {
        List<ChatHead<T>> removed = new ArrayList<>(chatHeads);
        chatHeads.clear();
        selectedHead = null;
        shownHead = null;
        for (ChatHead<T> chatHead : removed) {
            viewProvider.destroyView(chatHead.key, chatHead, container.getContentFrame());
            container.removeHead(chatHead);
        }
        layout();
        for (ChatHead<T> chatHead : removed) {
            for (ChatHeadEventListener listener : new ArrayList<>(listeners)) {
                listener.onChatHeadRemoved(chatHead.key, shouldClose);
            }
        }
    }

    public void select(ChatHead<T> chatHead) {
        selectedHead = chatHead;
        chatHead.bringToFront();
        layout();
        for (ChatHeadEventListener listener : new ArrayList<>(listeners)) {
            listener.onChatHeadSelected(chatHead);
        }
    }

    /**
     * Places the heads by the arrangement (stacked while there is none) and opens or closes the
     * selected head's view.
     */
    public void layout() {
        boolean expanded = arrangement != null && arrangement.isExpanded();
        int count = chatHeads.size();
        for (int i = 0; i < count; i++) {
            int left = arrangement == null ? 0 : arrangement.getHeadOffset(i, count, container.headSize, container.gap);
            container.placeHead(chatHeads.get(i), left);
        }
        ChatHead<T> wanted = expanded ? selectedHead : null;
        if (shownHead != null && shownHead != wanted) {
            viewProvider.detachView(shownHead.key, shownHead, container.getContentFrame());
            shownHead = null;
        }
        if (wanted != null && shownHead == null) {
            viewProvider.createView(wanted.key, wanted, container.getContentFrame());
            shownHead = wanted;
        }
        container.setExpanded(expanded);
    }

    public void onChatHeadClicked(ChatHead<T> chatHead) {
        if (arrangement instanceof RowArrangement) {
            if (chatHead == selectedHead) {
                setArrangement(StackArrangement.class, null);
            } else {
                select(chatHead);
            }
        } else {
            selectedHead = chatHead;
            chatHead.bringToFront();
            setArrangement(RowArrangement.class, null);
        }
    }

    /**
     * A touch that moves less than the touch slop is a tap. A drag moves the collapsed stack.
     */
    public class HeadTouchListener implements View.OnTouchListener {
        public final ChatHead<T> chatHead;
        public final int touchSlop;
        public float downX, downY;
        public int startX, startY;
        public boolean dragging;

        public HeadTouchListener(ChatHead<T> chatHead) {
            this.chatHead = chatHead;
            this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = container.stackX;
                    startY = container.stackY;
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    boolean collapsed = arrangement == null || !arrangement.isExpanded();
                    if (collapsed && (dragging || Math.hypot(dx, dy) > touchSlop)) {
                        dragging = true;
                        container.moveStack(startX + (int) dx, startY + (int) dy);
                        for (ChatHeadEventListener listener : new ArrayList<>(listeners)) {
                            listener.onChatHeadMoved(chatHead);
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        onChatHeadClicked(chatHead);
                    } else if (event.getRawY() > context.getResources().getDisplayMetrics().heightPixels * 0.9f) {
                        container.moveStack(startX, startY);
                        removeAll(true, true);
                    }
                    dragging = false;
                    return true;
                default:
                    return false;
            }
        }
    }
}
