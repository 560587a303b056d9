// Stand-in: the fingerprint library (Goldfinger) under the shrunk name the code uses. No fingerprint library is served,
// so this stands for the device's sensor: by default the device has no fingerprint hardware and no enrolled finger,
// and an authentication ends in ERROR. A run or a test may give the device a sensor and a finger (hardware, enrolled)
// and then touch it (touch(true) for the enrolled finger, touch(false) for another one).
package g.a.a;

import android.content.Context;

public final class f_2 {

    // The simulated device: sensor present, finger enrolled.
    public static boolean hardware = false;
    public static boolean enrolled = false;

    // The authentication waiting for a touch, if any.
    private static Callback pending;

    // The result type of an authentication.
    public enum g_2 {
        SUCCESS, INFO, ERROR
    }

    // Receives the results of one authentication.
    public interface Callback {
        void onResult(f_3 result);
    }

    // Result: a() = type.
    public static final class f_3 {
        private final g_2 type;

        public f_3(g_2 type) {
            this.type = type;
        }

        public g_2 a() {
            return type;
        }
    }

    // PromptParams: the texts of the system prompt.
    public static final class d_2 {
        public final String title;
        public final String description;
        public final boolean deviceCredentialsAllowed;

        d_2(String title, String description, boolean deviceCredentialsAllowed) {
            this.title = title;
            this.description = description;
            this.deviceCredentialsAllowed = deviceCredentialsAllowed;
        }

        // PromptParams.Builder: d = title, b = description, c = deviceCredentialsAllowed, a = build.
        public static final class a {
            private String title = "";
            private String description = "";
            private boolean deviceCredentialsAllowed;

            public a(Object activity) {
            }

            public a d(String title) {
                this.title = title;
                return this;
            }

            public a b(String description) {
                this.description = description;
                return this;
            }

            public a c(boolean allowed) {
                this.deviceCredentialsAllowed = allowed;
                return this;
            }

            public d_2 a() {
                return new d_2(title, description, deviceCredentialsAllowed);
            }
        }
    }

    public f_2(Context context) {
    }

    public boolean hasFingerprintHardware() {
        return hardware;
    }

    public boolean hasEnrolledFingerprint() {
        return hardware && enrolled;
    }

    public boolean canAuthenticate() {
        return hasFingerprintHardware() && hasEnrolledFingerprint();
    }

    // Starts an authentication: without a usable sensor it fails at once, otherwise it waits for a touch.
    public void authenticate(d_2 params, Callback callback) {
        if (!canAuthenticate()) {
            callback.onResult(new f_3(g_2.ERROR));
            return;
        }
        pending = callback;
    }

    public void cancel() {
        pending = null;
    }

    // A finger on the sensor: the enrolled one gives SUCCESS and ends the authentication, another one gives ERROR.
    public static void touch(boolean enrolledFinger) {
        Callback callback = pending;
        if (callback == null) {
            return;
        }
        if (enrolledFinger) {
            pending = null;
            callback.onResult(new f_3(g_2.SUCCESS));
        } else {
            callback.onResult(new f_3(g_2.ERROR));
        }
    }
}
