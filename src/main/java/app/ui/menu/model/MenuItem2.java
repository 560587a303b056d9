package app.ui.menu.model;

/**
 * Immutable menu entry; icon is a drawable resource id passed to setImageResource.
 */
public class MenuItem2 {
    private final int icon;
    private final String title;

    public MenuItem2(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
