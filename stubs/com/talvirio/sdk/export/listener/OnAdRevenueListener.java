// Stand-in for the mediation SDK's ad revenue callback (an ad service, not rebuilt).
package com.talvirio.sdk.export.listener;

public interface OnAdRevenueListener {

    void onAdRevenue(String placementId, double revenue);
}
