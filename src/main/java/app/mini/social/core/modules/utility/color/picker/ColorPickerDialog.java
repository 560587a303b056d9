/*
 * Thin wrapper over the colour-picker library's dialog. Options go through
 * ColorPickerDialogBuilder, whose setters pass each value straight to a library builder and return
 * themselves for chaining. create wraps the library dialog that the builder makes. The caller then
 * attaches a ColorChangeListener with setListener and shows the dialog through a FragmentManager.
 */
package app.mini.social.core.modules.utility.color.picker;

import androidx.fragment.app.FragmentManager;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import app.color.picker.ColorChangeListener;

/**
 * The colour picker dialog of the first setup. It is the served colour-picker library's dialog
 * (com.jaredrummler:colorpicker): the builder hands every option on to the library's builder, and
 * a picked colour reaches the ColorChangeListener through onBorderColorChanged(dialogId, color).
 */
public class ColorPickerDialog {

    /**
     * The preset palette shown on the presets page.
     */
    public static int[] presets = com.jaredrummler.android.colorpicker.ColorPickerDialog.MATERIAL_COLORS;

    /**
     * The wrapped library dialog; the constructor is package-private, so instances come only from
     * the builder's create.
     */
    public final com.jaredrummler.android.colorpicker.ColorPickerDialog dialog;

    ColorPickerDialog(com.jaredrummler.android.colorpicker.ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    public static ColorPickerDialogBuilder newBuilder() {
        return new ColorPickerDialogBuilder();
    }

    /**
     * Only a pick is handed on. Dismissing the dialog without a pick changes nothing.
     */
    public void setListener(final ColorChangeListener listener) {
        // The dialog id the library reports is passed on unchanged, with the picked colour as an
        // int.
        dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
            @Override
            public void onColorSelected(int dialogId, int color) {
                listener.onBorderColorChanged(dialogId, color);
            }

            @Override
            public void onDialogDismissed(int dialogId) {
            }
        });
    }

    /**
     * Shows the library dialog under the given tag; setListener should come first, since a pick is
     * only handed on once a listener is set.
     */
    public void show(FragmentManager fragmentManager, String tag) {
        dialog.show(fragmentManager, tag);
    }

    public static class ColorPickerDialogBuilder {
        /**
         * Each wrapper builder owns its own library builder and stores nothing itself, so the
         * options live only in the library builder and take effect at create.
         */
        public final com.jaredrummler.android.colorpicker.ColorPickerDialog.Builder builder =
                com.jaredrummler.android.colorpicker.ColorPickerDialog.newBuilder();

        public ColorPickerDialogBuilder setDialogType(int dialogType) {
            builder.setDialogType(dialogType);
            return this;
        }

        public ColorPickerDialogBuilder setDialogTitle(int dialogTitle) {
            builder.setDialogTitle(dialogTitle);
            return this;
        }

        public ColorPickerDialogBuilder setColorShape(int colorShape) {
            builder.setColorShape(colorShape);
            return this;
        }

        public ColorPickerDialogBuilder setPresets(int[] presets) {
            builder.setPresets(presets);
            return this;
        }

        public ColorPickerDialogBuilder setAllowPresets(boolean allowPresets) {
            builder.setAllowPresets(allowPresets);
            return this;
        }

        public ColorPickerDialogBuilder setShowAlphaSlider(boolean showAlphaSlider) {
            builder.setShowAlphaSlider(showAlphaSlider);
            return this;
        }

        public ColorPickerDialogBuilder setShowColorShades(boolean showColorShades) {
            builder.setShowColorShades(showColorShades);
            return this;
        }

        public ColorPickerDialogBuilder setColor(int color) {
            builder.setColor(color);
            return this;
        }

        public ColorPickerDialog create() {
            return new ColorPickerDialog(builder.create());
        }
    }
}
