package san.validate;

import android.text.TextUtils;

import san.event.AdEvent;
import san.event.RequestHandleEvent;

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
    public boolean validate(AdEvent event) {
        if (event instanceof RequestHandleEvent.Layer && super.validate(event)) {
            RequestHandleEvent.Layer layer = (RequestHandleEvent.Layer) event;
            String error = null;
            if (TextUtils.isEmpty(layer.spotId) || TextUtils.isEmpty(layer.spotType)) {
                error = "has no spot info";
            } else {
                int i = layer.status;
                if (i == -1) {
                    if (layer.startTs > 0) {
                        error = "is wating, but has startTs " + layer.startTs;
                    }
                } else if (i == 1) {
                    if (layer.startTs > 0 && layer.endTs <= 0) {
                        return true;
                    }
                    error = "is running, startTs=" + layer.startTs
                            + ", endTS=" + layer.endTs;
                } else if (layer.startTs <= 0
                        || layer.endTs <= 0
                        || layer.endTs < layer.startTs) {
                    error = "is ending, startTs=" + layer.startTs
                            + ", endTS=" + layer.endTs;
                } else if (i == 2 && layer.endTs == layer.startTs) {
                    if (!layer.cachedAd) {
                        error = "is suc with 0s, but not cachedAd";
                    }
                } else if (layer.cachedAd && i != 2) {
                    error = "is cachedAd, but not succeed";
                }
            }
            if (error != null) {
                event.setInvalidReason(error);
                return false;
            }
            return true;
        }
        return false;
    }
}
