/*
 * Holds two fixed bounds; contains accepts values from start to end, both included, and none when
 * start exceeds end.
 */
package touch;

/**
 * An inclusive range of adapter positions.
 */
public class IntRange {

    public final int start;
    public final int end;

    public IntRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public boolean contains(int value) {
        return value >= start && value <= end;
    }
}
