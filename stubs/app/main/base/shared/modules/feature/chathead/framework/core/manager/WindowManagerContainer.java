/*
 * Part of the chat-head framework stand-in (an outside chat-heads library that no registry
 * serves): a small working replacement with only the members the app calls.
 */
package app.main.base.shared.modules.feature.chathead.framework.core.manager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The overlay window that holds the chat heads and, below them, the open head's view. Collapsed,
 * the window wraps the stacked heads and takes no key input; expanded, it fills the screen so the
 * open view can be used.
 */
public class WindowManagerContainer {
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams params;
    public final FrameLayout containerView;
    public final FrameLayout headLayer;
    public final FrameLayout contentFrame;
    public final int headSize;
    public final int gap;
    public boolean attached;
    // Position of the collapsed stack, kept while the window is expanded
    public int stackX;
    public int stackY;

    public WindowManagerContainer(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        headSize = (int) (56 * density);
        gap = (int) (8 * density);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        containerView = new FrameLayout(context);
        headLayer = new FrameLayout(context);
        containerView.addView(headLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentFrame = new FrameLayout(context);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.topMargin = headSize + 2 * gap;
        contentFrame.setVisibility(View.GONE);
        containerView.addView(contentFrame, contentParams);

        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        stackX = 0;
        stackY = 2 * headSize;
        params.x = stackX;
        params.y = stackY;
        windowManager.addView(containerView, params);
        attached = true;
    }

    public View getContainerView() {
        return containerView;
    }

    public ViewGroup getContentFrame() {
        return contentFrame;
    }

    public void addHead(View head) {
        headLayer.addView(head, new FrameLayout.LayoutParams(headSize, headSize));
    }

    public void removeHead(View head) {
        headLayer.removeView(head);
    }

    public void placeHead(View head, int left) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) head.getLayoutParams();
        lp.leftMargin = left;
        lp.topMargin = gap;
        head.setLayoutParams(lp);
    }

    /**
     * Expanded: full screen at the top left, focusable, open view shown. Collapsed: wraps the
     * stack at its last position and lets key input pass to the app underneath.
     */
    public void setExpanded(boolean expanded) {
        contentFrame.setVisibility(expanded ? View.VISIBLE : View.GONE);
        if (expanded) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.x = 0;
            params.y = 0;
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.x = stackX;
            params.y = stackY;
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        update();
    }

    public void moveStack(int x, int y) {
        stackX = x;
        stackY = y;
        params.x = x;
        params.y = y;
        update();
    }

    public void update() {
        if (attached) {
            windowManager.updateViewLayout(containerView, params);
        }
    }

    /**
     * Takes the window off the screen. Later calls do nothing.
     */
    public void release() {
        if (attached) {
            attached = false;
            windowManager.removeView(containerView);
        }
    }
}
