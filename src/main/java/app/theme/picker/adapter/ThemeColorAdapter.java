/*
 * RecyclerView adapter that shows ThemeItem rows, each with a title, a floating action button, a
 * switch and a colour panel. onCreateViewHolder builds a UiHelper and an AppPreferences from the
 * parent context, and each new holder colours its panel and text once from the current theme
 * index. onBindViewHolder sets the title and icon, wires the click listener, calls the bind
 * listener, then recolours the button and tints the switch from MainActivity's static colour
 * strings. themeHelper is assigned only in onCreateViewHolder, so binding relies on a holder
 * having been created first.
 */
package app.theme.picker.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.Personalization.MiniColorHelper.ColorPanelView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.navigation.AppPreferences;
import app.navigation.UiHelper;
import app.theme.picker.model.ThemeItem;

import java.util.List;

public class ThemeColorAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<ThemeColorAdapter.ThemeViewHolder> {

    public final ItemClickListener itemClickListener;
    public final ItemBindListener itemBindListener;
    /**
     * This is replaced on every onCreateViewHolder call. applyThemeColors and tintSwitch read it,
     * so it is null until the first holder exists.
     */
    public UiHelper themeHelper;

    public final List<ThemeItem> items;

    public ThemeColorAdapter(List<ThemeItem> items, ItemClickListener itemClickListener, ItemBindListener itemBindListener) {
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.itemBindListener = itemBindListener;
    }

