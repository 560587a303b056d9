/*
 * Extends the photodraweeview Attacher so that scale changes reach a listener held here, after the
 * base class handles each scale step. Dragging moves the draw matrix directly. It then decides
 * from the current scale whether the view's parent may take over touch events.
 */
package app.drawee.zoom;

import android.view.ViewParent;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

import me.relex.photodraweeview.Attacher;
import me.relex.photodraweeview.OnScaleChangeListener;

public class DraweeZoomController extends Attacher {

    public OnScaleChangeListener matrixListener;

    public DraweeZoomController(DraweeView<GenericDraweeHierarchy> draweeView) {
        super(draweeView);
    }

    @Override
    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        // Kept in this field instead of being passed to super, so onScale is the only place it is
        // invoked.
        matrixListener = listener;
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // The listener is called only after super.onScale returns.
        super.onScale(scaleFactor, focusX, focusY);

        if (matrixListener != null) {
            matrixListener.onScaleChange(scaleFactor, focusX, focusY);
        }
    }

    @Override
    public void onScaleEnd() {
        super.onScaleEnd();
    }

    @Override
    public void onDrag(float dx, float dy) {
        ImageView imageView = getDraweeView();
        if (imageView != null) {
            getDrawMatrix().postTranslate(dx, dy);
            // The translation is applied before checkMatrixAndInvalidate, so the check runs on the
            // moved matrix.
            checkMatrixAndInvalidate();

            ViewParent parent = imageView.getParent();

            if (parent == null) {
                return;
            } else {
                // The parent may intercept touches only when getScale() is exactly 1.0f. Any other value
                // keeps gestures on the image.
                if (getScale() == 1.0f) {
                    parent.requestDisallowInterceptTouchEvent(false);
                } else {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
        }
    }
}
