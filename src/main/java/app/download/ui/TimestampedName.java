/*
 * Mutable pair of a name and a long timestamp.
 */
package app.download.ui;

public class TimestampedName {

    public String name;
    public long timestamp;

    public TimestampedName(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }

    /**
     * The cast keeps only the low 32 bits of the long, so large timestamps wrap around.
     */
    public int getTimestampAsInt() {
        return (int) timestamp;
    }

    public String getName() {
        return name;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }
}
