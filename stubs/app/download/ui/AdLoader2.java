// Stand-in: the bottom-sheet library (DialogPlus) under the name the upload sheet uses; hands on to
// com.orhanobut.dialogplus.DialogPlus (served: com.orhanobut:dialogplus 1.11).
package app.download.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.orhanobut.dialogplus.DialogPlus;

public class AdLoader2 {

    public final DialogPlus dialog;

    AdLoader2(DialogPlus dialog) {
        this.dialog = dialog;
    }

    // DialogPlus.newDialog
    public static BottomSheetBuilder newDialog(AppCompatActivity activity) {
        return new BottomSheetBuilder(DialogPlus.newDialog(activity));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public View getHolderView() {
        return dialog.getHolderView();
    }
}
