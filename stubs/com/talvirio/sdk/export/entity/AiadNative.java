// Stand-in for the mediation SDK's loaded native ad (an ad service, not rebuilt).
package com.talvirio.sdk.export.entity;

public class AiadNative {

    private final String placementId;

    public AiadNative(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
