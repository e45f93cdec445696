package san.validate;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

import san.event.AdEvent;
import san.event.RequestHandleEvent;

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

    public RequestHandleEvent.Layer findWinnerLayer(List<RequestHandleEvent.Layer> layers) {
        RequestHandleEvent.Layer winner = null;
        if (layers != null && !layers.isEmpty()) {
            for (RequestHandleEvent.Layer layer : layers) {
                if (layer != null && layer.status == 2) {
                    if (winner == null
                            || winner.sequence < layer.sequence) {
                        winner = layer;
                    }
                }
            }
        }
        return winner;
    }

    public boolean checkLayers(List<RequestHandleEvent.Layer> layers, RequestHandleEvent request) {
        if (layers == null || layers.isEmpty()) {
            return true;
        }
        long rheStartTs = request.startTs;
        long rheEndTs = request.endTs;
        long firstStartTs = 0;
        Iterator<RequestHandleEvent.Layer> it = layers.iterator();
        while (it.hasNext()) {
            RequestHandleEvent.Layer layer = it.next();
            if (layer.isStarted()) {
                firstStartTs = layer.startTs;
                break;
            }
        }

        Iterator<RequestHandleEvent.Layer> it2 = layers.iterator();
        while (it2.hasNext()) {
            RequestHandleEvent.Layer layer = it2.next();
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
                request.setInvalidReason(error + layer);
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean validate(AdEvent event) {
        if (event instanceof RequestHandleEvent && super.validate(event)) {
            String str;
            RequestHandleEvent request = (RequestHandleEvent) event;
            List<RequestHandleEvent.Layer> layers = request.layers;
            if (request.sts == 1) {
                if (TextUtils.isEmpty(request.winnerSpotId)
                        || TextUtils.isEmpty(request.winnerSpotType)) {
                    str = "sts == 1 but has no winner info";
                } else {
                    RequestHandleEvent.Layer winner = findWinnerLayer(layers);
                    if (winner == null) {
                        str = "sts == 1 but cannot find out the winner layer";
                    } else if (!TextUtils.equals(request.winnerSpotId, winner.spotId)
                            || !TextUtils.equals(request.winnerSpotType, winner.spotType)) {
                        str = "the winner layer not equals";
                    } else {
                        str = null;
                    }
                }
                if (str != null) {
                    request.setInvalidReason(str);
                    return false;
                }
            }
            return checkLayers(layers, request);
        }
        return false;
    }
}
