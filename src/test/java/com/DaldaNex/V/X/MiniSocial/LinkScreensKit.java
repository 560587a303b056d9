/*
 * Helpers for starting the link, search and media screens under Robolectric, letting background
 * work finish, and reading the WebView clients and URLs through shadows.
 */
package com.DaldaNex.V.X.MiniSocial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Test support of the link, search and media screens (area C): start, settle, reach the page callbacks. */
public final class LinkScreensKit {
    private LinkScreensKit() {}

    /** Starts the activity with the intent the app sends, then lets its posted start-up steps run. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setClass changes and returns the caller's intent, so the passed intent ends up with this
        // component set.
        T activity = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
        settle(600);
        return activity;
    }

    /** Lets main-looper time pass while the app's background (RxJava io) threads finish. */
    public static void settle(long ms) {
        // Runs ms/100 + 1 rounds. For 600 that is t = 0 to 600, or 7 rounds, which gives 700 ms of
        // looper time and about 140 ms of real sleep for the background threads.
        for (long t = 0; t <= ms; t += 100) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it; the loop then keeps going.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public static WebViewClient client(WebView view) {
        return shadowOf(view).getWebViewClient();
    }

    public static WebChromeClient chrome(WebView view) {
        return shadowOf(view).getWebChromeClient();
    }

    public static String lastUrl(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    /** The next activity the given one started, or null. */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
