/*
 * Base validation for logged ad events, shared as a lazily created singleton and extended by the
 * layer and request validators.
 */
package san.validate;

import android.text.TextUtils;

import san.event.EventBase;

public class EventValidator {

    private static EventValidator instance;

    EventValidator() {
    }

    public static EventValidator getInstance() {
        if (instance == null) {
            synchronized (EventValidator.class) {
                if (instance == null) {
                    instance = new EventValidator();
                }
            }
        }
        return instance;
    }

    public boolean validate(EventBase event) {
        String error;
        // An endTs of 0 or less skips the order check. For example, start 100 with end 50 fails
        // here; otherwise a missing pageId fails.
        if (event.endTs > 0 && event.endTs < event.startTs) {
            error = "endTS < startTS";
        } else {
            if (!TextUtils.isEmpty(event.pageId)) {
                return true;
            }
            error = "pid is Empty";
        }
        event.setError(error);
        return false;
    }
}
