// Stand-in: DialogPlusBuilder under the name the promotion popup uses; hands on to
// com.orhanobut.dialogplus.DialogPlusBuilder through h.a.a.a.a.f.f.c.AdLoader2.SheetBuilder, which holds
// setOnDismissListener and setCancelable. setTheme is the in-animation, setAnimation the out-animation.
package app.ui.popup;

import com.orhanobut.dialogplus.DialogPlusBuilder;

import h.a.a.a.a.f.f.c.AdLoader2.SheetBuilder;

public class AdLoader2Builder extends SheetBuilder<AdLoader2Builder> {

    AdLoader2Builder(DialogPlusBuilder builder) {
        super(builder);
    }

    public AdLoader2Builder setTheme(int animation) {
        return setInAnimation(animation);
    }

    public AdLoader2Builder setAnimation(int animation) {
        return setOutAnimation(animation);
    }

    public AdLoader2Builder setContent(SheetContentView holder) {
        return setContentHolder(holder);
    }

    public AdLoader2 build() {
        return new AdLoader2(builder.create());
    }
}
