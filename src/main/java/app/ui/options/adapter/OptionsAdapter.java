/*
 * Shows a list of OptionItem rows in a RecyclerView, either with a tinted floating action button
 * per row or as plain text rows with a check mark. The constructor fixes the mode (withIcons), the
 * list type and, for language lists, the current language names. onCreateViewHolder picks the
 * layout from withIcons, and onBindViewHolder styles each row by the theme index and marks the
 * selected one. Taps go back to the caller through OptionClickListener with the item and its bound
 * position.
 */
package app.ui.options.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.language.LanguageHelper;
import app.mobile.base.core.main.feature.data.entity.TextTriple;
import app.navigation.UiHelper;
import app.ui.options.model.OptionItem;

import java.util.List;
import java.util.Locale;

public class OptionsAdapter
        extends RecyclerView.Adapter<OptionsAdapter.OptionViewHolder> {

    /**
     * Kept as passed, not copied; changes to this list need the usual RecyclerView notify calls
     * before rows update.
     */
    public final List<OptionItem> items;
    public final UiHelper themeHelper;
    public final boolean withIcons;
    public final String listType;
    public final String settingKey;//Preference key to check earlier selected option
    public final OptionClickListener listener; // callback interface
    /**
     * Compared with the adapter position in onBindViewHolder, so it must use the same zero-based
     * indexing as items.
     */
    public final int selectedPosition; //Index of earlier selected item
    /**
     * Set only for the LanguageDialog type; other types leave it null and never read it.
     */
    public TextTriple languageInfo;


    // Callback interface
    public interface OptionClickListener {
        void onItemClick(OptionItem item, int position);
    }

    public OptionsAdapter(Context context,
                          List<OptionItem> items,
                          boolean withIcons,
                          String listType,
                          String settingKey,
                          int mSelectedPosition,
                          OptionClickListener listener) {
        this.items = items;
        this.withIcons = withIcons;
        this.listType = listType;
        this.settingKey = settingKey;
        this.selectedPosition = mSelectedPosition;
        this.listener = listener;
        themeHelper = new UiHelper(context);

        // The current app language code becomes a Locale whose name is taken twice: in its own
        // language and in the locale named by a string resource. If that resource held en and the
        // code were fr, the second and third parts would be français and French.
        if (listType.equals("LanguageDialog")) {
            Locale langAndLocaleData= new Locale(LanguageHelper.getLanguageCode(context));
            String getUserLanguageName  = langAndLocaleData.getDisplayLanguage(langAndLocaleData);
            String getDefaultLanguageName  = langAndLocaleData.getDisplayLanguage(new Locale(context.getString(R.string.text_langauage_default_english)));
            languageInfo = new TextTriple(LanguageHelper.getLanguageCode(context),getUserLanguageName,getDefaultLanguageName);
        }
    }



    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Both layouts must contain the fab, title and check icon ids, because the holder looks up
        // and styles all three before any bind.
        if (withIcons) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_options_list_layout, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_option_without_icon_layout, parent, false);
        }
        return new OptionViewHolder(view, themeHelper);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder,
                                 int position) {
        OptionItem item = items.get(position);

        OptionViewHolder.getTitle(holder).setText(item.getTitle());
        // The position is captured at bind time, so a click reports that index even if the list
        // later shifts without a rebind.
        holder.bind(item, listener, position);

        if (withIcons) {
            OptionViewHolder.getFab(holder).setImageResource(item.getIconRes());

            // Themes 1, 2, 5 and 6 draw the icon in contrastTextColor on an accentColor button;
            // every other index uses textColor on mainColor.
            int theme = themeHelper.getThemeIndex();
            // Style checker
            if (theme == 1 || theme == 5 || theme == 2 || theme == 6) {
                OptionViewHolder.getFab(holder).setColorFilter(Color.parseColor(MainActivity.contrastTextColor));

                // Both entries match the enabled state and the first match wins, so an enabled
                // button is tinted with the first colour.
                ColorStateList csl = new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_enabled},
                                new int[]{android.R.attr.state_enabled}
                        },
                        new int[]{
                                Color.parseColor(MainActivity.accentColor),
                                Color.parseColor(MainActivity.contrastTextColor)
                        }
                );
                OptionViewHolder.getFab(holder).setSupportBackgroundTintList(csl);

            } else {
                OptionViewHolder.getFab(holder).setColorFilter(Color.parseColor(MainActivity.textColor));

                ColorStateList csl = new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_enabled},
                                new int[]{android.R.attr.state_enabled}
                        },
                        new int[]{
                                Color.parseColor(MainActivity.mainColor),
                                Color.parseColor(MainActivity.textColor)
                        }
                );
                OptionViewHolder.getFab(holder).setSupportBackgroundTintList(csl);
            }

        } else {
            // Rows without icons hide the button and may show a check mark instead.
            OptionViewHolder.getFab(holder).setVisibility(View.GONE);

            if (listType.equals("NormalListItem")) {
                int giveSelectPosition = selectedPosition;

                // Only these setting keys mark the row whose position equals selectedPosition;
                // other keys leave the check icon's visibility as it already was.
                switch (settingKey) {
                    case "MessagesColorLed":
                    case "NotificationColorLed":
                    case "NotificationCheckKey":
                    case "StyleChoiceFeedKey":
                    case "ThemeKey":
                    case "TabLayoutPositionKey":
                    case "ViewPagerAnimationKey":
                    case "BrowserPreference":
                    case "TextSizeInsidePreference":

                        String FirstGivePosition  = "FirstGivePosition - "+position;
                        String SecondGivePosition  = "SecondGivePosition - "+giveSelectPosition;
                        if (giveSelectPosition == position) {
                            OptionViewHolder.getIcon(holder).setVisibility(View.VISIBLE);
                        }else {
                            OptionViewHolder.getIcon(holder).setVisibility(View.GONE);
                        }
                        break;

                    default:
                        break;
                }
            } else if (listType.equals("LanguageDialog")) {

                String getTitleName  = "getTitleName - "+item.getTitle();
                String langAndLocaleGetLanguageNameInDefaultLocale  = "langAndLocale.getLanguageNameInDefaultLocale() - "+languageInfo.getThird();
                // A substring match: any title containing the current language's name in the
                // resource locale is checked, so with French as that name a title like French
                // (France) would also be marked.
                if (item.getTitle().contains(languageInfo.getThird())){
                    OptionViewHolder.getIcon(holder).setVisibility(View.VISIBLE);
                }else {
                    OptionViewHolder.getIcon(holder).setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // ================= ViewHolder =================

    public static class OptionViewHolder extends RecyclerView.ViewHolder {

        public final TextView title;
        public final FloatingActionButton fab;
        public final ImageView icon;

        public OptionViewHolder(@NonNull View itemView, UiHelper themeHelper) {
            super(itemView);

            fab = itemView.findViewById(R.id.splash_fab);

            title = itemView.findViewById(R.id.list_item_title_t);

            icon = itemView.findViewById(R.id.right_icon_v);
            // Style check icon and FAB
            icon.setImageResource(R.drawable.baseline_check_circle_24);
            // The check icon is tinted once, with the accent colour read when the holder is
            // created.
            icon.setColorFilter(Color.parseColor(MainActivity.accentColor));
            fab.setRippleColor(Color.TRANSPARENT);
            fab.setCompatElevation(0f);
            fab.setCompatPressedTranslationZ(0f);


            // Title colour follows the theme index in different groups from the button tint: 2, 3,
            // 4 and 6 use backgroundOptionTextColor, 5 uses textColor, and any other index dark
            // grey.
            int theme = themeHelper.getThemeIndex();

            // Style checker
            if (theme == 2 || theme == 3 || theme == 4 || theme == 6) { title.setTextColor(Color.parseColor(MainActivity.backgroundOptionTextColor));}
            else if (theme == 5) {title.setTextColor(Color.parseColor(MainActivity.textColor));}
            else { title.setTextColor(Color.DKGRAY); }


        }

        /**
         * Static accessors through which the adapter reaches the holder's views.
         */
        public static TextView getTitle(OptionViewHolder holder) {
            return holder.title;
        }

        public static FloatingActionButton getFab(OptionViewHolder holder) {
            return holder.fab;
        }

        public static ImageView getIcon(OptionViewHolder holder) {
            return holder.icon;
        }

        /**
         * Replaces the row's click listener on every bind, so a recycled view reports only its
         * newest item and position.
         */
        public void bind(OptionItem item, OptionClickListener listener, int position) {
            itemView.setOnClickListener(v ->
                    listener.onItemClick(item, position)
            );
        }
    }
}
