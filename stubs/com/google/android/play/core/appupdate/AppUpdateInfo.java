// Stand-in for Play Core's in-app update service (not served): AppUpdateInfo. installStatus
// (11 = downloaded), updateAvailability (0 = unknown, 1 = no update, 2 = update available,
// 3 = developer-triggered update in progress), isUpdateTypeAllowed (0 = flexible, 1 = immediate).
package com.google.android.play.core.appupdate;

public final class AppUpdateInfo {

    private final int updateAvailability;
    private int installStatus;
    private final boolean flexibleAllowed;
    private final boolean immediateAllowed;

    public AppUpdateInfo(int updateAvailability, int installStatus, boolean flexibleAllowed, boolean immediateAllowed) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
        this.flexibleAllowed = flexibleAllowed;
        this.immediateAllowed = immediateAllowed;
    }

    public int installStatus() {
        return installStatus;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public boolean isUpdateTypeAllowed(int updateType) {
        return updateType == 0 ? flexibleAllowed : immediateAllowed;
    }

    void setInstallStatus(int installStatus) {
        this.installStatus = installStatus;
    }
}
