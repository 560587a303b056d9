/*
 * Builds a pressed and a normal copy of one drawable, tinted with SRC_IN so the colour fills the
 * drawable's shape, and adds them to this list.
 */
package app.navigation;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A state list made of one drawable in two tints: one while pressed, one otherwise. Used where
 * RippleDrawable is not available.
 */
public class TintStateListDrawable extends StateListDrawable {

    public StateListDrawable forPressedColor(Drawable drawable, int normalColor, int pressedColor) {
        // Each state gets its own copy, so the two tints don't overwrite each other
        Drawable pressed = drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable().mutate() : drawable.mutate();
        Drawable normal = drawable.mutate();
        pressed.setColorFilter(pressedColor, PorterDuff.Mode.SRC_IN);
        normal.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);

        // The pressed entry must come first: the list uses the first matching state set, and the
        // empty set matches every state.
        addState(new int[]{android.R.attr.state_pressed}, pressed);
        addState(new int[]{}, normal);
        return this;
    }
}
