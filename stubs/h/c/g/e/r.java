// Stand-in: Fresco's ScalingUtils under the shrunk name the code uses; r.b stands for ScalingUtils.ScaleType and
// its constants are the real scale types.
package h.c.g.e;

import com.facebook.drawee.drawable.ScalingUtils;

public final class r {

    private r() {
    }

    public interface b {
        // The shrunk names don't tell which scale types these are: b is taken as CENTER_CROP (the banner photo
        // fills its frame) and c_3 as CENTER_INSIDE (Fresco's own default for placeholders).
        ScalingUtils.ScaleType b = ScalingUtils.ScaleType.CENTER_CROP;
        ScalingUtils.ScaleType c_3 = ScalingUtils.ScaleType.CENTER_INSIDE;
    }
}
