// Stand-in for the third-party opt-in data-sharing SDK that ConsentManager starts and stops (not
// served). Nothing is shared or sent: it only keeps whether the service runs, so the app's
// AllowCollecting gate can be seen.
package app.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ServiceController {

    // The answer to showDialog: true once the service runs.
    public interface Callback {
        void a(Object result);
    }

    private static boolean ready;
    private static boolean running;

    // Stops the service.
    public static void shutdown(Activity activity) {
        running = false;
    }

    // Asks for and starts the service; the answer comes asynchronously on the main thread.
    public static void showDialog(Activity activity, Object options, Callback callback) {
        ready = true;
        running = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.a(true);
            }
        });
    }

    // Whether the service was ever set up in this process.
    public static boolean isReady() {
        return ready;
    }

    // Sets the service up without starting it.
    public static void init(Activity activity) {
        ready = true;
    }

    public static boolean isRunning() {
        return running;
    }
}
