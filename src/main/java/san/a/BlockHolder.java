/*
 * Shared static block size, count and offset, with a lock object for synchronizing.
 */
package san.a;

public class BlockHolder {

    public static final Object LOCK = new Object();

    public static int blockSize;
    public static int blockCount;
    public static int blockOffset;
}
