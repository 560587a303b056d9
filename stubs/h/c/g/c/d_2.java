// Stand-in: Fresco's ControllerListener under the shrunk name the code uses (e = onSubmit, b = onFinalImageSet,
// a = onIntermediateImageSet, f = onIntermediateImageFailed, c = onFailure, d = onRelease).
package h.c.g.c;

import android.graphics.drawable.Animatable;

public interface d_2<INFO> {

    void e(String id, Object callerContext);

    void b(String id, INFO imageInfo, Animatable animatable);

    void a(String id, INFO imageInfo);

    void f(String id, Throwable throwable);

    void c(String id, Throwable throwable);

    void d(String id);
}
