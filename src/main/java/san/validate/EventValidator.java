package san.validate;

import android.text.TextUtils;

import san.event.AdEvent;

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

    public boolean validate(AdEvent event) {
        String error;
        if (event.endTs > 0 && event.endTs < event.startTs) {
            error = "endTS < startTS";
        } else {
            if (!TextUtils.isEmpty(event.pid)) {
                return true;
            }
            error = "pid is Empty";
        }
        event.setInvalidReason(error);
        return false;
    }
}
