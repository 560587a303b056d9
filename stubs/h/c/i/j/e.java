// Stand-in: Fresco's ImageInfo under the shrunk name the code uses; wraps the real
// com.facebook.imagepipeline.image.ImageInfo that the pipeline hands to a controller listener.
package h.c.i.j;

import java.util.Map;

import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;

public class e implements ImageInfo {

    private final ImageInfo imageInfo;

    public e(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    @Override
    public int getWidth() {
        return imageInfo.getWidth();
    }

    @Override
    public int getHeight() {
        return imageInfo.getHeight();
    }

    @Override
    public QualityInfo getQualityInfo() {
        return imageInfo.getQualityInfo();
    }

    @Override
    public Map<String, Object> getExtras() {
        return imageInfo.getExtras();
    }
}
