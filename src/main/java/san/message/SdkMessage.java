package san.message;

/**
 * A message handed to the SDK through the runtime's message handler.
 */
public class SdkMessage {
}
