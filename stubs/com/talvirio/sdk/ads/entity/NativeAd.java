// Stand-in for the mediation SDK's NativeAd entity (an ad service, not rebuilt): which placement an ad
// belongs to, the id the adapter keeps it under, and its template (-1 is the custom view).
package com.talvirio.sdk.ads.entity;

public class NativeAd {

    private final String placementId;
    private final String adId;
    private final int templateType;

    public NativeAd(String placementId, String adId, int templateType) {
        this.placementId = placementId;
        this.adId = adId;
        this.templateType = templateType;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdId() {
        return adId;
    }

    public int getTemplateType() {
        return templateType;
    }
}
