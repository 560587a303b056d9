// Stand-in for the styled-toast library that the app names h.h.a.a.b (not served by a registry):
// a Toast whose text sits on a rounded, solid-coloured background. Only the members the app calls.
package h.h.a.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class b {

    private final Context context;
    private String text = "";
    private int textColor = Color.WHITE;
    private int backgroundColor = Color.DKGRAY;
    private float cornerRadiusDp;
    private boolean solidBackground;

    public b(Context context) {
        this.context = context;
    }

    // Solid background: the colour is drawn without the default transparency
    public b s() {
        solidBackground = true;
        return this;
    }

    // Corner radius in dp
    public b q(int radius) {
        cornerRadiusDp = radius;
        return this;
    }

    public b t(String text) {
        this.text = text;
        return this;
    }

    public b u(int color) {
        textColor = color;
        return this;
    }

    public b p(int color) {
        backgroundColor = color;
        return this;
    }

    // Shows the toast
    public Toast r() {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(solidBackground ? backgroundColor : (backgroundColor & 0x00FFFFFF) | 0xCC000000);
        background.setCornerRadius(cornerRadiusDp * density);

        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        view.setPadding(padding * 2, padding, padding * 2, padding);
        view.setBackground(background);

        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
        return toast;
    }
}
