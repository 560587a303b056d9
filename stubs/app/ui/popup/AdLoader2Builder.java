// Stand-in: DialogPlusBuilder under the name the promotion popup uses; hands on to
// com.orhanobut.dialogplus.DialogPlusBuilder. setTheme is the in-animation, setAnimation the out-animation.
package app.ui.popup;

import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.OnDismissListener;

public class AdLoader2Builder {

    public final DialogPlusBuilder builder;

    AdLoader2Builder(DialogPlusBuilder builder) {
        this.builder = builder;
    }

    public AdLoader2Builder setTheme(int animation) {
        builder.setInAnimation(animation);
        return this;
    }

    public AdLoader2Builder setAnimation(int animation) {
        builder.setOutAnimation(animation);
        return this;
    }

    public AdLoader2Builder setContent(SheetContentView holder) {
        builder.setContentHolder(holder);
        return this;
    }

    public AdLoader2Builder setOnDismissListener(OnDismissListener listener) {
        builder.setOnDismissListener(listener);
        return this;
    }

    public AdLoader2Builder setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public AdLoader2 build() {
        return new AdLoader2(builder.create());
    }
}
