// Stand-in for the colour-picker library's ColorPreferenceCompat under the app's own name: hands on to the served com.jaredrummler:colorpicker 1.1.0.
package com.DaldaNex.V.X.MiniSocial.Utility.Personalization.MiniColorHelper;

import android.content.Context;
import android.util.AttributeSet;

import com.jaredrummler.android.colorpicker.ColorPreferenceCompat;

/**
 * Colour row of the appearance screen: hands on to the colour-picker library's preference, which
 * persists the picked colour as an int under the row's key and shows the picker dialog.
 */
public class ColorPreference extends ColorPreferenceCompat {

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
