/*
 * Queues every task the io scheduler receives. runOffMainThread then runs them in order on one
 * worker thread and restores the normal io scheduler.
 */
package app.navigation;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Holds back the work given to the io scheduler, then runs it all on a thread of its own and waits for it. */
public final class IoHold {
    private final List<Runnable> tasks = new ArrayList<>();

    public IoHold() {
        // From here on, Schedulers.io() yields an executor-backed scheduler whose execute only
        // queues.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(this::add));
    }

    private synchronized void add(Runnable task) {
        tasks.add(task);
    }

    private synchronized Runnable next(int i) {
        return i < tasks.size() ? tasks.get(i) : null;
    }

    public void runOffMainThread() throws InterruptedException {
        Thread worker = new Thread(() -> {
            Runnable task;
            // Re-reads the list on every pass, so tasks queued by a running task are run too
            // before the worker stops.
            for (int i = 0; (task = next(i)) != null; i++) task.run();
        });
        worker.start();
        worker.join();
        RxJavaPlugins.setIoSchedulerHandler(null);
    }
}
