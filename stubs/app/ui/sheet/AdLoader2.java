// Stand-in: the bottom-sheet library (DialogPlus) under the name the option sheet uses; hands on to
// com.orhanobut.dialogplus.DialogPlus (served: com.orhanobut:dialogplus 1.11) through the quick panel's
// h.a.a.a.a.f.f.c.AdLoader2.
package app.ui.sheet;

import android.content.Context;

import com.orhanobut.dialogplus.DialogPlus;

public class AdLoader2 extends h.a.a.a.a.f.f.c.AdLoader2 {

    AdLoader2(DialogPlus dialog) {
        super(dialog);
    }

    // DialogPlus.newDialog
    public static BottomSheetBuilder builder(Context context) {
        return new BottomSheetBuilder(DialogPlus.newDialog(context));
    }

    public boolean isSheetShowing() {
        return isShowing();
    }

    public void showSheet() {
        show();
    }

    public void dismissSheet() {
        dismiss();
    }
}
