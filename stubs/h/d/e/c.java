// Stand-in for Firebase start-up (FirebaseApp), which the app names h.d.e.c; Firebase is a Google
// service that is not rebuilt here. m(Context) records the application context and does nothing
// else, so start-up goes on without Firebase.
package h.d.e;

import android.content.Context;

public class c {

    private static c instance;

    public final Context context;

    private c(Context context) {
        this.context = context;
    }

    // FirebaseApp.initializeApp: one instance per process
    public static synchronized c m(Context context) {
        if (instance == null) {
            instance = new c(context.getApplicationContext());
        }
        return instance;
    }
}
