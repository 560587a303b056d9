// Stand-in for the Rx wrapper of the fingerprint library, RxGoldfinger (co.infinum.goldfinger.rx, not served), under its
// own names; it hands on to the device stand-in co.infinum.goldfinger.Goldfinger and delivers the results to an RxJava
// observer (DisposableObserver).
package co.infinum.goldfinger.rx;

import android.content.Context;

import co.infinum.goldfinger.Goldfinger;

import io.reactivex.observers.DisposableObserver;

public final class RxGoldfinger {

    public final Goldfinger goldfinger;

    RxGoldfinger(Goldfinger goldfinger) {
        this.goldfinger = goldfinger;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public RxGoldfinger build() {
            return new RxGoldfinger(new Goldfinger(context));
        }
    }

    // An authentication that starts when it is subscribed to.
    public final class b_2 {
        private final Goldfinger.PromptParams params;

        b_2(Goldfinger.PromptParams params) {
            this.params = params;
        }

        // subscribe: every result goes to onNext; a SUCCESS or ERROR also completes.
        public void subscribe(DisposableObserver<Goldfinger.Result> observer) {
            goldfinger.authenticate(params, result -> {
                observer.onNext(result);
                if (result.type() != Goldfinger.Type.INFO) {
                    observer.onComplete();
                }
            });
        }
    }

    public boolean hasEnrolledFingerprint() {
        return goldfinger.hasEnrolledFingerprint();
    }

    public boolean hasFingerprintHardware() {
        return goldfinger.hasFingerprintHardware();
    }

    public boolean canAuthenticate() {
        return goldfinger.canAuthenticate();
    }

    /**
     * Returns a b_2 that offers only subscribe with a DisposableObserver, where the library's
     * RxGoldfinger returns an RxJava Observable of results.
     */
    public b_2 authenticate(Goldfinger.PromptParams params) {
        return new b_2(params);
    }
}
