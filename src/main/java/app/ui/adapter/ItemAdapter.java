/*
 * Shows a list of Item tiles in a RecyclerView. onCreateViewHolder inflates item_menu_grid, and
 * the ViewHolder tints the icon and text once for the current theme. onBindViewHolder fills in the
 * icon and label and hooks the clicks to the listener. The colours come from static colour strings
 * on MainActivity, so those must hold parseable colours before the first holder is made. The list
 * is kept as given, not copied, so changes to it need the usual notify calls.
 */
package app.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;

import app.model.Item;
import app.navigation.UiHelper;

import java.util.List;

/**
 * Grid of icon tiles, as HomeMenuAdapter draws them, for screens with the plain background (About).
 * A click and a long click report the tile and its position.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {
    /**
     * Read on every bind and count, so this list is the live data of the grid.
     */
    public final List<Item> items;
    public final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Item item, int position);

        void onItemLongClick(Item item, int position);
    }

    public ItemAdapter(List<Item> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;

        /**
         * Tinting happens here rather than in bind because the theme is the same for every row,
         * and a recycled holder keeps its colours.
         */
        public ViewHolder(View view, UiHelper helper) {
            super(view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);

            // Tiles sit on the background colour, so they take the same colours as the panel
            // labels: option text colour on dark themes, text colour on the coloured theme, and
            // the main colour with dark grey text otherwise.
            switch (helper.getThemeIndex()) {
                case 2:
                case 3:
                case 4:
                case 6:
                    // Color.parseColor throws on a string it can't read, so a bad colour string
                    // fails while the holder is being created.
                    icon.setColorFilter(Color.parseColor(MainActivity.backgroundOptionTextColor));
                    title.setTextColor(Color.parseColor(MainActivity.backgroundOptionTextColor));
                    break;
                case 5:
                    icon.setColorFilter(Color.parseColor(MainActivity.textColor));
                    title.setTextColor(Color.parseColor(MainActivity.textColor));
                    break;
                default:
                    icon.setColorFilter(Color.parseColor(MainActivity.mainColor));
                    // On these themes the title uses a fixed dark grey instead of a theme colour.
                    title.setTextColor(Color.DKGRAY);
                    break;
            }
        }

        public void bind(Item item, OnItemClickListener listener, int position) {
            // The position is the one captured at bind time. After an insert or removal without a
            // rebind, a click reports that earlier position.
            itemView.setOnClickListener(v -> listener.onItemClick(item, position));
            itemView.setOnLongClickListener(v -> {
                listener.onItemLongClick(item, position);
                // Returning true consumes the long click, so no plain click follows it.
                return true;
            });
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_grid, parent, false);
        // A new UiHelper is made per holder and is used only for the colour choice in the
        // constructor.
        return new ViewHolder(view, new UiHelper(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Item item = items.get(position);
        holder.icon.setImageResource(item.getIconRes());
        holder.title.setText(item.getLabel());
        holder.bind(item, listener, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
