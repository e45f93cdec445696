package san.exit;

/**
 * Step run when the app exits, after the stats flush. No part of this SDK needs work at this
 * point, so it does nothing.
 */
public class ExitHandler {

    public static void handle() {
    }
}
