/*
 * Stand-in for MaterialDrawer's PrimaryDrawerItem (com.mikepenz:materialdrawer 6.1.2) under the
 * shrunk name h.f.c.i.g_2 that the app uses. Each member hands on to the served item, except c0, the item's
 * own background, which a custom item of the served drawer paints when bound.
 */
package h.f.c.i;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import java.util.List;

public class g_2 extends PrimaryDrawerItem implements h.f.c.i.j.a<PrimaryDrawerItem, AbstractBadgeableDrawerItem.ViewHolder> {

    private int backgroundColor;

    // The item's own background colour, which bindView lays under the served selectable background
    public g_2 c0(int color) {
        backgroundColor = color;
        return this;
    }

    @Override
    public void bindView(AbstractBadgeableDrawerItem.ViewHolder holder, List payloads) {
        super.bindView(holder, payloads);
        holder.itemView.setBackground(new LayerDrawable(new Drawable[]{new ColorDrawable(backgroundColor), holder.itemView.getBackground()}));
    }

    // withIcon (drawable resource)
    public g_2 O(int iconRes) {
        withIcon(iconRes);
        return this;
    }

    // withIconColor
    public g_2 P(int color) {
        withIconColor(color);
        return this;
    }

    // withIconTintingEnabled
    public g_2 Q(boolean tinting) {
        withIconTintingEnabled(tinting);
        return this;
    }

    // withName (string resource)
    public g_2 R(int nameRes) {
        withName(nameRes);
        return this;
    }

    // withName
    public g_2 S(String name) {
        withName(name);
        return this;
    }

    // withSelectedColor
    public g_2 T(int color) {
        withSelectedColor(color);
        return this;
    }

    // withSelectedIconColor
    public g_2 U(int color) {
        withSelectedIconColor(color);
        return this;
    }

    // withSelectedTextColor
    public g_2 V(int color) {
        withSelectedTextColor(color);
        return this;
    }

    // withTextColor
    public g_2 W(int color) {
        withTextColor(color);
        return this;
    }

    // withIdentifier
    public g_2 h(long identifier) {
        withIdentifier(identifier);
        return this;
    }

    // withSelectable
    public g_2 u(boolean selectable) {
        withSelectable(selectable);
        return this;
    }

    // withSelectedBackgroundAnimated
    public g_2 v(boolean animated) {
        withSelectedBackgroundAnimated(animated);
        return this;
    }
}
