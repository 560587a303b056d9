// Stand-in: RxJava's DisposableObserver under the shrunk name the code uses; extends
// io.reactivex.observers.DisposableObserver, whose callbacks go to c (onNext), a (onError), b (onComplete), f (onStart).
package j.d.f0.f;

import io.reactivex.observers.DisposableObserver;

public abstract class a<T> extends DisposableObserver<T> implements j.d.f0.b.c {

    public abstract void c(T value);

    public abstract void a(Throwable error);

    public abstract void b();

    public void f() {
    }

    @Override
    protected final void onStart() {
        f();
    }

    @Override
    public final void onNext(T value) {
        c(value);
    }

    @Override
    public final void onError(Throwable error) {
        a(error);
    }

    @Override
    public final void onComplete() {
        b();
    }

    @Override
    public final boolean e() {
        return isDisposed();
    }

    @Override
    public final void g() {
        dispose();
    }
}
