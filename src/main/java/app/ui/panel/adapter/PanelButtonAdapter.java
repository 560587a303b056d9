/*
 * Shows the panel's action buttons as a RecyclerView of labelled floating action buttons, one per
 * CodeLabelPair, with the pair's code used as the button's image resource. onCreateViewHolder
 * makes a UiHelper from the parent's Context and hands it to each ViewHolder. Each ViewHolder
 * flattens its button and colours its label by theme once. onBindViewHolder sets the icon and
 * label, attaches the click callback and recolours the button by theme on every bind. Taps reach
 * OnItemClickListener with the pair and the position it had when bound.
 */
package app.ui.panel.adapter;

import android.content.Context;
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

import app.reconnect.model.CodeLabelPair;
import app.navigation.UiHelper;

import java.util.List;

public class PanelButtonAdapter extends RecyclerView.Adapter<PanelButtonAdapter.ViewHolder> {
    public final List<CodeLabelPair> items;
    public OnItemClickListener listener;
    /**
     * Replaced on each onCreateViewHolder and read in onBindViewHolder. That order holds because
     * RecyclerView creates a holder before binding it.
     */
    public UiHelper helper;

    public PanelButtonAdapter(List<CodeLabelPair> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        helper = new UiHelper(context);

        View view = LayoutInflater.from(parent.getContext()).inflate(2131558522, parent, false);
        return new ViewHolder(view, helper);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CodeLabelPair item = items.get(position);
        // The pair's integer code is passed directly as the image resource id.
        holder.button.setImageResource(item.getCode());
        holder.label.setText(item.getLabel());

        // The click callback captures this bind-time position, which PanelController uses as its
        // switch index.
        holder.bind(item, listener, position);

        // Theme indexes 1, 2, 5 and 6 tint the icon with contrastTextColor and the background with
        // accentColor; every other index uses textColor and mainColor. ColorStateList uses the
        // first spec that matches, so an enabled button takes the first colour of each pair.
        switch (helper.getThemeIndex()) {
            case 1:
            case 2:
            case 5:
            case 6:

                holder.button.setColorFilter(Color.parseColor(MainActivity.contrastTextColor));

                holder.button.setSupportBackgroundTintList(
                        new ColorStateList(new int[][]{
                                new int[]{android.R.attr.state_enabled},
                                new int[]{android.R.attr.state_enabled}},
                                new int[]{Color.parseColor(MainActivity.accentColor), Color.parseColor(MainActivity.contrastTextColor)}
                        ));
                break;
            default:

                holder.button.setColorFilter(Color.parseColor(MainActivity.textColor));

                holder.button.setSupportBackgroundTintList(
                        new ColorStateList(new int[][]{
                                new int[]{android.R.attr.state_enabled},
                                new int[]{android.R.attr.state_enabled}},
                                new int[]{Color.parseColor(MainActivity.mainColor), Color.parseColor(MainActivity.textColor)}
                        ));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(CodeLabelPair item, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final FloatingActionButton button;
        public final TextView label;

        public ViewHolder(View view, UiHelper helper) {

            super(view);
            button = view.findViewById(R.id.button);
            label = view.findViewById(R.id.title);

            // Ripple colour 0, zero elevation and zero pressed translation give a flat button that
            // neither ripples nor lifts when pressed.
            button.setRippleColor(0);
            button.setCompatElevation(0.0F);
            button.setCompatPressedTranslationZ(0.0F);

            // The label colour is chosen once per holder, so a recycled holder keeps it across
            // binds. Indexes 2, 3, 4 and 6 use backgroundOptionTextColor, index 5 uses textColor,
            // and others, including 1, use dark grey; these groups differ from the button's theme
            // groups in onBindViewHolder.
            switch (helper.getThemeIndex()) {
                case 2:
                case 3:
                case 4:
                case 6:
                    label.setTextColor(Color.parseColor(MainActivity.backgroundOptionTextColor));
                    break;
                case 5:
                    label.setTextColor(Color.parseColor(MainActivity.textColor));
                    break;
                default:
                    label.setTextColor(Color.DKGRAY);
                    break;
            }
        }

        public void bind(CodeLabelPair item, OnItemClickListener listener, int position) {
            // Each bind replaces the previous click listener, so a recycled view reports only its
            // newest item and position.
            itemView.setOnClickListener(v -> listener.onItemClick(item, position));
        }
    }

}
