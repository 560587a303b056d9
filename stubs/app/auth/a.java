// Stand-in: the Rx wrapper of the fingerprint library (RxGoldfinger) under the shrunk name the code uses; it hands
// on to the device stand-in g.a.a.f_2 and delivers the results to an RxJava observer (DisposableObserver).
package app.auth;

import android.content.Context;

import g.a.a.f_2;

import io.reactivex.observers.DisposableObserver;

public final class a {

    public final f_2 goldfinger;

    a(f_2 goldfinger) {
        this.goldfinger = goldfinger;
    }

    // Builder(context), a() = build.
    public static final class a_2 {
        private final Context context;

        public a_2(Context context) {
            this.context = context;
        }

        public a a() {
            return new a(new f_2(context));
        }
    }

    // An authentication that starts when it is subscribed to.
    public final class b_2 {
        private final f_2.d_2 params;

        b_2(f_2.d_2 params) {
            this.params = params;
        }

        // subscribe: every result goes to onNext; a SUCCESS or ERROR also completes.
        public void e(DisposableObserver<f_2.f_3> observer) {
            goldfinger.authenticate(params, result -> {
                observer.onNext(result);
                if (result.a() != f_2.g_2.INFO) {
                    observer.onComplete();
                }
            });
        }
    }

    // hasEnrolledFingerprint
    public boolean a() {
        return goldfinger.hasEnrolledFingerprint();
    }

    // hasFingerprintHardware
    public boolean b() {
        return goldfinger.hasFingerprintHardware();
    }

    // canAuthenticate
    public boolean c() {
        return goldfinger.canAuthenticate();
    }

    // authenticate
    public b_2 d(f_2.d_2 params) {
        return new b_2(params);
    }
}
