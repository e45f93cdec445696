/*
 * Shared static tallies and two marker chars, with a lock object that callers can synchronize on.
 */
package san.a;

public class MiscCounters {

    public static final Object LOCK = new Object();

    public static int tallyA;
    public static int tallyB;
    public static int tallyC;
    public static char markerA;
    public static char markerB;
    public static int tallyD;
    public static int tallyE;
}
