/*
 * Shared static guard value, with a lock object for synchronizing access to it.
 */
package san.a;

public class ValueGuard {

    public static final Object LOCK = new Object();

    public static int guard;
}
