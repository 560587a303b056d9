// Stand-in: DialogPlusBuilder under the name the account list sheet uses; hands on to
// com.orhanobut.dialogplus.DialogPlusBuilder through h.a.a.a.a.f.f.c.AdLoader2.SheetBuilder, which holds
// setOnDismissListener and setCancelable. setStyle is the in-animation, setTheme the out-animation.
package app.sheet;

import com.orhanobut.dialogplus.DialogPlusBuilder;

import h.a.a.a.a.f.f.c.AdLoader2.SheetBuilder;

public class BottomSheetBuilder extends SheetBuilder<BottomSheetBuilder> {

    BottomSheetBuilder(DialogPlusBuilder builder) {
        super(builder);
    }

    public BottomSheetBuilder setStyle(int animation) {
        return setInAnimation(animation);
    }

    public BottomSheetBuilder setTheme(int animation) {
        return setOutAnimation(animation);
    }

    public BottomSheetBuilder setContent(SheetContentView holder) {
        return setContentHolder(holder);
    }

    public AdLoader2 build() {
        return new AdLoader2(builder.create());
    }
}
