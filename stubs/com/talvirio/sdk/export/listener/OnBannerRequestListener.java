// Stand-in for the mediation SDK's banner load callback (an ad service, not rebuilt).
package com.talvirio.sdk.export.listener;

import com.talvirio.sdk.export.entity.NoxEvent;

public interface OnBannerRequestListener {

    void onRequestFinish(NoxEvent event);
}