    @NonNull
    @Override
    public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        themeHelper = new UiHelper(context);
        AppPreferences appPreferences = new AppPreferences(context);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_theme, parent, false);
        // The theme index and preferences are handed to the holder so it can fix its panel and
        // text colours at creation time.
        return new ThemeViewHolder(view, themeHelper, appPreferences);
    }

    @Override
    public void onBindViewHolder(@NonNull ThemeViewHolder holder, int position) {
        final ThemeItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.fab.setImageResource(item.getIconRes());
        holder.bindClick(holder, item, itemClickListener, position);
        // The bind listener runs before the two colour passes below, so any fab colour filter, fab
        // background tint or switch tint it sets is overwritten.
        holder.bindItem(holder, itemBindListener, item, position);
        applyThemeColors(holder);
        tintSwitch(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Colours come from MainActivity's static strings through Color.parseColor, which throws
     * IllegalArgumentException on a string it cannot parse, such as an empty one. The fab icon and
     * background are recoloured on every bind, not only at creation.
     */
    public final void applyThemeColors(ThemeViewHolder holder) {
        int themeType = themeHelper.getThemeIndex();
        // Theme types 1, 2, 5 and 6 use the contrast colours
        if (themeType == 1 || themeType == 2 || themeType == 5 || themeType == 6) {
            holder.fab.setColorFilter(Color.parseColor(MainActivity.contrastTextColor));
            // Both entries match state_enabled, and ColorStateList returns the first matching
            // entry, so an enabled button gets accentColor.
            holder.fab.setSupportBackgroundTintList(
                new ColorStateList(
                    new int[][] { { android.R.attr.state_enabled }, { android.R.attr.state_enabled } },
                    new int[] { Color.parseColor(MainActivity.accentColor), Color.parseColor(MainActivity.contrastTextColor) }
                )
            );
        } else {
            holder.fab.setColorFilter(Color.parseColor(MainActivity.textColor));
            holder.fab.setSupportBackgroundTintList(
                new ColorStateList(
                    new int[][] { { android.R.attr.state_enabled }, { android.R.attr.state_enabled } },
                    new int[] { Color.parseColor(MainActivity.mainColor), Color.parseColor(MainActivity.textColor) }
                )
            );
        }
    }

    // ViewHolder for ThemeItem
    public static class ThemeViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView subtitleView;
        public final androidx.appcompat.widget.SwitchCompat switchView;
        public final FloatingActionButton fab;
        public final ColorPanelView colorPanel;

        /**
         * Views are looked up once per holder. The panel and text colours are fixed here from the
         * theme index at creation, not on each bind, so a recycled row keeps them.
         */
        public ThemeViewHolder(View itemView, UiHelper themeHelper, AppPreferences appPreferences) {
            super(itemView);
            fab = itemView.findViewById(R.id.fab);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
            switchView = itemView.findViewById(R.id.material_switch);
            colorPanel = itemView.findViewById(R.id.theme_color_parent);
            int themeType = themeHelper.getThemeIndex();
            // Indexes 2, 3, 4 and 6 use the saved backup theme colour for both the panel fill and
            // border. Index 5 uses that fill with a textColor border. Any other index uses
            // mainColor and dark grey text.
            if (themeType == 2 || themeType == 3 || themeType == 4 || themeType == 6) {
                colorPanel.setColor(Color.parseColor(appPreferences.getString("MainColorKey_BackupThemeColorKey")));
                colorPanel.setBorderColor(Color.parseColor(appPreferences.getString("MainColorKey_BackupThemeColorKey")));
                titleView.setTextColor(Color.parseColor(MainActivity.backgroundOptionTextColor));
                subtitleView.setTextColor(Color.parseColor(MainActivity.backgroundOptionTextColor));
                // Every branch turns off the ripple, elevation and pressed lift, so the fab draws
                // flat.
                fab.setRippleColor(0);
                fab.setCompatElevation(0);
                fab.setCompatPressedTranslationZ(0);
            } else if (themeType == 5) {
                colorPanel.setColor(Color.parseColor(appPreferences.getString("MainColorKey_BackupThemeColorKey")));
                colorPanel.setBorderColor(Color.parseColor(MainActivity.textColor));
                titleView.setTextColor(Color.parseColor(MainActivity.textColor));
                subtitleView.setTextColor(Color.parseColor(MainActivity.textColor));
                fab.setRippleColor(0);
                fab.setCompatElevation(0);
                fab.setCompatPressedTranslationZ(0);
            } else {
                colorPanel.setColor(Color.parseColor(MainActivity.mainColor));
                colorPanel.setBorderColor(Color.parseColor(MainActivity.mainColor));
                subtitleView.setTextColor(Color.DKGRAY);
                titleView.setTextColor(Color.DKGRAY);
                fab.setRippleColor(0);
                fab.setCompatElevation(0);
                fab.setCompatPressedTranslationZ(0);
            }
        }

        public void bindClick(ThemeViewHolder holder, final ThemeItem item, final ItemClickListener clickListener, int position) {
            // setOnClickListener replaces the listener from any earlier bind. The click therefore
            // reports the holder, item and position captured at this bind.
            itemView.setOnClickListener(v -> clickListener.onItemClick(holder, item, position));
        }

        public void bindItem(ThemeViewHolder holder, final ItemBindListener clickListener, final ThemeItem item, int position) {
            clickListener.onItemBind(holder, item, position);
        }
    }

    /**
     * Entries are matched in order: an unchecked switch gets grey and a checked one gets
     * accentColor. The track uses the same two colours passed through shadeColor with -0.3 and
     * -0.2.
     */
    public final void tintSwitch(ThemeViewHolder holder) {
        // Define the states for which the tint applies
        int[][] states = new int[][]{
            new int[]{-android.R.attr.state_checked}, // Off state
            new int[]{android.R.attr.state_checked}   // On state
        };

        // Define thumb and track colors for on and off states
        int[] thumbColors = new int[]{
            Color.GRAY,                            // Inactive thumb color
            Color.parseColor(MainActivity.accentColor) // Active thumb color
        };

        int[] trackColors = new int[]{
            themeHelper.shadeColor(Color.GRAY, -0.3), // Inactive track color
            themeHelper.shadeColor(Color.parseColor(MainActivity.accentColor), -0.2)  // Active track color
        };

        // Create ColorStateLists for the thumb and track
        ColorStateList thumbTint = new ColorStateList(states, thumbColors);
        ColorStateList trackTint = new ColorStateList(states, trackColors);

        // Apply tint to the thumb and track
        androidx.core.graphics.drawable.DrawableCompat.setTintList(
            androidx.core.graphics.drawable.DrawableCompat.wrap(holder.switchView.getThumbDrawable()),
            thumbTint
        );
        androidx.core.graphics.drawable.DrawableCompat.setTintList(
            androidx.core.graphics.drawable.DrawableCompat.wrap(holder.switchView.getTrackDrawable()),
            trackTint
        );
    }

    /**
     * Called from a row's click handler with the values captured when that row was last bound.
     */
    public interface ItemClickListener {
        void onItemClick(ThemeViewHolder holder, ThemeItem item, int position);
    }

    /**
     * Called synchronously on every bind, before the adapter applies its own fab and switch
     * colours.
     */
    public interface ItemBindListener {
        void onItemBind(ThemeViewHolder holder, ThemeItem item, int position);
    }
}
