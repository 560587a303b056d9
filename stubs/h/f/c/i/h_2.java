/*
 * Stand-in for MaterialDrawer's SecondaryDrawerItem (com.mikepenz:materialdrawer 6.1.2) under the
 * shrunk name h.f.c.i.h_2 that the app uses. Each member hands on to the served item.
 */
package h.f.c.i;

import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;

public class h_2 extends SecondaryDrawerItem implements h.f.c.i.j.a<SecondaryDrawerItem, AbstractBadgeableDrawerItem.ViewHolder> {

    // withIcon (drawable resource)
    public h_2 O(int iconRes) {
        withIcon(iconRes);
        return this;
    }

    // withIconColor
    public h_2 P(int color) {
        withIconColor(color);
        return this;
    }

    // withIconTintingEnabled
    public h_2 Q(boolean tinting) {
        withIconTintingEnabled(tinting);
        return this;
    }

    // withName (string resource)
    public h_2 R(int nameRes) {
        withName(nameRes);
        return this;
    }

    // withName
    public h_2 S(String name) {
        withName(name);
        return this;
    }

    // withSelectedColor
    public h_2 T(int color) {
        withSelectedColor(color);
        return this;
    }

    // withSelectedIconColor
    public h_2 U(int color) {
        withSelectedIconColor(color);
        return this;
    }

    // withSelectedTextColor
    public h_2 V(int color) {
        withSelectedTextColor(color);
        return this;
    }

    // withTextColor
    public h_2 W(int color) {
        withTextColor(color);
        return this;
    }

    // withIdentifier
    public h_2 h(long identifier) {
        withIdentifier(identifier);
        return this;
    }

    // withSelectedBackgroundAnimated
    public h_2 v(boolean animated) {
        withSelectedBackgroundAnimated(animated);
        return this;
    }
}
