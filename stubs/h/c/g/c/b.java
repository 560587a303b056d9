// Stand-in: Fresco's AbstractDraweeControllerBuilder under the shrunk name the code uses; hands on to the real
// pipeline controller builder.
package h.c.g.c;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

public class b {

    protected final PipelineDraweeControllerBuilder builder;

    protected b(PipelineDraweeControllerBuilder builder) {
        this.builder = builder;
    }

    // setControllerListener: the real listener hands each callback on with the image info wrapped as h.c.i.j.e
    public b y(d_2<? super h.c.i.j.e> listener) {
        builder.setControllerListener(listener == null ? null : new ControllerListener<ImageInfo>() {
            @Override
            public void onSubmit(String id, Object callerContext) {
                listener.e(id, callerContext);
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                listener.b(id, wrap(imageInfo), animatable);
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                listener.a(id, wrap(imageInfo));
            }

            @Override
            public void onIntermediateImageFailed(String id, Throwable throwable) {
                listener.f(id, throwable);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                listener.c(id, throwable);
            }

            @Override
            public void onRelease(String id) {
                listener.d(id);
            }
        });
        return this;
    }

    // setImageRequest
    public b z(ImageRequest request) {
        builder.setImageRequest(request);
        return this;
    }

    // build
    public a b() {
        return new a(builder.build());
    }

    private static h.c.i.j.e wrap(ImageInfo imageInfo) {
        return imageInfo == null ? null : new h.c.i.j.e(imageInfo);
    }
}
