// Stand-in for the colour-picker library's ColorPanelView under the app's own name: hands on to the served com.jaredrummler:colorpicker 1.1.0.
package com.DaldaNex.V.X.MiniSocial.Utility.Personalization.MiniColorHelper;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Colour swatch of the theme list and the colour grid: hands on to the colour-picker library's
 * panel (setColor, setBorderColor, getBorderColor, showHint).
 */
public class ColorPanelView extends com.jaredrummler.android.colorpicker.ColorPanelView {

    public ColorPanelView(Context context) {
        super(context);
    }

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
