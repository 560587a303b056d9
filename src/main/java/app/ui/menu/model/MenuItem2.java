package app.ui.menu.model;

/**
 * Immutable menu entry; icon is a drawable resource id passed to setImageResource. It is the same
 * thing as app.model.menu.MenuItem2, under the names MenuAdapter reads.
 */
public class MenuItem2 extends app.model.menu.MenuItem2 {

    public MenuItem2(int icon, String title) {
        super(icon, title);
    }

    public int getIcon() {
        return iconRes;
    }

    public String getTitle() {
        return label;
    }
}
