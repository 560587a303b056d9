// Stand-in: the fingerprint library's entry point under the names the privacy settings call (Builder(context).build(),
// isHardwareDetected, isAvailable, hasEnrolledFingerprints); it hands on to the device stand-in g.a.a.f_2, which by
// default has no fingerprint hardware.
package app.auth;

import android.content.Context;

import g.a.a.f_2;

public final class BiometricAuth {

    public final f_2 goldfinger;

    BiometricAuth(f_2 goldfinger) {
        this.goldfinger = goldfinger;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public BiometricAuth build() {
            return new BiometricAuth(new f_2(context));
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
