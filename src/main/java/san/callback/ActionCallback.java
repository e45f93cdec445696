package san.callback;

/**
 * Callback of an action run by the optional action bridge (absent from this build).
 */
public interface ActionCallback {
}
