// Stand-in for the photo-zoom library photodraweeview's OnScaleChangeListener
// (me.relex.photodraweeview, not served) under its own names. Own small replacement.
package me.relex.photodraweeview;

public interface OnScaleChangeListener {

    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
