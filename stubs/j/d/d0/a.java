// Stand-in: the RxJava DisposableObserver that the fingerprint stand-in's subscribe (app.auth.a ... e(...)) takes, under
// the shrunk name the code uses; the same observer as j.d.f0.f.a (c = onNext, a = onError, b = onComplete).
package j.d.d0;

public abstract class a<T> extends j.d.f0.f.a<T> {
}
