package san.action;

/**
 * Run after the bridge's sync work. This SDK keeps no pending actions, so there is nothing to
 * sync.
 */
public class ActionSync {

    public static void run() {
    }
}
