/*
 * Stand-in for MaterialDrawer's PrimaryDrawerItem (com.mikepenz:materialdrawer 6.1.2) under the
 * shrunk name h.f.c.i.g_2 that the app uses. Each member hands on to the served item.
 */
package h.f.c.i;

import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

public class g_2 extends PrimaryDrawerItem implements h.f.c.i.j.a<PrimaryDrawerItem, AbstractBadgeableDrawerItem.ViewHolder> {

    // withDescriptionTextColor
    public g_2 c0(int color) {
        withDescriptionTextColor(color);
        return this;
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
