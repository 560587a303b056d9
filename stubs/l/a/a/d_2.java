// Stand-in: the photo-zoom library's OnScaleChangeListener under the shrunk name the code uses
// (the library, photodraweeview, is not served). Own small replacement.
package l.a.a;

public interface d_2 {

    // onScaleChange(scaleFactor, focusX, focusY)
    void a(float scaleFactor, float focusX, float focusY);
}
