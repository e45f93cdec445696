// Stand-in for the mediation SDK's native load callback (an ad service, not rebuilt): the ad is null
// unless the event's code is 0.
package com.talvirio.sdk.export.listener;

import com.talvirio.sdk.export.entity.AiadNative;
import com.talvirio.sdk.export.entity.NoxEvent;

public interface OnNativeRequestListener {

    void onRequestFinish(NoxEvent event, AiadNative ad);
}
