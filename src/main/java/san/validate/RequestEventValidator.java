/*
 * Validates a layered request event and its layers after the base checks. A request with status 1
 * must name a line whose id and name match the status-2 layer with the highest sort. Each layer's
 * times are then checked against the request and against a reference start, stopping at the first
 * waiting layer. The first failure is stored on the request through setError.
 */
package san.validate;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

import san.event.EventBase;
import san.event.LayeredEvent;

public class RequestEventValidator extends EventValidator {

    private static RequestEventValidator instance;

    private RequestEventValidator() {
    }

    public static RequestEventValidator getInstance() {
        if (instance == null) {
            synchronized (RequestEventValidator.class) {
                if (instance == null) {
                    instance = new RequestEventValidator();
                }
            }
        }
        return instance;
    }

    /**
     * Picks the status-2 layer with the largest sort, or null if none has status 2. The strict
     * comparison keeps the first one found on ties, so sorts 3, 5, 5 yield the first 5.
     */
    public LayeredEvent.Layer findWinnerLayer(List<LayeredEvent.Layer> layers) {
        LayeredEvent.Layer winner = null;
        if (layers != null && !layers.isEmpty()) {
            for (LayeredEvent.Layer layer : layers) {
                if (layer != null && layer.status == 2) {
                    if (winner == null
                            || winner.sort < layer.sort) {
                        winner = layer;
                    }
                }
            }
        }
        return winner;
    }

    /**
     * Returns true for a null or empty list, since there is nothing to compare.
     */
    public boolean checkLayers(List<LayeredEvent.Layer> layers, LayeredEvent request) {
        if (layers == null || layers.isEmpty()) {
            return true;
        }
        long rheStartTs = request.startTs;
        long rheEndTs = request.endTs;
        long firstStartTs = 0;
        // Seeds the reference start from the first layer whose isStarted() is true; later layers
        // must not start before it.
        Iterator<LayeredEvent.Layer> it = layers.iterator();
        while (it.hasNext()) {
            LayeredEvent.Layer layer = it.next();
            if (layer.isStarted()) {
                firstStartTs = layer.startTs;
                break;
            }
        }

        Iterator<LayeredEvent.Layer> it2 = layers.iterator();
        while (it2.hasNext()) {
            LayeredEvent.Layer layer = it2.next();
            // The first layer with status -1 ends the check with success, and layers after it are
            // not examined.
            if (layer.status == -1) {
                return true;
            }
            long layerStartTs = layer.startTs;
            String error = null;
            if (layerStartTs <= 0) {
                error = "layer start with startTS==0 ";
            } else if (layerStartTs < rheStartTs) {
                error = "layer start earlier than RHEvent's ";
            } else if (rheEndTs > 0 && layer.endTs > rheEndTs) {
                error = "layer end later than RHEvent's ";
            } else if (layer.status != 1 && layer.endTs < layerStartTs) {
                error = "layer endTs is earlier than startTs ";
            } else if (firstStartTs == 0) {
                firstStartTs = layerStartTs;
            } else if (firstStartTs > layerStartTs) {
                error = "layer start earlier than pre one ";
            }
            if (error != null) {
                request.setError(error + layer);
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean validate(EventBase event) {
        // Inputs that are not a LayeredEvent return false without an error being set.
        if (event instanceof LayeredEvent && super.validate(event)) {
            String error;
            LayeredEvent request = (LayeredEvent) event;
            List<LayeredEvent.Layer> layers = request.layers;
            // Only status 1 requires winner info: lineId must match the winner's lineId, and
            // lineName must match its platform.
            if (request.status == 1) {
                if (TextUtils.isEmpty(request.lineId)
                        || TextUtils.isEmpty(request.lineName)) {
                    error = "sts == 1 but has no winner info";
                } else {
                    LayeredEvent.Layer winner = findWinnerLayer(layers);
                    if (winner == null) {
                        error = "sts == 1 but cannot find out the winner layer";
                    } else if (!TextUtils.equals(request.lineId, winner.lineId)
                            || !TextUtils.equals(request.lineName, winner.platform)) {
                        error = "the winner layer not equals";
                    } else {
                        error = null;
                    }
                }
                if (error != null) {
                    request.setError(error);
                    return false;
                }
            }
            return checkLayers(layers, request);
        }
        return false;
    }
}
