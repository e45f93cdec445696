/*
 * Shared static round count and separator char, with a lock object for synchronizing.
 */
package san.a;

public class ConfigHolder {

    public static final Object LOCK = new Object();

    public static int roundCount;
    public static char separator;
}
