/*
 * Text-only settings row. The superclass binds title and summary first, then both TextViews go to
 * the static colourTexts, which picks their colours from UiHelper's theme index and from whether
 * the title view is enabled. Because colourTexts takes its UiHelper and views as arguments, it
 * holds no state of its own and can colour any row that has both text views.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.PreferenceWidgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;

import app.navigation.UiHelper;

public class PreferenceCostumeWithoutIcon extends Preference {

    /**
     * Passed to colourTexts on every bind; created in each constructor.
     */
    public UiHelper uiHelper;


    public PreferenceCostumeWithoutIcon(Context context) {
        super(context);
        initUiHelper(context);


    }

    public PreferenceCostumeWithoutIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUiHelper(context);

    }

    public PreferenceCostumeWithoutIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUiHelper(context);

    }

    public final void initUiHelper(Context context) {
        this.uiHelper = new UiHelper(context);

    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Both ids must resolve to TextViews in the row layout: a null title or summary would
        // throw inside colourTexts when it is coloured.
        colourTexts(uiHelper, (TextView) holder.findViewById(android.R.id.title), (TextView) holder.findViewById(android.R.id.summary));
    }

    /**
     * Colours a row's title and summary for the current theme; the colour rows (ColorPreference)
     * use it too.
     */
    public static void colourTexts(UiHelper uiHelper, TextView title, TextView summary) {
        // Themes 2, 3, 4 and 6 use backgroundOptionTextColor, theme 5 uses textColor, and all other themes use fixed black and
        // dark grey.
        switch (uiHelper.getThemeIndex()) {
            case 2, 3,4,6 -> {

                // Only the title's enabled state is checked, and it decides the colour of both
                // views.
                if (title.isEnabled()) {
                    title.setTextColor(Color.parseColor(MainActivity.backgroundOptionTextColor));
                    summary.setTextColor(Color.parseColor(MainActivity.backgroundOptionTextColor));

                } else {
                    // Disabled text is the enabled colour run through shadeColor with a factor of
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
                    // Disabled theme 5 text is derived from secondaryColor rather than from the enabled colour
                    // textColor.
                    title.setTextColor(uiHelper.shadeColor(Color.parseColor(MainActivity.secondaryColor), -0.3));
                    summary.setTextColor(uiHelper.shadeColor(Color.parseColor(MainActivity.secondaryColor), -0.3));
                }
            }
            default -> {

                if (title.isEnabled()) {

                    title.setTextColor(Color.BLACK);
                    summary.setTextColor(Color.DKGRAY);
                } else {
                    // Disabled rows in the remaining themes use plain grey for both views.
                    title.setTextColor(Color.GRAY);
                    summary.setTextColor(Color.GRAY);
                }
            }

        }
    }


}
