/*
 * Checks one layer of a layered event, applying the base time and pageId rules first. It then
 * checks spot info and whether the layer's status, start, end and cached flag agree. Failures are
 * recorded on the layer through setError.
 */
package san.validate;

import android.text.TextUtils;

import san.event.EventBase;
import san.event.LayeredEvent;

public class LayerValidator extends EventValidator {

    private static LayerValidator instance;

    private LayerValidator() {
    }

    public static LayerValidator getInstance() {
        if (instance == null) {
            synchronized (LayerValidator.class) {
                if (instance == null) {
                    instance = new LayerValidator();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean validate(EventBase event) {
        // Anything that is not a LayeredEvent.Layer returns false without an error being set on
        // it.
        if (event instanceof LayeredEvent.Layer && super.validate(event)) {
            LayeredEvent.Layer layer = (LayeredEvent.Layer) event;
            String error = null;
            if (TextUtils.isEmpty(layer.lineId) || TextUtils.isEmpty(layer.platform)) {
                error = "has no spot info";
            } else {
                int status = layer.status;
                // Status -1 passes only with no start time, and status 1 passes only when started
                // but not ended.
                if (status == -1) {
                    if (layer.startTs > 0) {
                        error = "is wating, but has startTs " + layer.startTs;
                    }
                } else if (status == 1) {
                    if (layer.startTs > 0 && layer.endTs <= 0) {
                        return true;
                    }
                    error = "is running, startTs=" + layer.startTs
                            + ", endTS=" + layer.endTs;
                } else if (layer.startTs <= 0
                        || layer.endTs <= 0
                        || layer.endTs < layer.startTs) {
                    // Any other status needs both timestamps set and an end no earlier than the
                    // start. For example, start 100 with end 90 gives this error.
                    error = "is ending, startTs=" + layer.startTs
                            + ", endTS=" + layer.endTs;
                } else if (status == 2 && layer.endTs == layer.startTs) {
                    // Reached only with valid times: status 2 with the end equal to the start
                    // passes only for a cached ad.
                    if (!layer.cached) {
                        error = "is suc with 0s, but not cachedAd";
                    }
                } else if (layer.cached && status != 2) {
                    error = "is cachedAd, but not succeed";
                }
            }
            if (error != null) {
                event.setError(error);
                return false;
            }
            return true;
        }
        return false;
    }
}
