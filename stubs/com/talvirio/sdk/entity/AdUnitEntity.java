// Stand-in for the mediation SDK's ad unit settings (an ad service, not rebuilt): the ad network's
// app id that an adapter inits its network with.
package com.talvirio.sdk.entity;

public class AdUnitEntity {

    private String networkAppId;

    public String getNetworkAppId() {
        return networkAppId;
    }

    public void setNetworkAppId(String networkAppId) {
        this.networkAppId = networkAppId;
    }
}
