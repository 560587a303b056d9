// Stand-in for the fingerprint library Goldfinger (co.infinum.goldfinger, not served) under its own names. It stands
// for the device's sensor: by default the device has no fingerprint hardware and no enrolled finger,
// and an authentication ends in ERROR. A run or a test may give the device a sensor and a finger (hardware, enrolled)
// and then touch it (touch(true) for the enrolled finger, touch(false) for another one).
package co.infinum.goldfinger;

import android.content.Context;

public final class Goldfinger {

    // The simulated device: sensor present, finger enrolled.
    public static boolean hardware = false;
    public static boolean enrolled = false;

    // The authentication waiting for a touch, if any.
    private static Callback pending;

    // The result type of an authentication.
    public enum Type {
        SUCCESS, INFO, ERROR
    }

    // Receives the results of one authentication.
    public interface Callback {
        void onResult(Result result);
    }

    public static final class Result {
        private final Type type;

        public Result(Type type) {
            this.type = type;
        }

        public Type type() {
            return type;
        }
    }

    // PromptParams: the texts of the system prompt.
    public static final class PromptParams {
        public final String title;
        public final String description;
        public final boolean deviceCredentialsAllowed;

        PromptParams(String title, String description, boolean deviceCredentialsAllowed) {
            this.title = title;
            this.description = description;
            this.deviceCredentialsAllowed = deviceCredentialsAllowed;
        }

        public static final class Builder {
            private String title = "";
            private String description = "";
            private boolean deviceCredentialsAllowed;

            /**
             * The activity is ignored in this stub, while the library's PromptParams builder keeps
             * it to show the system biometric prompt over it.
             */
            public Builder(Object activity) {
            }

            public Builder title(String title) {
                this.title = title;
                return this;
            }

            public Builder description(String description) {
                this.description = description;
                return this;
            }

            public Builder deviceCredentialsAllowed(boolean allowed) {
                this.deviceCredentialsAllowed = allowed;
                return this;
            }

            public PromptParams build() {
                return new PromptParams(title, description, deviceCredentialsAllowed);
            }
        }
    }

    /**
     * The context is ignored in this stub, unlike the library's Goldfinger, which is made through
     * Goldfinger.Builder(context).build() and uses the context to reach the device's fingerprint
     * services; here the answers come only from the static hardware and enrolled fields.
     */
    public Goldfinger(Context context) {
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
    public void authenticate(PromptParams params, Callback callback) {
        if (!canAuthenticate()) {
            callback.onResult(new Result(Type.ERROR));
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
            callback.onResult(new Result(Type.SUCCESS));
        } else {
            callback.onResult(new Result(Type.ERROR));
        }
    }
}
