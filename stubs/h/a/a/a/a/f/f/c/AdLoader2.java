// Stand-in: the bottom-sheet library (DialogPlus) under the shrunk name the quick panel uses; hands on to
// com.orhanobut.dialogplus.DialogPlus (served: com.orhanobut:dialogplus 1.11). The other sheets' names
// (app.sheet, app.ui.sheet, app.ui.popup, app.download.ui) extend this class and its SheetBuilder.
package h.a.a.a.a.f.f.c;

import android.content.Context;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnDismissListener;

public class AdLoader2 {

    public final DialogPlus dialog;

    protected AdLoader2(DialogPlus dialog) {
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

    // DialogPlusBuilder under the quick panel's name
    public static class Builder extends SheetBuilder<Builder> {

        Builder(DialogPlusBuilder builder) {
            super(builder);
        }

        public AdLoader2 create() {
            return new AdLoader2(builder.create());
        }
    }

    // DialogPlusBuilder's calls. B is the builder that each call gives back, so that every sheet's
    // builder chains as its own type.
    public static class SheetBuilder<B extends SheetBuilder<B>> {

        public final DialogPlusBuilder builder;

        protected SheetBuilder(DialogPlusBuilder builder) {
            this.builder = builder;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B setInAnimation(int animation) {
            builder.setInAnimation(animation);
            return self();
        }

        public B setOutAnimation(int animation) {
            builder.setOutAnimation(animation);
            return self();
        }

        public B setContentHolder(Holder holder) {
            builder.setContentHolder(holder);
            return self();
        }

        public B setOnDismissListener(OnDismissListener listener) {
            builder.setOnDismissListener(listener);
            return self();
        }

        public B setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return self();
        }
    }
}
