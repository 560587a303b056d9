// Stand-in for the Google Mobile Ads SDK (not served): the start-up result handed to the listener.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
