/*
 * Reacts to connectivity results for a ClientChatHeads instance. A true value posts work to the
 * chat head's handler: it runs the animator's revealHide on the refresh layout, then 150 ms later
 * starts the refresh spinner and shows the progress bar, and after another 150 ms reloads the web
 * view. A false value posts fadeOutAndClose instead. Errors and completion are ignored.
 */
package app.chathead.connection;

import android.view.View;

import com.DaldaNex.V.X.MiniSocial.Extras.MiniChatHead.ClientChatHeads;

import io.reactivex.observers.DisposableObserver;

public class ConnectionCheckSubscriber extends DisposableObserver<Boolean> {
    public final ClientChatHeads chatHeads;

    public ConnectionCheckSubscriber(ClientChatHeads chatHeads) {
        this.chatHeads = chatHeads;
    }

    @Override
    public void onNext(Boolean isConnected) {
        String logMessage = "CheckConnection() : onNext - " + isConnected;

        if (isConnected) {
            // Run UI update through the chat head's handler
            ClientChatHeads.getHandler(chatHeads).post(() -> {
                // The web view is checked here and again just before the reload, because each
                // posted step runs later and the view may be null by then.
                if (ClientChatHeads.getWebView(chatHeads) != null) {
                    ClientChatHeads.getAnimator(chatHeads).revealHide(
                        ClientChatHeads.getRefreshLayout(chatHeads),
                        ClientChatHeads.getRefreshLayout(chatHeads),
                        300,
                        2,
                        2
                    );

                    // The two 150 ms delays order the steps: the animation first, then the
                    // spinner, then the reload.
                    ClientChatHeads.getProgressBar(chatHeads).postDelayed(() -> {
                        ClientChatHeads.getRefreshLayout(chatHeads).setRefreshing(true);
                        ClientChatHeads.getProgressBar(chatHeads).setVisibility(View.VISIBLE);
                        ClientChatHeads.getWebView(chatHeads).postDelayed(() -> {
                            if (ClientChatHeads.getWebView(chatHeads) != null) { // Double-check before reloading
                                ClientChatHeads.getWebView(chatHeads).reload();
                                // The first-load flag and the retry counter are reset only when a
                                // reload was actually issued.
                                chatHeads.initialLoad = true;
                                ClientChatHeads.setLoadRetries(chatHeads, 0);
                            }
                        }, 150);
                    }, 150);
                }
            });
        } else {
            // Close chat head through the chat head's handler
            ClientChatHeads.getHandler(chatHeads).post(() -> {
                // This call is posted to the handler, like the success path, so both paths run in
                // the order they were posted.
                chatHeads.fadeOutAndClose(true);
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
