// Stand-in: RxJava's Observable under the shrunk name the code uses; hands on to io.reactivex.Observable.
package j.d.f0.a;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.Scheduler;

public final class b<T> {

    // The source passed to create(): it receives an emitter.
    public interface Source<T> {
        void a(Emitter<T> emitter) throws Exception;
    }

    // The emitter that create() hands to its source: c = onNext, a = onError, b = onComplete.
    public static final class Emitter<T> {
        private final ObservableEmitter<T> emitter;

        Emitter(ObservableEmitter<T> emitter) {
            this.emitter = emitter;
        }

        public void c(T value) {
            emitter.onNext(value);
        }

        public void a(Throwable error) {
            emitter.onError(error);
        }

        public void b() {
            emitter.onComplete();
        }
    }

    private final Observable<T> observable;

    private b(Observable<T> observable) {
        this.observable = observable;
    }

    // create
    public static <T> b<T> b(Source<T> source) {
        return new b<>(Observable.create(emitter -> source.a(new Emitter<>(emitter))));
    }

    // defer
    public static <T> b<T> c(Callable<? extends b<? extends T>> supplier) {
        return new b<T>(Observable.defer(() -> {
            b<? extends T> deferred = supplier.call();
            return deferred.observable;
        }));
    }

    // error
    public static <T> b<T> e(Throwable error) {
        return new b<>(Observable.error(error));
    }

    // fromCallable
    public static <T> b<T> f(Callable<? extends T> callable) {
        return new b<>(Observable.fromCallable(callable));
    }

    // just (a null item fails with a NullPointerException, as Observable.just does)
    public static <T> b<T> g(T item) {
        return new b<>(Observable.just(item));
    }

    // subscribeOn
    public b<T> k(Scheduler scheduler) {
        return new b<>(observable.subscribeOn(scheduler));
    }

    // subscribe(Observer)
    public void a(Observer<? super T> observer) {
        observable.subscribe(observer);
    }

    // subscribe(Observer), second name
    public void l(Observer<? super T> observer) {
        observable.subscribe(observer);
    }

    // subscribe()
    public void h() {
        observable.subscribe();
    }
}
