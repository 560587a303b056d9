// Stand-in for the colour-picker library's ColorPreferenceCompat under the app's own name: hands on to the served com.jaredrummler:colorpicker 1.1.0.
package com.DaldaNex.V.X.MiniSocial.Utility.Personalization.MiniColorHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.PreferenceWidgets.PreferenceCostumeWithoutIcon;
import com.jaredrummler.android.colorpicker.ColorPreferenceCompat;

import app.navigation.UiHelper;

/**
 * Colour row of the appearance screen: hands on to the colour-picker library's preference, which
 * persists the picked colour as an int under the row's key and shows the picker dialog. Its title
 * and summary take the theme's text colours, as the screen's other rows do.
 */
public class ColorPreference extends ColorPreferenceCompat {

    private final UiHelper uiHelper;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        uiHelper = new UiHelper(context);
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        uiHelper = new UiHelper(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        PreferenceCostumeWithoutIcon.colourTexts(uiHelper,
                (TextView) holder.findViewById(android.R.id.title), (TextView) holder.findViewById(android.R.id.summary));
    }
}
