// Stand-in: the bottom-sheet library (DialogPlus) under the name the upload sheet uses; hands on to
// com.orhanobut.dialogplus.DialogPlus (served: com.orhanobut:dialogplus 1.11) through the quick panel's
// h.a.a.a.a.f.f.c.AdLoader2, which holds show and dismiss.
package app.download.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.orhanobut.dialogplus.DialogPlus;

public class AdLoader2 extends h.a.a.a.a.f.f.c.AdLoader2 {

    AdLoader2(DialogPlus dialog) {
        super(dialog);
    }

    // DialogPlus.newDialog
    public static BottomSheetBuilder newDialog(AppCompatActivity activity) {
        return new BottomSheetBuilder(DialogPlus.newDialog(activity));
    }

    public View getHolderView() {
        return dialog.getHolderView();
    }
}
