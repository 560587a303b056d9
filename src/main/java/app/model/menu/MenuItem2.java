/*
 * Immutable pair of an icon resource id and a text label, which HomeMenuAdapter reads to fill each
 * menu cell.
 */
package app.model.menu;

public class MenuItem2 {
    public final int iconRes;
    public final String label;

    public MenuItem2(int iconRes, String label) {
        this.iconRes = iconRes;
        this.label = label;
    }

    public int getIconRes() { return iconRes; }
    public String getLabel() { return label; }
}
