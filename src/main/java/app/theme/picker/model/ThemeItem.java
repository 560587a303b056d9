/*
 * Holds a theme row's icon resource id and title, which ThemeColorAdapter places on the fab and
 * the title text.
 */
package app.theme.picker.model;

public class ThemeItem {
    public final int iconRes;
    public final String title;

    public ThemeItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
