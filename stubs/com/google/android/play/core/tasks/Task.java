// Stand-in for Play Core's Task (not served): an already finished task whose success listeners
// run asynchronously on the main thread.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Task<T> {

    private final T result;

    /**
     * Always succeeds with its given result and has no failure path, unlike Play Core tasks.
     */
    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }
}
