/*
 * Stand-in for MaterialDrawer's SectionDrawerItem (com.mikepenz:materialdrawer 6.1.2) under the
 * shrunk name h.f.c.i.i_2 that the app uses. Each member hands on to the served item.
 */
package h.f.c.i;

import com.mikepenz.materialdrawer.model.SectionDrawerItem;

public class i_2 extends SectionDrawerItem implements h.f.c.i.j.a<SectionDrawerItem, SectionDrawerItem.ViewHolder> {

    // withDivider
    public i_2 C(boolean divider) {
        withDivider(divider);
        return this;
    }

    // withName (string resource)
    public i_2 D(int nameRes) {
        withName(nameRes);
        return this;
    }

    // withTextColor
    public i_2 E(int color) {
        withTextColor(color);
        return this;
    }
}
