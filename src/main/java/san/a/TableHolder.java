/*
 * Shared static table offset and size, with a lock object for synchronizing.
 */
package san.a;

public class TableHolder {

    public static final Object LOCK = new Object();

    public static int tableOffset;
    public static int tableSize;
}
