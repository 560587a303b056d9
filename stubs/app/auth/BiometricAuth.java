// Stand-in: the fingerprint library's entry point under the names the privacy settings call (Builder(context).build(),
// isHardwareDetected, isAvailable, hasEnrolledFingerprints); it hands on to the device stand-in
// co.infinum.goldfinger.Goldfinger, which by default has no fingerprint hardware.
package app.auth;

import android.content.Context;

import co.infinum.goldfinger.Goldfinger;

public final class BiometricAuth {

    public final Goldfinger goldfinger;

    BiometricAuth(Goldfinger goldfinger) {
        this.goldfinger = goldfinger;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public BiometricAuth build() {
            return new BiometricAuth(new Goldfinger(context));
        }
    }

    public boolean isHardwareDetected() {
        return goldfinger.hasFingerprintHardware();
    }

    public boolean isAvailable() {
        return goldfinger.canAuthenticate();
    }

    public boolean hasEnrolledFingerprints() {
        return goldfinger.hasEnrolledFingerprint();
    }
}
