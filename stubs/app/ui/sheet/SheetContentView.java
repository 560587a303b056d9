// Stand-in: DialogPlus's ViewHolder (the sheet content) under the name the option sheet uses.
package app.ui.sheet;

import android.view.View;

import com.orhanobut.dialogplus.ViewHolder;

public class SheetContentView extends ViewHolder {

    public SheetContentView(View contentView) {
        super(contentView);
    }
}
