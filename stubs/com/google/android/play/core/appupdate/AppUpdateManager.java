// Stand-in for Play Core's in-app update service (not served): AppUpdateManager. A listener is
// held once, however often it is registered.
// No store is asked: it answers "no update" unless a test's own call to offer() sets the update
// that the store would report. No update flow is started; the last requested flow's type and
// request code are kept.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

public final class AppUpdateManager {

    // Install status of an installed update.
    private static final int INSTALLED = 4;

    private static AppUpdateInfo updateInfo;
    private static final Set<InstallStateUpdatedListener> listeners = new LinkedHashSet<>();
    public static int lastUpdateType = -1;
    public static int lastRequestCode = -1;

    // Sets the update the store reports (null: no update) and tells the registered listeners its
    // install status.
    public static synchronized void offer(AppUpdateInfo info) {
        updateInfo = info;
        int status = info == null ? 0 : info.installStatus();
        for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(new InstallState(status));
        }
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        synchronized (AppUpdateManager.class) {
            return new Task<>(updateInfo != null ? updateInfo : new AppUpdateInfo(1, 0, false, false));
        }
    }

    public void completeUpdate() {
        synchronized (AppUpdateManager.class) {
            if (updateInfo != null && updateInfo.installStatus() == 11) {
                updateInfo.setInstallStatus(INSTALLED);
            }
        }
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        synchronized (AppUpdateManager.class) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        synchronized (AppUpdateManager.class) {
            listeners.remove(listener);
        }
    }

    /**
     * Starts no update flow, unlike Play Core, which launches the update screen from the given
     * activity; this stub only records the update type and request code and always returns true.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        lastUpdateType = updateType;
        lastRequestCode = requestCode;
        return true;
    }
}
