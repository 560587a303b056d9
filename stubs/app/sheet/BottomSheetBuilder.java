// Stand-in: DialogPlusBuilder under the name the account list sheet uses; hands on to
// com.orhanobut.dialogplus.DialogPlusBuilder. setStyle is the in-animation, setTheme the out-animation.
package app.sheet;

import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.OnDismissListener;

public class BottomSheetBuilder {

    public final DialogPlusBuilder builder;

    BottomSheetBuilder(DialogPlusBuilder builder) {
        this.builder = builder;
    }

    public BottomSheetBuilder setStyle(int animation) {
        builder.setInAnimation(animation);
        return this;
    }

    public BottomSheetBuilder setTheme(int animation) {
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

    public BottomSheetBuilder setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public AdLoader2 build() {
        return new AdLoader2(builder.create());
    }
}
