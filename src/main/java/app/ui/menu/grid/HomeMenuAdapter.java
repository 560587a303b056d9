/*
 * Fills a RecyclerView of menu cells from a list of MenuItem2 entries and reports each tap through
 * OnItemClickListener with the item and its position. onCreateViewHolder stores the parent's
 * Context and builds the UiHelper and AppPreferences that onBindViewHolder later reads. Binding
 * therefore depends on a holder having been created first, which RecyclerView always does. Every
 * cell shows its item's icon and label, except position 2, whose title is built from stored
 * preferences and from whether a stored package is installed.
 */
package app.ui.menu.grid;

import android.content.Context;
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

import app.model.menu.MenuItem2;
import app.navigation.AppPreferences;
import app.navigation.UiHelper;

import java.util.List;

public class HomeMenuAdapter extends RecyclerView.Adapter<HomeMenuAdapter.ViewHolder> {
    public final List<MenuItem2> items;
    public final OnItemClickListener listener;
    /**
     * context, helper and prefs are replaced on every onCreateViewHolder call and stay null until
     * the first holder is created.
     */
    public Context context;
    public UiHelper helper;
    public AppPreferences prefs;


    public interface OnItemClickListener {
        void onItemClick(MenuItem2 item, int position);
    }

    public HomeMenuAdapter(List<MenuItem2> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;

        /**
         * The tint is applied once, when the holder is constructed, so a later change to
         * MainActivity.textColor reaches only holders created after it.
         */
        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);

            // Tint icon and title with the theme text color
            icon.setColorFilter(Color.parseColor(MainActivity.textColor));
            title.setTextColor(Color.parseColor(MainActivity.textColor));

        }

        public void bind(MenuItem2 item, OnItemClickListener listener, int position) {

            // The lambda captures the position passed at bind time, so the listener gets that
            // value rather than a position looked up at click time.
            itemView.setOnClickListener(v -> listener.onItemClick(item, position));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MenuItem2 item = items.get(position);
        holder.icon.setImageResource(item.getIconRes());

        // Cell 2 ignores its own label. A non-empty "mPackageNameFinale" that helper reports
        // installed gives one fixed string plus "mTitleNameFinale". If that package is not
        // installed, the title is "Ad - " plus another string and the stored title. An empty
        // package name gives a third fixed string.
        if (position == 2) {

            if (!prefs.getString("mPackageNameFinale").equals("")) {

                if (helper.isPackageInstalled(prefs.getString("mPackageNameFinale"))) {

                    holder.title.setText(context.getString(2131886265) + " " + prefs.getString("mTitleNameFinale"));
                } else {
                    holder.title.setText("Ad - " + context.getString(2131886188) + " " + prefs.getString("mTitleNameFinale"));
                }

            } else {
                holder.title.setText(context.getString(2131886178));
            }
        } else {
            holder.title.setText(item.getLabel());
        }


        holder.bind(item, listener, position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        context = parent.getContext();

        helper = new UiHelper(context);
        prefs = new AppPreferences(context);

        View view = LayoutInflater.from(parent.getContext()).inflate(2131558566, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
