// Stand-in: the bottom-sheet library (DialogPlus) under the name the option sheet uses; hands on to
// com.orhanobut.dialogplus.DialogPlus (served: com.orhanobut:dialogplus 1.11).
package app.ui.sheet;

import android.content.Context;

import com.orhanobut.dialogplus.DialogPlus;

public class AdLoader2 {

    public final DialogPlus dialog;

    AdLoader2(DialogPlus dialog) {
        this.dialog = dialog;
    }

    // DialogPlus.newDialog
    public static BottomSheetBuilder builder(Context context) {
        return new BottomSheetBuilder(DialogPlus.newDialog(context));
    }

    public boolean isSheetShowing() {
        return dialog.isShowing();
    }

    public void showSheet() {
        dialog.show();
    }

    public void dismissSheet() {
        dialog.dismiss();
    }
}
