// Stand-in: DialogPlus's ViewHolder (the sheet content) under the name the upload sheet uses; it extends the quick
// panel's h.a.a.a.a.f.f.c.SheetContentView.
package app.download.ui;

import android.view.View;

public class SheetContentView extends h.a.a.a.a.f.f.c.SheetContentView {

    public SheetContentView(View contentView) {
        super(contentView);
    }
}
