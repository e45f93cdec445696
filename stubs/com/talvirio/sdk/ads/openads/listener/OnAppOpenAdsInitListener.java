// Stand-in for the mediation SDK's app-open init callback (an ad service, not rebuilt).
package com.talvirio.sdk.ads.openads.listener;

public interface OnAppOpenAdsInitListener {
}
