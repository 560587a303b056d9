// Stand-in for Play Core's in-app update service (not served): AppUpdateManager under the shrunk
// name the code uses. b() = getAppUpdateInfo, a() = completeUpdate, c/e = register/unregister an
// install state listener (held once, however often it is registered), d = startUpdateFlowForResult.
// No store is asked: it answers "no update" unless a test's own call to offer() sets the update
// that the store would report. No update flow is started; the last requested flow's type and
// request code are kept.
package h.d.b.c.a.a;

import android.app.Activity;
import android.content.IntentSender;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import h.d.b.c.a.h.e;

public final class b {

    // Install status of an installed update.
    private static final int INSTALLED = 4;

    private static a updateInfo;
    private static final Set<h.d.b.c.a.d.b> listeners = new LinkedHashSet<>();
    public static int lastUpdateType = -1;
    public static int lastRequestCode = -1;

    // Sets the update the store reports (null: no update) and tells the registered listeners its
    // install status.
    public static synchronized void offer(a info) {
        updateInfo = info;
        int status = info == null ? 0 : info.m();
        for (h.d.b.c.a.d.b listener : new ArrayList<>(listeners)) {
            listener.a(new h.d.b.c.a.d.a(status));
        }
    }

    public e<a> b() {
        synchronized (b.class) {
            return new e<>(updateInfo != null ? updateInfo : new a(1, 0, false, false));
        }
    }

    public void a() {
        synchronized (b.class) {
            if (updateInfo != null && updateInfo.m() == 11) {
                updateInfo.setInstallStatus(INSTALLED);
            }
        }
    }

    public void c(h.d.b.c.a.d.b listener) {
        synchronized (b.class) {
            listeners.add(listener);
        }
    }

    public void e(h.d.b.c.a.d.b listener) {
        synchronized (b.class) {
            listeners.remove(listener);
        }
    }

    public boolean d(a info, int updateType, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        lastUpdateType = updateType;
        lastRequestCode = requestCode;
        return true;
    }
}
