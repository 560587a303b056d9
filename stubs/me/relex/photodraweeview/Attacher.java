// Stand-in for the photo-zoom library photodraweeview's Attacher (me.relex.photodraweeview, not
// served) under its own names. Own small replacement: it listens to the touches of a DraweeView,
// pinches scale a matrix, drags move it, a double tap toggles the zoom. The view draws its image
// through getDrawMatrix(), which the view that holds the attacher concats in onDraw.
package me.relex.photodraweeview;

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

public class Attacher implements View.OnTouchListener {

    /**
     * The scale limits are fixed constants here, unlike the library's Attacher, whose minimum,
     * middle and maximum scales can be set.
     */
    public static final float MIN_SCALE = 1.0f;
    public static final float MID_SCALE = 2.0f;
    public static final float MAX_SCALE = 3.0f;

    public final WeakReference<DraweeView<GenericDraweeHierarchy>> draweeView;
    public final Matrix matrix = new Matrix();
    public final float[] values = new float[9];
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector tapDetector;
    public OnScaleChangeListener scaleListener;

    public float lastX, lastY;
    public boolean dragging = false;

    public Attacher(DraweeView<GenericDraweeHierarchy> view) {
        draweeView = new WeakReference<>(view);
        view.setOnTouchListener(this);

        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                Attacher.this.onScale(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                Attacher.this.onScaleEnd();
            }
        });

        // A double tap zooms to the middle scale at the tap, or back to the whole image
        tapDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The zoom jumps at once and toggles between two levels, unlike the library, which
                // animates the change and steps through the middle and maximum scales.
                if (getScale() < MID_SCALE) {
                    float factor = MID_SCALE / getScale();
                    matrix.postScale(factor, factor, e.getX(), e.getY());
                } else {
                    matrix.reset();
                }
                checkMatrixAndInvalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                ImageView imageView = getDraweeView();
                return imageView != null && imageView.performClick();
            }
        });
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        scaleListener = listener;
    }

    // onScale: scales around the focus point, within MIN_SCALE / 2 .. MAX_SCALE
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE / 2 || scaleFactor > 1f)) {
            matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkMatrixAndInvalidate();
            if (scaleListener != null) {
                scaleListener.onScaleChange(scaleFactor, focusX, focusY);
            }
        }
    }

    // onScaleEnd: below the minimum the image goes back to its whole size
    public void onScaleEnd() {
        if (getScale() < MIN_SCALE) {
            matrix.reset();
            checkMatrixAndInvalidate();
        }
    }

    public void onDrag(float dx, float dy) {
        ImageView imageView = getDraweeView();
        if (imageView != null) {
            matrix.postTranslate(dx, dy);
            checkMatrixAndInvalidate();
        }
    }

    public ImageView getDraweeView() {
        return draweeView.get();
    }

    public Matrix getDrawMatrix() {
        return matrix;
    }

    // checkMatrixAndInvalidate: keeps the scaled view area over the view, then redraws
    public void checkMatrixAndInvalidate() {
        ImageView imageView = getDraweeView();
        if (imageView == null) {
            return;
        }
        // The view's own size stands in for the image here, unlike the library, which bounds the
        // picture by the image size passed to its update(width, height).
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

    public float getScale() {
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
                if (dragging && event.getPointerCount() == 1 && !scaleDetector.isInProgress() && getScale() > MIN_SCALE) {
                    onDrag(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // No fling follows a lifted drag, unlike the library, which keeps the image moving
                // after a quick swipe.
                dragging = false;
                onScaleEnd();
                break;
        }
        return true;
    }
}
