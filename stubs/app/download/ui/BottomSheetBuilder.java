// Stand-in: DialogPlusBuilder under the name the upload sheet uses; hands on to
// com.orhanobut.dialogplus.DialogPlusBuilder through h.a.a.a.a.f.f.c.AdLoader2.SheetBuilder, which holds
// setContentHolder and setOnDismissListener.
package app.download.ui;

import com.orhanobut.dialogplus.DialogPlusBuilder;

import h.a.a.a.a.f.f.c.AdLoader2.SheetBuilder;

public class BottomSheetBuilder extends SheetBuilder<BottomSheetBuilder> {

    BottomSheetBuilder(DialogPlusBuilder builder) {
        super(builder);
    }

    public BottomSheetBuilder setEnterAnimation(int animation) {
        return setInAnimation(animation);
    }

    public BottomSheetBuilder setExitAnimation(int animation) {
        return setOutAnimation(animation);
    }

    public AdLoader2 create() {
        return new AdLoader2(builder.create());
    }
}
