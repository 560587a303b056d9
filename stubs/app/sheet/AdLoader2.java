// Stand-in: the bottom-sheet library (DialogPlus) under the name the account list sheet uses; hands on
// to com.orhanobut.dialogplus.DialogPlus (served: com.orhanobut:dialogplus 1.11).
package app.sheet;

import android.content.Context;

import com.orhanobut.dialogplus.DialogPlus;

public class AdLoader2 {

    public final DialogPlus dialog;

    AdLoader2(DialogPlus dialog) {
        this.dialog = dialog;
    }

    // DialogPlus.newDialog
    public static BottomSheetBuilder createBuilder(Context context) {
        return new BottomSheetBuilder(DialogPlus.newDialog(context));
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
}
