/*
 * Shared static size value, with a lock object for synchronizing access to it.
 */
package san.a;

public class SizeHolder {

    public static final Object LOCK = new Object();

    public static int size;
}
