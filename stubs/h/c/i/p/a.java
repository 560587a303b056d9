// Stand-in: Fresco's ImageRequest under the shrunk name the code uses; a real
// com.facebook.imagepipeline.request.ImageRequest made from an ImageRequestBuilder.
package h.c.i.p;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class a extends ImageRequest {

    protected a(ImageRequestBuilder builder) {
        super(builder);
    }
}
