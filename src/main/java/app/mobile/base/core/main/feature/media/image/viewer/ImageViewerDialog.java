/*
 * Full-screen image viewer built from options collected on a Builder. show creates an Android
 * Dialog once. Its content is a black FrameLayout holding a swipeable pager of images, an optional
 * page counter and the caller's overlay view on top. Each page is a drawee view whose URI is the
 * string form of the matching entry of the images array, optionally zoomed through a
 * DraweeZoomController that supplies a draw matrix. Taps on a page toggle the overlay, and
 * dismissing the dialog reaches the builder's dismiss listener.
 */
package app.mobile.base.core.main.feature.media.image.viewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.DaldaNex.V.X.MiniSocial.Utility.Personalization.ImageHelper.MiniImageViewAllOne.MultiTouchViewPager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeView;

import app.drawee.zoom.DraweeZoomController;

/**
 * Full-screen dialog that shows one or more images in a pager, loaded by the image pipeline with
 * the hierarchy from the given builder (GIFs play). A tap on an image shows or hides the overlay
 * view; closing the dialog calls the dismiss listener.
 */
public class ImageViewerDialog {

    public interface OnDismissListener {
        void onDismiss();
    }

    public final Builder<?> builder;
    public Dialog dialog;
    public View overlayView;

    public ImageViewerDialog(Builder<?> builder) {
        this.builder = builder;
    }

    /**
     * Creates the dialog on the first call and shows it. The overlay keeps the visibility it has,
     * so ImageOverlayView starts hidden until the first tap.
     */
    public void show() {
        // Later calls reuse the same dialog and view, so Builder changes made after the first show
        // don't rebuild them.
        if (dialog == null) {
            dialog = new Dialog(builder.context, builder.fullscreen
                    ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                    : android.R.style.Theme_Black_NoTitleBar);
            dialog.setContentView(createView());
            // The listener is read from the builder when the dialog closes, so one set after show
            // is still called.
            dialog.setOnDismissListener(d -> {
                if (builder.dismissListener != null) {
                    builder.dismissListener.onDismiss();
                }
            });
        }
        dialog.show();
    }

    public final View createView() {
        Context context = builder.context;
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);

        MultiTouchViewPager pager = new MultiTouchViewPager(context, null);
        pager.setAdapter(new ImagePagerAdapter());
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // "1 / 3" at the top, only when there is more than one image
        if (builder.showIndicator && builder.images.length > 1) {
            TextView indicator = new TextView(context);
            indicator.setTextColor(Color.WHITE);
            // The top padding is 24 pixels, not scaled by density.
            indicator.setPadding(0, 24, 0, 0);
            indicator.setText(1 + " / " + builder.images.length);
            // Positions are zero-based: with three images, selecting position 2 shows "3 / 3".
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    indicator.setText((position + 1) + " / " + builder.images.length);
                }
            });
            root.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }

        overlayView = builder.overlayView;
        if (overlayView != null) {
            // A view can have only one parent, and addView throws if it already has one, so an
            // overlay reused from an earlier viewer is detached first.
            if (overlayView.getParent() != null) {
                ((ViewGroup) overlayView.getParent()).removeView(overlayView);
            }
            // Added last, so the overlay draws above both the pager and the counter.
            root.addView(overlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return root;
    }

    /**
     * Tap on an image: the overlay view (and its buttons) comes and goes.
     */
    public final void toggleOverlay() {
        if (overlayView != null) {
            // Only VISIBLE counts as showing: an INVISIBLE or GONE overlay becomes VISIBLE, and a
            // visible one becomes GONE.
            overlayView.setVisibility(overlayView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * One page per image: a drawee view with a fresh hierarchy from the builder, zoomable when
     * zoom is allowed.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return builder.images.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ZoomableDraweeView imageView = new ZoomableDraweeView(container.getContext());
            // The whole photo shows, fitted to the page; zoom starts from there
            GenericDraweeHierarchyBuilder hierarchy = builder.imageLoader != null ? builder.imageLoader : GenericDraweeHierarchyBuilder.newInstance(container.getResources());
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            imageView.setHierarchy(hierarchy.build());
            // String.valueOf lets images hold Strings, Uris or any object whose toString is an
            // image URI; a null entry becomes the text "null".
            imageView.setController(Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(String.valueOf(builder.images[position])))
                    .setAutoPlayAnimations(true)
                    .setOldController(imageView.getController())
                    .build());
            if (builder.allowZoom) {
                // Without zoom the controller stays null and the view draws unchanged.
                imageView.zoomController = new DraweeZoomController(imageView);
            }
            imageView.setOnClickListener(v -> toggleOverlay());
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The object is the view returned by instantiateItem.
            container.removeView((View) object);
        }
    }

    /**
     * Drawee view that draws its image through the zoom controller's matrix.
     */
    public static class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {

        public DraweeZoomController zoomController;

        public ZoomableDraweeView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (zoomController == null) {
                super.onDraw(canvas);
                return;
            }
            // The canvas state is saved and restored around the draw, so the zoom matrix applies
            // only to this view's image and not to later drawing on the same canvas.
            int saveCount = canvas.save();
            canvas.concat(zoomController.getDrawMatrix());
            super.onDraw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * Defaults: full screen, zoom on, no counter, no overlay and no listener. The images array is
     * used as given, and an empty one gives a pager with no pages.
     */
    public static class Builder<T> {

        public final Context context;
        public final T[] images;
        public GenericDraweeHierarchyBuilder imageLoader;
        public boolean fullscreen = true;
        public View overlayView;
        public OnDismissListener dismissListener;
        public boolean allowZoom = true;
        public boolean showIndicator = false;

        public Builder(Context context, T[] images) {
            this.context = context;
            this.images = images;
        }

        public Builder<T> setImageLoader(GenericDraweeHierarchyBuilder imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        public Builder<T> setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
            return this;
        }

        public Builder<T> setOverlayView(View overlayView) {
            this.overlayView = overlayView;
            return this;
        }

        public Builder<T> setDismissListener(OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public Builder<T> setAllowZoom(boolean allowZoom) {
            this.allowZoom = allowZoom;
            return this;
        }

        public Builder<T> setShowIndicator(boolean showIndicator) {
            this.showIndicator = showIndicator;
            return this;
        }

        public ImageViewerDialog build() {
            return new ImageViewerDialog(this);
        }
    }
}
