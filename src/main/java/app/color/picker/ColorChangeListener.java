/*
 * Callbacks for a changed color, and for a border color together with its original value.
 */
package app.color.picker;

import androidx.annotation.ColorInt;

public interface ColorChangeListener {

    void onColorChanged(int newColor);

    void onBorderColorChanged(int newColor, @ColorInt int originalColor);
}
