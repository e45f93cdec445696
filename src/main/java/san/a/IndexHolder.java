/*
 * Shared static start and end indexes, with a lock object for synchronizing.
 */
package san.a;

public class IndexHolder {

    public static final Object LOCK = new Object();

    public static int startIndex;
    public static int endIndex;
}
