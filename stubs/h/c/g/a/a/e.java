// Stand-in: Fresco's PipelineDraweeControllerBuilder under the shrunk name the code uses; hands on to the real
// com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder.
package h.c.g.a.a;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

public class e extends h.c.g.c.b {

    e(PipelineDraweeControllerBuilder builder) {
        super(builder);
    }

    // setUri(String)
    public e J(String uri) {
        builder.setUri(uri);
        return this;
    }
}
