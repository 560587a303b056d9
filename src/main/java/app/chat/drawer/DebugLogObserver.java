/*
 * Receives each click Observable's completion or error; the constructor ignores its controller,
 * and no callback has any effect outside itself.
 */
package app.chat.drawer;

import io.reactivex.observers.DisposableObserver;

public class DebugLogObserver extends DisposableObserver<Object> {

    public DebugLogObserver(ChatDrawerController chatDrawerController) {

    }

    @Override
    public void onNext(Object t) {
        String message = "onNext - " + t;
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {
    }
}
