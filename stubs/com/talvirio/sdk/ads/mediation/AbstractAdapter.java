// Stand-in for the mediation SDK's adapter base class (an ad service, not rebuilt): the network's name,
// the host's activity and options, the availability listener and the log that an adapter writes to.
package com.talvirio.sdk.ads.mediation;

import android.content.Context;
import android.util.Log;

import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;

public abstract class AbstractAdapter {

    protected OnVideoPlacementAvailableListener availableListener;

    private final String network;

    private Context context;

    public AbstractAdapter(String network) {
        this.network = network;
    }

    protected abstract void init(Context context, AdUnitEntity adUnitEntity, OnVideoPlacementAvailableListener listener);

    protected abstract void initForResult(Context context, AdUnitEntity adUnitEntity, OnAdapterInitListener listener);

    public abstract String getMediationSDKVersion();

    public abstract String getAdapterVersion();

    // The host hands in the activity that full-screen ads show on.
    void setContext(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    // This host turns on neither the network's logs nor its test mode.
    protected boolean logable() {
        return false;
    }

    protected boolean isDebug() {
        return false;
    }

    protected void errorLog(String message) {
        Log.e(network, message);
    }

    protected void errorLog(String placementId, String message) {
        Log.e(network, placementId + " " + message);
    }

    // Whether fewer than the given seconds have passed since the time (in milliseconds).
    protected boolean isInPeriodTime(long time, int seconds) {
        return System.currentTimeMillis() - time < seconds * 1000L;
    }
}
