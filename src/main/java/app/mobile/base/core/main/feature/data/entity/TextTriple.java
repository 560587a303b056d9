/*
 * Immutable holder of three strings with no checks: the getters return the constructor arguments
 * as given, null included, and which string goes in which slot is up to the caller.
 */
package app.mobile.base.core.main.feature.data.entity;

/**
 * Three strings kept together, such as a language code with its native and localized names.
 */
public class TextTriple {

    public final String first;
    public final String second;
    public final String third;

    public TextTriple(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public String getThird() {
        return third;
    }
}
