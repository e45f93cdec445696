package san.util;

/**
 * Shared state of the string-hiding helpers: one lock and the counters they step under it.
 */
public class DecodeState {
    public static final Object lock = new Object();
    public static int index;
    public static int length;
    public static int multiplier;
}
