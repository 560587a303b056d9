// Stand-in: RxJava's Schedulers under the shrunk name the code uses; hands on to io.reactivex.schedulers.Schedulers.
package j.d.f0.h;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class a {

    private a() {
    }

    // io()
    public static Scheduler a() {
        return Schedulers.io();
    }
}
