// Stand-in: Google Play services' availability check (GoogleApiAvailability) under the shrunk name the code uses.
// play-services-base is not served, so this answers from the package manager: 0 (SUCCESS) when the Play services
// package is installed and enabled, 1 (SERVICE_MISSING) or 3 (SERVICE_DISABLED) otherwise.
package h.d.b.b.f;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class c {

    public static final String GMS_PACKAGE = "com.google.android.gms";
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_DISABLED = 3;

    private static final c INSTANCE = new c();

    // getInstance()
    public static c o() {
        return INSTANCE;
    }

    // isGooglePlayServicesAvailable(Context)
    public int g(Context context) {
        try {
            // No version or signature check is made, so an outdated Play services install still
            // gives SUCCESS, unlike the real availability check.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(GMS_PACKAGE, 0);
            return info.enabled ? SUCCESS : SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }
}
