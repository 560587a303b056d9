// Stand-in: Fresco's BaseControllerListener under the shrunk name the code uses: a listener whose callbacks do
// nothing until overridden.
package h.c.g.c;

import android.graphics.drawable.Animatable;

public class c<INFO> implements d_2<INFO> {

    @Override
    public void e(String id, Object callerContext) {
    }

    @Override
    public void b(String id, INFO imageInfo, Animatable animatable) {
    }

    @Override
    public void a(String id, INFO imageInfo) {
    }

    @Override
    public void f(String id, Throwable throwable) {
    }

    @Override
    public void c(String id, Throwable throwable) {
    }

    @Override
    public void d(String id) {
    }
}
