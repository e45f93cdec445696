/*
 * Shared static key index, with a lock object for synchronizing access.
 */
package san.a;

public class KeyHolder {

    public static final Object LOCK = new Object();

    public static int keyIndex;
}
