package san.ar;

/**
 * Reset when the app exits. This SDK keeps no per-session state beyond the stats sessions, so
 * there is nothing to clear.
 */
public class AppSession {

    public static void reset() {
    }
}
