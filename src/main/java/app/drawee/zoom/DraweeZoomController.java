package app.drawee.zoom;

import android.view.ViewParent;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

import l.a.a.d_2;

public class DraweeZoomController extends l.a.a.a {

    public d_2 matrixListener;

    public DraweeZoomController(DraweeView<GenericDraweeHierarchy> draweeView) {
        super(draweeView);
    }

    /**
     * Holds a single listener. A later call replaces it and null clears it.
     */
    @Override
    public void L(d_2 listener) {
        matrixListener = listener;
    }

    @Override
    public void a(float scaleFactor, float focusX, float focusY) {
        super.a(scaleFactor, focusX, focusY);

        // The listener receives the same arguments after the base call has run.
        if (matrixListener != null) {
            matrixListener.a(scaleFactor, focusX, focusY);
        }
    }

    @Override
    public void B() {
        super.B();
    }

    @Override
    public void c(float dx, float dy) {
        ImageView imageView = r();
        if (imageView != null) {
            q().postTranslate(dx, dy);
            k();

            ViewParent parent = imageView.getParent();

            // A view outside any hierarchy gets no touch interception handling.
            if (parent == null) {
                return;
            } else {
                // The parent may intercept touches only when y() is exactly 1.0f. Any other value
                // keeps gestures on the image.
                if (y() == 1.0f) {
                    parent.requestDisallowInterceptTouchEvent(false);
                } else {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
        }
    }
}
