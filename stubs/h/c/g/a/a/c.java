// Stand-in: Fresco's entry class (com.facebook.drawee.backends.pipeline.Fresco) under the shrunk name the code uses;
// hands on to the real Fresco.
package h.c.g.a.a;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

public final class c {

    private c() {
    }

    // initialize(Context)
    public static void c(Context context) {
        Fresco.initialize(context);
    }

    // newDraweeControllerBuilder()
    public static e f() {
        return new e(Fresco.newDraweeControllerBuilder());
    }
}
