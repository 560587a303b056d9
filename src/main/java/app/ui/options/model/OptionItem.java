/*
 * Holds one option row's title and icon resource; the title-only constructor leaves iconRes at its
 * default 0.
 */
package app.ui.options.model;

public class OptionItem {

    public int iconRes;
    public final String title;

    public OptionItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    public OptionItem(String title){
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
