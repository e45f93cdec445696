package san.sync;

/**
 * Handles the SAN bridge's sync work. Nothing in this SDK asks for it, so nothing is done.
 */
public class SyncHandler {

    public static void handle(boolean isMediationMode, String adm) {
    }
}
