package san.event;

/**
 * Told when a value is posted under the key it is registered for.
 */
public interface EventListener {
    void onEvent(String key, Object value);
}
