// Stand-in: DialogPlus's ViewHolder (the sheet content) under the shrunk name the quick panel uses.
package h.a.a.a.a.f.f.c;

import android.view.View;

import com.orhanobut.dialogplus.ViewHolder;

public class SheetContentView extends ViewHolder {

    public SheetContentView(View contentView) {
        super(contentView);
    }
}
