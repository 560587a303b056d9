// Stand-in: Fresco's AbstractDraweeController under the shrunk name the code uses; a DraweeController that hands
// every call on to the real controller the pipeline builder made.
package h.c.g.c;

import android.graphics.drawable.Animatable;
import android.view.MotionEvent;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.DraweeHierarchy;

public class a implements DraweeController {

    private final DraweeController controller;

    a(DraweeController controller) {
        this.controller = controller;
    }

    @Override
    public DraweeHierarchy getHierarchy() {
        return controller.getHierarchy();
    }

    @Override
    public void setHierarchy(DraweeHierarchy hierarchy) {
        controller.setHierarchy(hierarchy);
    }

    @Override
    public void onAttach() {
        controller.onAttach();
    }

    @Override
    public void onDetach() {
        controller.onDetach();
    }

    @Override
    public void onViewportVisibilityHint(boolean isVisibleToUser) {
        controller.onViewportVisibilityHint(isVisibleToUser);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return controller.onTouchEvent(event);
    }

    @Override
    public Animatable getAnimatable() {
        return controller.getAnimatable();
    }

    @Override
    public void setContentDescription(String contentDescription) {
        controller.setContentDescription(contentDescription);
    }

    @Override
    public String getContentDescription() {
        return controller.getContentDescription();
    }

    @Override
    public boolean isSameImageRequest(DraweeController other) {
        // Another stand-in is compared by the controller it wraps
        if (other instanceof a) {
            other = ((a) other).controller;
        }
        return controller.isSameImageRequest(other);
    }
}
