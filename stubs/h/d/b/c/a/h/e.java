// Stand-in for Play Core's Task (not served), under a shrunk name: an already finished task whose
// success listeners run asynchronously on the main thread. b(listener) = addOnSuccessListener.
package h.d.b.c.a.h;

import android.os.Handler;
import android.os.Looper;

public final class e<T> {

    private final T result;

    public e(T result) {
        this.result = result;
    }

    public e<T> b(c<? super T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(result));
        return this;
    }
}
