/*
 * Binds a list of MenuItem2 entries to rows inflated from li_item_menu_category, each showing an
 * icon in a floating action button and a title. onCreateViewHolder builds a UiHelper from the
 * parent's context and keeps it in a field that onBindViewHolder later reads, so binding depends
 * on RecyclerView creating a holder before it binds one. Colors come from the static color strings
 * on MainActivity and are chosen by the theme index. The title color is fixed once per holder,
 * while the icon tint is reapplied on every bind. Row taps go back through OnItemClickListener
 * with the item and its position.
 */
package app.ui.menu.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.navigation.UiHelper;
import app.ui.menu.model.MenuItem2;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    /**
     * Read by position in onBindViewHolder and sized by getItemCount; the adapter keeps the
     * caller's list reference rather than a copy.
     */
    private final List<MenuItem2> items;
    private final OnItemClickListener listener;
    /**
     * Null until the first onCreateViewHolder call, then replaced by a fresh UiHelper each time a
     * holder is created.
     */
    private UiHelper themeManager;

    public MenuAdapter(List<MenuItem2> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;

    }

    @NonNull
    @Override
    public MenuAdapter.MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        themeManager = new UiHelper(parent.getContext());

        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.li_item_menu_category, parent, false);
        // The same helper goes to the holder so its constructor can set the title color once,
        // without waiting for a bind.
        return new MenuViewHolder(view, themeManager);

    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        MenuItem2 currentItem = items.get(position);
        holder.getFab.setImageResource(currentItem.getIcon());
        holder.getTitle.setText(currentItem.getTitle());
        // The click listener is reset on every bind, so a recycled holder always reports the item
        // and position it was last bound to.
        holder.bind(currentItem, listener, position);

        // Indices 1, 2, 5 and 6 tint the icon with contrastTextColor over an accentColor
        // background; any other index, including 0, uses textColor over mainColor. Both entries of
        // each tint list match state_enabled, and ColorStateList uses the first match, so an
        // enabled button shows the first color. Color.parseColor throws IllegalArgumentException
        // if a MainActivity string is not a valid color.
        int theme = themeManager.getThemeIndex();
        if (theme == 1 || theme == 2 || theme == 5 || theme ==  6) {
            holder.getFab.setColorFilter(Color.parseColor(MainActivity.contrastTextColor));
            holder.getFab.setSupportBackgroundTintList(new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled}
            }, new int[]{
                    Color.parseColor(MainActivity.accentColor),
                    Color.parseColor(MainActivity.contrastTextColor)
            }));
        } else {
            holder.getFab.setColorFilter(Color.parseColor(MainActivity.textColor));
            holder.getFab.setSupportBackgroundTintList(new ColorStateList(new int[][] {
                    new int[]{ android.R.attr.state_enabled },
                    new int[]{ android.R.attr.state_enabled }
            }, new int[] {
                    Color.parseColor(MainActivity.mainColor),
                    Color.parseColor(MainActivity.textColor)
            }));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {

        private final FloatingActionButton getFab;
        private final TextView getTitle;

        public MenuViewHolder(@NonNull View itemView, UiHelper themeManager) {
            super(itemView);

            getFab =
                    (FloatingActionButton)
                            itemView.findViewById(R.id.getFab);
            getTitle = itemView.findViewById(R.id.getTitle);

            // With ripple, elevation and press lift all removed, the button draws as a flat icon
            // tile.
            getFab.setRippleColor(Color.TRANSPARENT);
            getFab.setCompatElevation(0);
            getFab.setCompatPressedTranslationZ(0);

            // Set once per holder: indices 2, 3, 4 and 6 use backgroundOptionTextColor, 5 uses
            // textColor, and every other index, such as 1, falls back to dark gray.
            int theme = themeManager.getThemeIndex();
            if (theme == 2 || theme == 3 || theme == 4) {
                this.getTitle.setTextColor(Color.parseColor(MainActivity.backgroundOptionTextColor));
            } else if (theme == 5) {
                this.getTitle.setTextColor(Color.parseColor(MainActivity.textColor));
            } else if (theme == 6) {
                this.getTitle.setTextColor(Color.parseColor(MainActivity.backgroundOptionTextColor));
            } else {
                this.getTitle.setTextColor(Color.DKGRAY);
            }
        }

        void bind(final MenuItem2 item, final OnItemClickListener listener, final int position) {
            // The lambda captures item and position at bind time, so a tap reports those values
            // until the next bind.
            itemView.setOnClickListener(v -> listener.onItemClick(item, position));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(MenuItem2 item, int position);
    }
}
