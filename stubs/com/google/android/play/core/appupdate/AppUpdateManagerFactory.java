// Stand-in for Play Core's in-app update service (not served): AppUpdateManagerFactory.
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {

    /**
     * The context goes unused in this stub.
     */
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
