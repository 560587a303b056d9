/*
 * Backs a grid of color swatches, where each cell inflates one of two layouts depending on
 * shapeType. getView reuses cells through a ColorViewHolder stored as the view tag. Each bind
 * paints the swatch, shows the check only at selectedIndex and reattaches click handlers. A click
 * moves selectedIndex, refreshes the grid so the old check disappears, and reports the color to
 * the listener; clearSelection sets the index to -1 so no cell matches.
 */
package app.color.picker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.DaldaNex.V.X.MiniSocial.Utility.Personalization.MiniColorHelper.ColorPanelView;

import app.navigation.UiHelper;

public class ColorGridAdapter extends BaseAdapter {
    public final OnColorSelectedListener listener;
    public final int[] colors;
    public final int shapeType;
    /**
     * Position of the checked swatch; -1 or any value outside the array leaves every cell
     * unchecked.
     */
    public int selectedIndex;
    public UiHelper colorHelper;

    public ColorGridAdapter(OnColorSelectedListener listener, int[] colors, int selected, int shapeType) {
        this.listener = listener;
        this.colors = colors;
        this.selectedIndex = selected;
        this.shapeType = shapeType;
    }

    public void clearSelection() {
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        colorHelper = new UiHelper(parent.getContext());

        ColorViewHolder holder;
        if (convertView == null) {
            holder = new ColorViewHolder(parent.getContext());
            convertView = holder.itemView;
        } else {
            // Recycled views come from this method, so they carry the holder that its constructor
            // stored as their tag.
            holder = (ColorViewHolder) convertView.getTag();
        }

        // Binding runs for reused views too, since a recycled cell may now show a different
        // position.
        holder.bind(position);
        return convertView;
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * A simple class which holds the ColorPanelView and check mark of one grid cell.
     */
    public final class ColorViewHolder {
        public final View itemView;

        public final ColorPanelView colorPanel;
        public final ImageView checkImage;
        public final int originalBorderColor;

        public ColorViewHolder(Context context) {
            // shapeType 0 selects one layout resource; any other value selects the other.
            int resId = shapeType == 0
                    ? 2131558442
                    : 2131558441;

            itemView = View.inflate(context, resId, null);

            colorPanel = itemView.findViewById(2131361976);
            checkImage = itemView.findViewById(2131361973);
            // Read right after inflation, before bind overwrites the border with the swatch color.
            originalBorderColor = colorPanel.getBorderColor();
            itemView.setTag(this);
        }

        public final void bindClickListeners(final int position) {
            colorPanel.setOnClickListener(view -> {
                // Refreshing only on a change avoids redrawing the grid for a repeated click; the
                // listener is still told either way.
                if (selectedIndex != position) {
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
                listener.onColorSelected(colors[position]);
            });
            colorPanel.setOnLongClickListener(view -> {
                colorPanel.showHint();
                // Returning true consumes the long press, so the click handler does not also fire.
                return true;
            });
        }

        public void bind(int position) {
            int color = colors[position];
            int alphaComponent = Color.alpha(color);
            
            colorPanel.setColor(color);
            // Only the selected position gets the check resource; every other cell gets resource
            // 0.
            checkImage.setImageResource(selectedIndex == position ? 2131230972 : 0);
            // The check is white on a dark swatch and black on a light one.
            if (colorHelper.isDarkColor(color)) {
                checkImage.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }
            else {
                checkImage.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            }
            // The border takes the swatch color itself, e.g. a red cell gets a red border.
            colorPanel.setBorderColor(color);

            // Diagnostic messages; they are built but not logged.
            String colorMessage = "color - " + color;
            String alphaMessage = "alpha - " + alphaComponent;
            String borderMessage = "originalBorderColor - " + originalBorderColor;

            // The listeners capture position, so they are rebound on every bind to match the
            // cell's current item.
            bindClickListeners(position);
        }
    }
}
