package app.chat.drawer;

import j.d.f0.f.a;

/**
 * Observer for the drawer click task. Every callback discards its input.
 */
public class DebugLogObserver extends a<Object> {

    public DebugLogObserver(ChatDrawerController chatDrawerController) {

    }

    @Override
    public void c(Object t) {
        String message = "onNext - " + t;
    }

    @Override
    public void a(Throwable e) {

    }

    @Override
    public void b() {
    }
}
