/*
 * Nothing is kept after construction; each new LogHelper writes exactly one line, and the
 * two-argument form logs at debug level.
 */
package app.navigation;

import android.util.Log;

/**
 * Writes one log line when made. Debug lines go out as Log.d; a line marked for release goes out
 * as Log.i, which release log filters keep.
 */
public class LogHelper {

    public LogHelper(String tag, String message) {
        this(tag, message, false);
    }

    public LogHelper(String tag, String message, boolean forRelease) {
        if (forRelease) {
            Log.i(tag, message);
        } else {
            Log.d(tag, message);
        }
    }
}
