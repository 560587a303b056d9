/*
 * Immutable pairing of an int code with a String label, exposed both as public final fields and
 * through getters.
 */
package app.reconnect.model;

public class CodeLabelPair {

    public final int code;
    public final String label;

    public CodeLabelPair(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
