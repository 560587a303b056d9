/*
 * Reacts to connectivity results for a MainDefaultChatHead. A true value posts work to the chat
 * head's handler: it runs the effects' revealHide on the swipe-refresh layout, then 150 ms later
 * starts the refresh spinner and shows the progress bar, and after another 150 ms reloads the web
 * view. A false value posts fadeOutThenHide instead. Errors and completion are ignored, so a
 * failing source simply stops delivering values.
 */
package app.chathead.connection;

import android.view.View;

import com.DaldaNex.V.X.MiniSocial.Extras.MiniChatHead.MainDefaultChatHead;

import io.reactivex.observers.DisposableObserver;

public class DefaultChatHeadConnectionSubscriber extends DisposableObserver<Boolean> {
    public final MainDefaultChatHead chatHead;

    public DefaultChatHeadConnectionSubscriber(MainDefaultChatHead chatHead) {
        this.chatHead = chatHead;
    }

    @Override
    public void onNext(Boolean isConnected) {
        String logMessage = "CheckConnection() : onNext - " + isConnected;

        if (isConnected) {
            // Run UI update through the chat head's handler
            MainDefaultChatHead.getHandler(chatHead).post(() -> {
                // The web view is checked here and again before the reload, because each posted
                // step runs later and the view may be null by then.
                if (MainDefaultChatHead.getWebView(chatHead) != null) {
                    MainDefaultChatHead.getEffects(chatHead).revealHide(
                        MainDefaultChatHead.getSwipeRefresh(chatHead),
                        MainDefaultChatHead.getSwipeRefresh(chatHead),
                        300,
                        2,
                        2
                    );

                    // The two 150 ms delays order the steps: the animation first, then the
                    // spinner, then the reload.
                    MainDefaultChatHead.getProgressBar(chatHead).postDelayed(() -> {
                        MainDefaultChatHead.getSwipeRefresh(chatHead).setRefreshing(true);
                        MainDefaultChatHead.getProgressBar(chatHead).setVisibility(View.VISIBLE);
                        MainDefaultChatHead.getWebView(chatHead).postDelayed(() -> {
                            if (MainDefaultChatHead.getWebView(chatHead) != null) { // Double-check before reloading
                                MainDefaultChatHead.getWebView(chatHead).reload();
                                // firstLoad is set and the load counter is zeroed only when a
                                // reload was actually issued.
                                chatHead.firstLoad = true;
                                MainDefaultChatHead.setLoadCount(chatHead, 0);
                            }
                        }, 150);
                    }, 150);
                }
            });
        } else {
            // Close chat head through the chat head's handler
            MainDefaultChatHead.getHandler(chatHead).post(() -> {
                chatHead.fadeOutThenHide(true);
            });
        }
    }


    @Override
    public void onError(Throwable e) {
        // Errors are ignored
    }

    @Override
    public void onComplete() {
        // Nothing to do on completion
    }
}
