// Stand-in for Play Core's in-app update service (not served): InstallState; installStatus
// 11 = downloaded.
package com.google.android.play.core.install;

/**
 * Holds only the install status, unlike Play Core's InstallState, which also reports bytes
 * downloaded, an error code and the package name.
 */
public final class InstallState {

    private final int installStatus;

    public InstallState(int installStatus) {
        this.installStatus = installStatus;
    }

    public int installStatus() {
        return installStatus;
    }
}
