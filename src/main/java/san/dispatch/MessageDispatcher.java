package san.dispatch;

import san.log.Logger;
import san.message.SdkMessage;

/**
 * Hands runtime messages on; no part of this SDK takes one, so each is reported as not handled.
 */
public class MessageDispatcher {

    private static final MessageDispatcher INSTANCE = new MessageDispatcher();

    public static MessageDispatcher getInstance() {
        return INSTANCE;
    }

    public boolean dispatch(SdkMessage message) {
        Logger.debug("MessageDispatcher", "no handler for " + message);
        return false;
    }
}
