/*
 * Static helpers for player UI: formatTime turns milliseconds into a clock string, and the theme
 * helpers resolve a drawable from a theme attribute. getThemeDrawable delegates to
 * getThemeDrawableOrDefault with no fallback.
 */
package app.player.listener.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.annotation.AttrRes;

import java.util.Locale;

import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;

public class PlayerUtils {
    /**
     * Each unit holds the full total, and the smaller units subtract what the larger ones hold.
     * Example: 3,725,000 ms gives 1 h, 62 min and 3725 s, printed as 01:02:05; 125,000 ms prints
     * 02:05. negative only adds a leading minus sign.
     */
    public static String formatTime(long duration, boolean negative) {
        long hours = MILLISECONDS.toHours(duration);
        long minutes = MILLISECONDS.toMinutes(duration);
        long seconds = MILLISECONDS.toSeconds(duration);
        if (hours > 0) {
            return String.format(
                    Locale.getDefault(), "%s%02d:%02d:%02d",
                    negative ? "-" : "",
                    hours,
                    minutes - HOURS.toMinutes(hours),
                    seconds - MINUTES.toSeconds(minutes));
        } else {
            return String.format(
                    Locale.getDefault(), "%s%02d:%02d",
                    negative ? "-" : "",
                    minutes,
                    seconds - MINUTES.toSeconds(minutes));
        }
    }

    public static Drawable getThemeDrawable(Context context, @AttrRes int resId) {
        return getThemeDrawableOrDefault(context, resId, null);
    }


    public static Drawable getThemeDrawableOrDefault(Context context, @AttrRes int resId, Drawable def) {
        // The array must be recycled once read, and the finally block does that on every path.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{resId});
        try {
            Drawable themedDrawable = typedArray.getDrawable(0);
            if (themedDrawable == null && def != null) {
                return def;
            }
            return themedDrawable;
        } finally {
            typedArray.recycle();
        }
    }
}
