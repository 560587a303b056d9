// Stand-in: Fresco's GenericDraweeHierarchy under the shrunk name the code uses. The real class can't be
// subclassed outside its package, so this is a hierarchy that hands every call on to a real one.
package h.c.g.f;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.SettableDraweeHierarchy;

public class a implements SettableDraweeHierarchy {

    private final GenericDraweeHierarchy hierarchy;

    public a(GenericDraweeHierarchy hierarchy) {
        this.hierarchy = hierarchy;
    }

    @Override
    public Drawable getTopLevelDrawable() {
        return hierarchy.getTopLevelDrawable();
    }

    @Override
    public Rect getBounds() {
        return hierarchy.getBounds();
    }

    @Override
    public void reset() {
        hierarchy.reset();
    }

    @Override
    public void setImage(Drawable drawable, float progress, boolean immediate) {
        hierarchy.setImage(drawable, progress, immediate);
    }

    @Override
    public void setProgress(float progress, boolean immediate) {
        hierarchy.setProgress(progress, immediate);
    }

    @Override
    public void setFailure(Throwable throwable) {
        hierarchy.setFailure(throwable);
    }

    @Override
    public void setRetry(Throwable throwable) {
        hierarchy.setRetry(throwable);
    }

    @Override
    public void setControllerOverlay(Drawable drawable) {
        hierarchy.setControllerOverlay(drawable);
    }
}
