/*
 * MaterialDrawer's PrimaryDrawerItem (com.mikepenz:materialdrawer 6.1.2) with the item's own background colour,
 * which the served item lacks: withBackgroundColor sets it, and bindView paints it under the served selectable
 * background. The drawer's sticky "Support us" item is one.
 */
package app.chat.drawer;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import java.util.List;

public class ColoredPrimaryDrawerItem extends PrimaryDrawerItem {

    private int backgroundColor;

    // The item's own background colour, which bindView lays under the served selectable background
    public ColoredPrimaryDrawerItem withBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    @Override
    public void bindView(AbstractBadgeableDrawerItem.ViewHolder holder, List payloads) {
        super.bindView(holder, payloads);
        holder.itemView.setBackground(new LayerDrawable(new Drawable[]{new ColorDrawable(backgroundColor), holder.itemView.getBackground()}));
    }
}
