// Stand-in for the mediation SDK's placement availability callback (an ad service, not rebuilt).
package com.talvirio.sdk.export.listener;

public interface OnVideoPlacementAvailableListener {

    void onVideoPlacementAvailableListener(String placementId, boolean available);
}
