// Stand-in for the mediation SDK's ad cache wait callback (an ad service, not rebuilt).
package com.talvirio.sdk.export.listener;

public interface OnWaitListener {

    void onSuccess(String placementId);
}
