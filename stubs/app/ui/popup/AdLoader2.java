// Stand-in: the bottom-sheet library (DialogPlus) under the name the promotion popup uses; hands on to
// com.orhanobut.dialogplus.DialogPlus (served: com.orhanobut:dialogplus 1.11).
package app.ui.popup;

import android.content.Context;

import com.orhanobut.dialogplus.DialogPlus;

public class AdLoader2 {

    public final DialogPlus dialog;

    AdLoader2(DialogPlus dialog) {
        this.dialog = dialog;
    }

    // DialogPlus.newDialog
    public static AdLoader2Builder builder(Context context) {
        return new AdLoader2Builder(DialogPlus.newDialog(context));
    }

    // isShowing
    public boolean isLoaded() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    // dismiss
    public void hide() {
        dialog.dismiss();
    }
}
