// Stand-in for Google's consent library (not served). Nothing is asked of a server: an update
// request answers asynchronously on the main thread with the status held here, UNKNOWN and outside
// the EEA unless setConsentStatus or setRequestLocationInEea (a test's own call) set otherwise.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private static ConsentInformation instance;

    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    private boolean requestLocationInEea = false;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Asks no server, unlike the real library.
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(consentStatus));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        // False by default; the real one is true while location is unknown.
        return requestLocationInEea;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }

    public void setRequestLocationInEea(boolean requestLocationInEea) {
        this.requestLocationInEea = requestLocationInEea;
    }
}
