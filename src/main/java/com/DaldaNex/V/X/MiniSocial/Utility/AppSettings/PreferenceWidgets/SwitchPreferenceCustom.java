/*
 * Switch preference whose custom widget layout holds a SwitchCompat, kept in step with the stored
 * boolean and coloured for the current theme. Each bind first clears the check listener of a
 * SwitchCompat in the row and lets the superclass bind. It then sets the switch from the persisted
 * value and attaches a listener that passes user toggles to setChecked. Thumb and track tints
 * depend on whether the switch is enabled, and title and summary colours depend on UiHelper's
 * theme index.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.PreferenceWidgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;

import app.navigation.UiHelper;

public class SwitchPreferenceCustom extends SwitchPreferenceCompat implements CompoundButton.OnCheckedChangeListener {

    /**
     * Provides shadeColor and the theme index used when binding; built in init.
     */
    public UiHelper uiHelper;


    public SwitchPreferenceCustom(Context context) {
        super(context);
        init(context);
    }

    public SwitchPreferenceCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwitchPreferenceCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Depth-first walk of the view tree. Inside one container it stops at the first SwitchCompat
     * it meets and clears that switch's listener. A return from a nested call does not stop the
     * parent's loop, so later siblings are still searched. A null container returns at once.
     */
    public final void disableCheckListeners(ViewGroup container) {
        if (container == null)
            return;
        int childCount = container.getChildCount();
        View child;
        for (int i = 0; i < childCount; i++) {
            child = container.getChildAt(i);
            if (child instanceof SwitchCompat) {
                ((SwitchCompat) child).setOnCheckedChangeListener(null);
                return;
            } else if (child instanceof ViewGroup) {
                disableCheckListeners((ViewGroup) child);
            }
        }
    }

    public final void init(Context context) {
        this.uiHelper = new UiHelper(context);
        // The widget layout must contain a SwitchCompat with id switchWidget, because
        // onBindViewHolder looks it up by that id.
        setWidgetLayoutResource(R.layout.preference_switch_layout);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        ViewGroup parent = (ViewGroup) holder.itemView;
        // The old listener is cleared before super binds and before setChecked below. Otherwise a
        // listener left from an earlier bind of a recycled row would fire on those programmatic
        // check changes.
        disableCheckListeners(parent);
        super.onBindViewHolder(holder);
        SwitchCompat switchCompat = (SwitchCompat) holder.itemView.findViewById(R.id.switchWidget);
        // The switch shows the persisted value rather than the in-memory state, and shows false
        // when nothing has been stored.
        switchCompat.setChecked(getPersistedBoolean(false));
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // setChecked records the new state on the preference and persists it.
            setChecked(isChecked);
        });

        // The listener returns true for every value, so no change is vetoed; it is installed again
        // on each bind.
        setOnPreferenceChangeListener((preference, newValue) -> {

            String baba = "BABA - " + preference.getKey()+ " - " + newValue;


            return true;
        });

        // States are matched in this order, so index 0 of each colour array is the off colour and
        // index 1 is the on colour.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, //The state is off
                new int[]{android.R.attr.state_checked} //The state is on
        };

        // The switch's own enabled state is read after the superclass bind.
        int[] thumbColors = switchCompat.isEnabled() ?
                new int[]{Color.GRAY, Color.parseColor(MainActivity.accentColor)} : //Thumb is grey when off, theme colour when on
                new int[]{Color.GRAY, Color.GRAY}; //Thumb is grey when disabled


        // Grey is darkened by shadeColor with a factor of -0.3, and the accent colour by -0.2, so
        // the on track is a little lighter relative to its thumb than the off track.
        int[] trackColors = switchCompat.isEnabled() ?
                new int[]{uiHelper.shadeColor(Color.GRAY, -0.3), uiHelper.shadeColor(Color.parseColor(MainActivity.accentColor), -0.2)} : //Track is a darker grey when off, a darker theme colour when on
                new int[]{uiHelper.shadeColor(Color.GRAY, -0.3), uiHelper.shadeColor(Color.GRAY, -0.3)}; //Track is a darker grey when disabled
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        // Themes 2, 3, 4 and 6 use backgroundOptionTextColor for text, theme 5 uses textColor with secondaryColor when disabled, and other
        // themes use fixed greys.
        switch (uiHelper.getThemeIndex()) {
            case 2, 3,4,6 -> {

                // The title's enabled state decides the colour for both title and summary.
                if (title.isEnabled()) {
                    title.setTextColor(Color.parseColor(MainActivity.backgroundOptionTextColor));
                    summary.setTextColor(Color.parseColor(MainActivity.backgroundOptionTextColor));

                } else {
                    // Disabled text is the enabled colour shaded with a factor of -0.3.
                    title.setTextColor(uiHelper.shadeColor(Color.parseColor(MainActivity.backgroundOptionTextColor), -0.3));
                    summary.setTextColor(uiHelper.shadeColor(Color.parseColor(MainActivity.backgroundOptionTextColor), -0.3));
                }
            }
            case 5 -> {

                if (title.isEnabled()) {

                    title.setTextColor(Color.parseColor(MainActivity.textColor));
                    summary.setTextColor(Color.parseColor(MainActivity.textColor));
                } else {
                    title.setTextColor(uiHelper.shadeColor(Color.parseColor(MainActivity.secondaryColor), -0.3));
                    summary.setTextColor(uiHelper.shadeColor(Color.parseColor(MainActivity.secondaryColor), -0.3));
                }
            }
            default -> {

                if (title.isEnabled()) {

                    title.setTextColor(Color.BLACK);
                    summary.setTextColor(Color.DKGRAY);
                } else {
                    title.setTextColor(Color.GRAY);
                    summary.setTextColor(Color.GRAY);
                }
            }

        }


        //Apply the colors
        DrawableCompat.setTintList(
                DrawableCompat.wrap(switchCompat.getThumbDrawable()),
                new ColorStateList(states, thumbColors));
        // The track uses the same states array as the thumb, so its colours follow the same
        // off-then-on order.
        DrawableCompat.setTintList(
                DrawableCompat.wrap(switchCompat.getTrackDrawable()),
                new ColorStateList(states, trackColors));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Passes isChecked straight to setChecked, which stores the new state on the preference.
        if (isChecked) {
            setChecked(true);
        } else {
            setChecked(false);
        }
    }
}
