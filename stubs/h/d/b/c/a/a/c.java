// Stand-in for Play Core's in-app update service (not served): AppUpdateManagerFactory under the
// shrunk name the code uses. a(context) = create.
package h.d.b.c.a.a;

import android.content.Context;

public final class c {

    public static b a(Context context) {
        return new b();
    }
}
