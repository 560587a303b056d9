// Stand-in for Firebase start-up (FirebaseApp); Firebase is a Google service that is not rebuilt
// here. initializeApp(Context) records the application context and does nothing else, so start-up
// goes on without Firebase.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    public final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    // One instance per process
    public static synchronized FirebaseApp initializeApp(Context context) {
        // Never returns null here, unlike Firebase, which gives null when no default options can
        // be loaded from resources.
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }
}
