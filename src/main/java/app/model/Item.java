/*
 * Plain immutable value read through its getters; nothing is checked, so a null label or any int
 * icon id is kept as given.
 */
package app.model;

/**
 * One tile of a grid: an icon resource id and its label, both fixed at construction.
 */
public class Item {
    public final int iconRes;
    public final String label;

    public Item(int iconRes, String label) {
        this.iconRes = iconRes;
        this.label = label;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }
}
