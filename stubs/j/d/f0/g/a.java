// Stand-in: RxJava's RxJavaPlugins under the shrunk name the code uses; hands on to io.reactivex.plugins.RxJavaPlugins.
package j.d.f0.g;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

public final class a {

    private a() {
    }

    // setErrorHandler
    public static void o(Consumer<? super Throwable> handler) {
        RxJavaPlugins.setErrorHandler(handler);
    }
}
