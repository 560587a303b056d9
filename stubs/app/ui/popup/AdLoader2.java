// Stand-in: the bottom-sheet library (DialogPlus) under the name the promotion popup uses; hands on to
// com.orhanobut.dialogplus.DialogPlus (served: com.orhanobut:dialogplus 1.11) through the quick panel's
// h.a.a.a.a.f.f.c.AdLoader2, which holds show.
package app.ui.popup;

import android.content.Context;

import com.orhanobut.dialogplus.DialogPlus;

public class AdLoader2 extends h.a.a.a.a.f.f.c.AdLoader2 {

    AdLoader2(DialogPlus dialog) {
        super(dialog);
    }

    // DialogPlus.newDialog
    public static AdLoader2Builder builder(Context context) {
        return new AdLoader2Builder(DialogPlus.newDialog(context));
    }

    // isShowing
    public boolean isLoaded() {
        return isShowing();
    }

    // dismiss
    public void hide() {
        dismiss();
    }
}
