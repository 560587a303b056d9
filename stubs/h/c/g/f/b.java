// Stand-in: Fresco's GenericDraweeHierarchyBuilder under the shrunk names the code uses; it is the real
// com.facebook.drawee.generic.GenericDraweeHierarchyBuilder with the shrunk setters added.
package h.c.g.f;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

public class b extends GenericDraweeHierarchyBuilder {

    public b(Resources resources) {
        super(resources);
    }

    // newInstance(Resources)
    public static b u(Resources resources) {
        return new b(resources);
    }

    // setProgressBarImage(Drawable)
    public b G(Drawable progressBarDrawable) {
        setProgressBarImage(progressBarDrawable);
        return this;
    }

    // setFadeDuration(int)
    public b y(int fadeDuration) {
        setFadeDuration(fadeDuration);
        return this;
    }

    // setFailureImage(int)
    public b z(int failureResourceId) {
        setFailureImage(failureResourceId);
        return this;
    }
}
