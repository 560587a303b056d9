package app.drawee.drawable;

/**
 * Logging hooks; all output is disabled.
 */
public class DebugLog {

    /**
     * Every method is empty, so a call costs only building its arguments.
     */
    public static void debug(String TAG, String msg) {
    }

    public static void trace(String TAG, String msg) {
    }

    public static void warn(String TAG, String msg) {
    }
}
