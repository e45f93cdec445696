/*
 * Shared static flag, total, two chars and index, with a lock object for synchronizing.
 */
package san.a;

public class NameHolder {

    public static final Object LOCK = new Object();

    public static byte flag;
    public static int total;
    public static char firstChar;
    public static char secondChar;
    public static int index = 0;
}
