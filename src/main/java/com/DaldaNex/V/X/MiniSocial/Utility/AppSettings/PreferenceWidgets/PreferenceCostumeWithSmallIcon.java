/*
 * Same kind of icon row as PreferenceCostumeWithIcon, except that the FloatingActionButton is
 * forced to the mini size on every bind. The icon resource id set through setIcon(int) is what
 * gets drawn, and the Drawable kept by setIcon(Drawable) is only handed back by getIcon. Neither
 * setter calls super, so the base Preference never sees the icon. Button tint and text colours are
 * chosen on each bind from UiHelper's theme index, and each stored change calls notifyChanged to
 * trigger that bind.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.PreferenceWidgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.navigation.UiHelper;

public class PreferenceCostumeWithSmallIcon extends Preference {
    /**
     * Resource id drawn on the button; 0 until setIcon(int) receives a non-zero id.
     */
    public int iconResId;
    /**
     * Kept only for getIcon; the button never displays it.
     */
    public Drawable icon;
    /**
     * Supplies getThemeIndex and shadeColor during binding; set in each constructor.
     */
    public UiHelper uiHelper;


    public PreferenceCostumeWithSmallIcon(Context context) {
        super(context);
        initUiHelper(context);


    }

    public PreferenceCostumeWithSmallIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUiHelper(context);

    }

    public PreferenceCostumeWithSmallIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUiHelper(context);

    }

    public final void initUiHelper(Context context) {
        this.uiHelper = new UiHelper(context);

    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The cast requires R.id.icon to be a FloatingActionButton in this row's layout.
        FloatingActionButton circleImageView = (FloatingActionButton) holder.itemView.findViewById(R.id.icon);
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        // The mini size is set on every bind, because bound views can be recycled from other rows.
        circleImageView.setSize(FloatingActionButton.SIZE_MINI);
        circleImageView.setRippleColor(Color.TRANSPARENT); //no ripple effect
        circleImageView.setCompatElevation(0); //no shadow distance
        circleImageView.setCompatPressedTranslationZ(0); //no sudden surge of distance
        // The drawn image comes from iconResId, not from the icon Drawable field.
        circleImageView.setImageResource(iconResId);
        // Themes 1, 2, 5 and 6 draw the glyph in contrastTextColor over accentColor; every other theme uses textColor over mainColor.
        switch (uiHelper.getThemeIndex()) {
            case 1, 2,5,6 -> {
                circleImageView.setColorFilter(Color.parseColor(MainActivity.contrastTextColor)); //ImageView is the child view of FAB so it is fully in control from there.
                // The first matching state set wins, so an enabled button gets accentColor as its
                // background tint.
                circleImageView.setSupportBackgroundTintList(new ColorStateList(
                        new int[][]{{android.R.attr.state_enabled},
                                {android.R.attr.state_enabled}
                        }, new int[]{Color.parseColor(MainActivity.accentColor), Color.parseColor(MainActivity.contrastTextColor)
                }));
            }

            default -> {
                circleImageView.setColorFilter(Color.parseColor(MainActivity.textColor)); //ImageView is the child view of FAB so it is fully in control from there.
                // An enabled button matches the first entry here as well and is tinted mainColor.
                circleImageView.setSupportBackgroundTintList(new ColorStateList(
                        new int[][]{{android.R.attr.state_enabled},
                                {android.R.attr.state_enabled}
                        }, new int[]{Color.parseColor(MainActivity.mainColor), Color.parseColor(MainActivity.textColor)
                }));
            }

        }
        // Themes 2, 3, 4 and 6 share backgroundOptionTextColor for text, theme 5 uses textColor, all others use fixed black,
        // dark grey and grey.
        switch (uiHelper.getThemeIndex()) {
            case 2, 3,4,6 -> {

                // The title's enabled state, read after the superclass bind, decides the colours
                // for both views.
                if (title.isEnabled()) {
                    title.setTextColor(Color.parseColor(MainActivity.backgroundOptionTextColor));
                    summary.setTextColor(Color.parseColor(MainActivity.backgroundOptionTextColor));

                } else {
                    // Disabled text is the enabled colour darkened by shadeColor with a factor of
                    // -0.3.
                    title.setTextColor(uiHelper.shadeColor(Color.parseColor(MainActivity.backgroundOptionTextColor), -0.3));
                    summary.setTextColor(uiHelper.shadeColor(Color.parseColor(MainActivity.backgroundOptionTextColor), -0.3));
                }
            }
            case 5 -> {

                if (title.isEnabled()) {

                    title.setTextColor(Color.parseColor(MainActivity.textColor));
                    summary.setTextColor(Color.parseColor(MainActivity.textColor));
                } else {
                    // Disabled text in theme 5 is shaded from secondaryColor rather than from textColor.
                    title.setTextColor(uiHelper.shadeColor(Color.parseColor(MainActivity.secondaryColor), -0.3));
                    summary.setTextColor(uiHelper.shadeColor(Color.parseColor(MainActivity.secondaryColor), -0.3));
                }
            }
            default -> {

                if (title.isEnabled()) {

                    // Enabled rows in the remaining themes use black for the title and dark grey
                    // for the summary.
                    title.setTextColor(Color.BLACK);
                    summary.setTextColor(Color.DKGRAY);
                } else {
                    title.setTextColor(Color.GRAY);
                    summary.setTextColor(Color.GRAY);
                }
            }

        }
    }

    @Override
    public void setIcon(int iconResId) {
        // A zero id is skipped, so the previous image and the row binding stay as they are.
        if (iconResId != 0) {
            this.iconResId = iconResId;
            notifyChanged();
        }
    }

    @Override
    public void setIcon(Drawable icon) {
        // notifyChanged fires only on a real change: setting null again, or a drawable equal to
        // the stored one, is a no-op. Since Drawable keeps Object.equals, equal here means the
        // same instance.
        if ((icon == null && this.icon != null) || (icon != null && !icon.equals(this.icon))) {
            this.icon = icon;
            notifyChanged();
        }

    }


}
