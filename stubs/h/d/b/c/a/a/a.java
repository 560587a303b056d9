// Stand-in for Play Core's in-app update service (not served): AppUpdateInfo under the shrunk name
// the code uses. m() = installStatus (11 = downloaded), r() = updateAvailability (0 = unknown,
// 1 = no update, 2 = update available, 3 = developer-triggered update in progress),
// n(type) = isUpdateTypeAllowed (0 = flexible, 1 = immediate).
package h.d.b.c.a.a;

public final class a {

    private final int updateAvailability;
    private int installStatus;
    private final boolean flexibleAllowed;
    private final boolean immediateAllowed;

    public a(int updateAvailability, int installStatus, boolean flexibleAllowed, boolean immediateAllowed) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
        this.flexibleAllowed = flexibleAllowed;
        this.immediateAllowed = immediateAllowed;
    }

    public int m() {
        return installStatus;
    }

    public int r() {
        return updateAvailability;
    }

    public boolean n(int updateType) {
        return updateType == 0 ? flexibleAllowed : immediateAllowed;
    }

    void setInstallStatus(int installStatus) {
        this.installStatus = installStatus;
    }
}
