// Stand-in: the photo-zoom library's Attacher under the shrunk name the code uses (the library,
// photodraweeview, is not served). Own small replacement: it listens to the touches of a DraweeView,
// pinches scale a matrix, drags move it, a double tap toggles the zoom. The view draws its image
// through getDrawMatrix() (q), which the view that holds the attacher concats in onDraw.
package l.a.a;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

import java.lang.ref.WeakReference;

public class a implements View.OnTouchListener {

    public static final float MIN_SCALE = 1.0f;
    public static final float MID_SCALE = 2.0f;
    public static final float MAX_SCALE = 3.0f;

    public final WeakReference<DraweeView<GenericDraweeHierarchy>> draweeView;
    public final Matrix matrix = new Matrix();
    public final float[] values = new float[9];
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector tapDetector;
    public d_2 scaleListener;

    public float lastX, lastY;
    public boolean dragging = false;

    public a(DraweeView<GenericDraweeHierarchy> view) {
        draweeView = new WeakReference<>(view);
        view.setOnTouchListener(this);

        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                a.this.a(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                B();
            }
        });

        // A double tap zooms to the middle scale at the tap, or back to the whole image
        tapDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (y() < MID_SCALE) {
                    float factor = MID_SCALE / y();
                    matrix.postScale(factor, factor, e.getX(), e.getY());
                } else {
                    matrix.reset();
                }
                k();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                ImageView imageView = r();
                return imageView != null && imageView.performClick();
            }
        });
    }

    // setOnScaleChangeListener
    public void L(d_2 listener) {
        scaleListener = listener;
    }

    // onScale: scales around the focus point, within MIN_SCALE / 2 .. MAX_SCALE
    public void a(float scaleFactor, float focusX, float focusY) {
        float scale = y();
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE / 2 || scaleFactor > 1f)) {
            matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            k();
            if (scaleListener != null) {
                scaleListener.a(scaleFactor, focusX, focusY);
            }
        }
    }

    // onScaleEnd: below the minimum the image goes back to its whole size
    public void B() {
        if (y() < MIN_SCALE) {
            matrix.reset();
            k();
        }
    }

    // onDrag
    public void c(float dx, float dy) {
        ImageView imageView = r();
        if (imageView != null) {
            matrix.postTranslate(dx, dy);
            k();
        }
    }

    // getDraweeView
    public ImageView r() {
        return draweeView.get();
    }

    // getDrawMatrix
    public Matrix q() {
        return matrix;
    }

    // checkMatrixAndInvalidate: keeps the scaled view area over the view, then redraws
    public void k() {
        ImageView imageView = r();
        if (imageView == null) {
            return;
        }
        RectF rect = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
        matrix.mapRect(rect);
        float dx = 0, dy = 0;
        if (rect.width() <= imageView.getWidth()) {
            dx = (imageView.getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < imageView.getWidth()) {
            dx = imageView.getWidth() - rect.right;
        }
        if (rect.height() <= imageView.getHeight()) {
            dy = (imageView.getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < imageView.getHeight()) {
            dy = imageView.getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        imageView.invalidate();
    }

    // getScale
    public float y() {
        matrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        tapDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a one-finger move drags; the image moves only once it is zoomed in
                if (dragging && event.getPointerCount() == 1 && !scaleDetector.isInProgress() && y() > MIN_SCALE) {
                    c(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                B();
                break;
        }
        return true;
    }
}
