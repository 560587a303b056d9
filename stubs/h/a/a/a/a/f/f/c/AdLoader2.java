// Stand-in: the bottom-sheet library (DialogPlus) under the shrunk name the quick panel uses; hands on to
// com.orhanobut.dialogplus.DialogPlus (served: com.orhanobut:dialogplus 1.11).
package h.a.a.a.a.f.f.c;

import android.content.Context;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.OnDismissListener;

public class AdLoader2 {

    public final DialogPlus dialog;

    AdLoader2(DialogPlus dialog) {
        this.dialog = dialog;
    }

    // DialogPlus.newDialog
    public static Builder newDialog(Context context) {
        return new Builder(DialogPlus.newDialog(context));
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    // DialogPlusBuilder
    public static class Builder {

        public final DialogPlusBuilder builder;

        Builder(DialogPlusBuilder builder) {
            this.builder = builder;
        }

        public Builder setInAnimation(int animation) {
            builder.setInAnimation(animation);
            return this;
        }

        public Builder setOutAnimation(int animation) {
            builder.setOutAnimation(animation);
            return this;
        }

        public Builder setContentHolder(SheetContentView holder) {
            builder.setContentHolder(holder);
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            builder.setOnDismissListener(listener);
            return this;
        }

        public AdLoader2 create() {
            return new AdLoader2(builder.create());
        }
    }
}
