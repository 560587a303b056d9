/*
 * Watches the window's layout to tell when the soft keyboard opens or closes. On each change it
 * hides the two floating action buttons, or shows again those that were visible before.
 * attachKeyboardListener must be called once the views exist; each call adds another listener on
 * the root's tree observer.
 */
package app.navigation;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Hides the floating buttons while the soft keyboard covers the web page, and shows again, when it
 * closes, only the buttons that were showing when it opened.
 */
public class KeyboardFabController {

    // The keyboard counts as open when it takes more than this share of the root view's height
    public static final float KEYBOARD_SHARE = 0.15f;

    public final Context context;
    public final WebView webView;
    public final FloatingActionButton firstFab;
    public final FloatingActionButton secondFab;
    public boolean keyboardOpen;
    public boolean firstWasShown;
    public boolean secondWasShown;

    public KeyboardFabController(Context context, WebView webView, FloatingActionButton firstFab, FloatingActionButton secondFab) {
        this.context = context;
        this.webView = webView;
        this.firstFab = firstFab;
        this.secondFab = secondFab;
    }

    public void attachKeyboardListener(WebView view) {
        final View root = view.getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getHeight();
                // For example, a 2000 px root whose visible frame ends at 1200 leaves 800 px
                // covered, which is above 300, so the keyboard counts as open. A root not yet
                // measured (height 0) never counts.
                boolean open = height > 0 && (height - visible.bottom) > height * KEYBOARD_SHARE;
                // Layout passes repeat while nothing changes, so only a change of state reaches
                // onKeyboardChanged.
                if (open != keyboardOpen) {
                    keyboardOpen = open;
                    onKeyboardChanged(open);
                }
            }
        });
    }

    public void onKeyboardChanged(boolean open) {
        if (open) {
            // Captured only when opening, so closing restores exactly this state. A null button
            // counts as hidden and is never touched.
            firstWasShown = isShown(firstFab);
            secondWasShown = isShown(secondFab);
            if (firstWasShown) firstFab.hide();
            if (secondWasShown) secondFab.hide();
        } else {
            if (firstWasShown) firstFab.show();
            if (secondWasShown) secondFab.show();
        }
    }

    private boolean isShown(FloatingActionButton fab) {
        return fab != null && fab.getVisibility() == View.VISIBLE;
    }
}
