/*
 * Stand-in for MaterialDrawer's IDrawerItem (com.mikepenz:materialdrawer 6.1.2) under the shrunk
 * name h.f.c.i.j.a that the app uses.
 */
package h.f.c.i.j;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public interface a<T, VH extends RecyclerView.ViewHolder> extends IDrawerItem<T, VH> {
}
