/*
 * RecyclerView adapter that shows one row per UserItem from the list it is given.
 * onCreateViewHolder inflates the row layout, creates the AppPreferences that binding relies on,
 * and lets the view holder tint its views by theme index. onBindViewHolder shows a marker icon
 * only on the row whose user matches the C_User stored in preferences. It also sets the title,
 * loads the image URL into the drawee view with Fresco, and passes clicks to the ItemClickListener
 * with the item and its position.
 */
package app.user.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import app.navigation.AppPreferences;
import app.navigation.UiHelper;
import app.userlist.model.UserItem;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {

    /**
     * Held as passed in, not copied; every bind and count reads it directly.
     */
    public final List<UserItem> items;
    public final ItemClickListener listener;
    /**
     * Set in onCreateViewHolder, so it is null until the first holder exists; RecyclerView creates
     * a holder before binding one.
     */
    public AppPreferences prefs;

    public UserListAdapter(List<UserItem> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        UiHelper uiHelper = new UiHelper(context);
        prefs = new AppPreferences(context);
        View root = LayoutInflater.from(parent.getContext()).inflate(2131558554, parent, false);
        return new UserViewHolder(root, uiHelper);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {

        UserItem currentItem = items.get(position);

        // getAvatar returns the holder's icon ImageView, so the icon is visible only for the
        // stored current user and GONE on every other row, including recycled ones.
        if (prefs.getString("C_User").equals(currentItem.getUser()))
            UserViewHolder.getAvatar(holder).setVisibility(View.VISIBLE);
        else
            UserViewHolder.getAvatar(holder).setVisibility(View.GONE);

        UserViewHolder.getNameView(holder).setText(currentItem.getTitle());
        if (UserViewHolder.getNameView(holder).getText() != null) {

            // A new controller is built for this row's URL on each bind; setting it replaces the
            // controller left from the row the view showed before.
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setUri(currentItem.getImageUrl());
            builder.setControllerListener(
                    new ControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(
                                String id,
                                ImageInfo imageInfo,
                                Animatable animatable) {
                            // Color 0 is fully transparent, so once the image arrives the theme
                            // tint from the view holder no longer colors it; the placeholder stays
                            // tinted until then.
                            UserViewHolder.getIcon(holder).setColorFilter(0);
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                        }

                        @Override
                        public void onRelease(String id) {
                        }

                        @Override
                        public void onSubmit(String id, Object callerContext) {
                        }

                        @Override
                        public void onIntermediateImageFailed(String id, Throwable throwable) {
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                        }
                    });
            AbstractDraweeController MFDC = builder.build();

            UserViewHolder.getIcon(holder).setController(MFDC);

        }

        // Listeners are set again on each bind so they carry this row's item and position.
        holder.bindClicks(currentItem, listener, position);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Receives taps on a row; both callbacks get the item and the position it had when bound.
     */
    public interface ItemClickListener {
        void onItemClick(UserItem item, int position);
        void onItemLongClick(UserItem item, int position);
    }

    /**
     * Finds the row's views once and tints them from MainActivity's color strings according to the
     * UiHelper theme index.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView nameView;
        public final SimpleDraweeView avatar;

        public UserViewHolder(View itemView, UiHelper uiHelper) {
            super(itemView);
            avatar = itemView.findViewById(2131362216);
            nameView = itemView.findViewById(2131362197);
            icon = itemView.findViewById(2131362198);
            // The icon always shows this one drawable; binding only toggles its visibility.
            icon.setImageResource(2131231012);
            // The placeholder shows until Fresco has loaded the image, scaled down to fit but
            // never up.
            avatar.getHierarchy().setPlaceholderImage(2131230923, ScalingUtils.ScaleType.CENTER_INSIDE);
            // Color.parseColor throws IllegalArgumentException on a malformed color string. Themes
            // 2 and 6 use the same colors, as do 3 and 4, and default covers any index outside 1
            // to 6.
            switch (uiHelper.getThemeIndex()) {
                case 1:
                    avatar.setColorFilter(Color.parseColor(MainActivity.accentColor));
                    nameView.setTextColor(Color.DKGRAY);
                    icon.setColorFilter(Color.parseColor(MainActivity.accentColor));
                    break;
                case 2:
                    avatar.setColorFilter(Color.parseColor(MainActivity.accentColor));
                    nameView.setTextColor(Color.parseColor(MainActivity.backgroundOptionTextColor));
                    icon.setColorFilter(Color.parseColor(MainActivity.accentColor));
                    break;
                case 3:
                    avatar.setColorFilter(Color.parseColor(MainActivity.mainColor));
                    nameView.setTextColor(Color.parseColor(MainActivity.backgroundOptionTextColor));
                    icon.setColorFilter(Color.parseColor(MainActivity.accentColor));
                    break;
                case 4:
                    avatar.setColorFilter(Color.parseColor(MainActivity.mainColor));
                    nameView.setTextColor(Color.parseColor(MainActivity.backgroundOptionTextColor));
                    icon.setColorFilter(Color.parseColor(MainActivity.accentColor));
                    break;
                case 5:
                    avatar.setColorFilter(Color.parseColor(MainActivity.backgroundOptionTextColor));
                    nameView.setTextColor(Color.parseColor(MainActivity.textColor));
                    icon.setColorFilter(Color.parseColor(MainActivity.textColor));
                    break;
                case 6:
                    avatar.setColorFilter(Color.parseColor(MainActivity.accentColor));
                    nameView.setTextColor(Color.parseColor(MainActivity.backgroundOptionTextColor));
                    icon.setColorFilter(Color.parseColor(MainActivity.accentColor));
                    break;
                default:
                    avatar.setColorFilter(Color.parseColor(MainActivity.mainColor));
                    nameView.setTextColor(Color.DKGRAY);
                    icon.setColorFilter(Color.parseColor(MainActivity.accentColor));
            }
        }

        /**
         * getAvatar returns the icon field and getIcon returns the avatar field; the adapter's
         * visibility toggle and image load rely on this pairing.
         */
        public static ImageView getAvatar(UserViewHolder holder) {
            return holder.icon;
        }

        public static TextView getNameView(UserViewHolder holder) {
            return holder.nameView;
        }

        public static SimpleDraweeView getIcon(UserViewHolder holder) {
            return holder.avatar;
        }

        public void bindClicks(UserItem item, ItemClickListener listener, int position) {
            // position is the value from this holder's latest bind; if items change without a
            // rebind, clicks report that value.
            itemView.setOnClickListener(v -> listener.onItemClick(item, position));

            itemView.setOnLongClickListener(v -> {
                listener.onItemLongClick(item, position);
                // Returning true consumes the long press. The framework then does not deliver
                // the normal click when the finger lifts, so onItemClick does not run after
                // onItemLongClick.
                return true;
            });
        }
    }

}
