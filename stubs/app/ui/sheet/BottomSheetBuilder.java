// Stand-in: DialogPlusBuilder under the name the option sheet uses; hands on to
// com.orhanobut.dialogplus.DialogPlusBuilder.
package app.ui.sheet;

import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.OnDismissListener;

public class BottomSheetBuilder {

    public final DialogPlusBuilder builder;

    BottomSheetBuilder(DialogPlusBuilder builder) {
        this.builder = builder;
    }

    public BottomSheetBuilder setEnterAnimation(int animation) {
        builder.setInAnimation(animation);
        return this;
    }

    public BottomSheetBuilder setExitAnimation(int animation) {
        builder.setOutAnimation(animation);
        return this;
    }

    public BottomSheetBuilder setContent(SheetContentView holder) {
        builder.setContentHolder(holder);
        return this;
    }

    public BottomSheetBuilder setOnDismissListener(OnDismissListener listener) {
        builder.setOnDismissListener(listener);
        return this;
    }

    public AdLoader2 build() {
        return new AdLoader2(builder.create());
    }
}
