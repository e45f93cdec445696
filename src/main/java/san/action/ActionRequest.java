package san.action;

/**
 * An action request handed to the optional action bridge (absent from this build).
 */
public class ActionRequest {
}
