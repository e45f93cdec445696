// Stand-in for the mediation SDK's BannerAd entity (an ad service, not rebuilt): which placement an ad
// belongs to, and the id the adapter keeps it under.
package com.talvirio.sdk.ads.entity;

public class BannerAd {

    private final String placementId;
    private final String adId;

    public BannerAd(String placementId, String adId) {
        this.placementId = placementId;
        this.adId = adId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdId() {
        return adId;
    }
}
