// Stand-in for Pangle's app-open request (an ad network, not rebuilt).
package com.bytedance.sdk.openadsdk.api.open;

public class PAGAppOpenRequest {

    // This stand-in answers a load at once, so no timeout is ever reached.
    public void setTimeout(int timeout) {
    }
}
