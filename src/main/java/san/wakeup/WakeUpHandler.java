package san.wakeup;

/**
 * Told each time the worker wakes the SDK. The wake-up is reported by WakeUpStats, and nothing
 * else in this SDK acts on it.
 */
public class WakeUpHandler {

    private static final WakeUpHandler INSTANCE = new WakeUpHandler();

    public static WakeUpHandler getInstance() {
        return INSTANCE;
    }

    public void init() {
    }

    public void handleWakeUp(String source, boolean force) {
    }
}
