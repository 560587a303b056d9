// Stand-in: the bottom-sheet library (DialogPlus) under the name the account list sheet uses; hands on to
// com.orhanobut.dialogplus.DialogPlus (served: com.orhanobut:dialogplus 1.11) through the quick panel's
// h.a.a.a.a.f.f.c.AdLoader2, which holds isShowing, show and dismiss.
package app.sheet;

import android.content.Context;

import com.orhanobut.dialogplus.DialogPlus;

public class AdLoader2 extends h.a.a.a.a.f.f.c.AdLoader2 {

    AdLoader2(DialogPlus dialog) {
        super(dialog);
    }

    // DialogPlus.newDialog
    public static BottomSheetBuilder createBuilder(Context context) {
        return new BottomSheetBuilder(DialogPlus.newDialog(context));
    }
}
