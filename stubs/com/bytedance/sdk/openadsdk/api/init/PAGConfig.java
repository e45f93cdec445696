// Stand-in for Pangle's SDK settings (an ad network, not rebuilt): it keeps the app id; the icon, package
// name and log switch are taken and not used.
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {

    private final String appId;

    private PAGConfig(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public static class Builder {

        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appIcon(int appIcon) {
            return this;
        }

        public Builder setPackageName(String packageName) {
            return this;
        }

        public Builder debugLog(boolean debugLog) {
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig(appId);
        }
    }
}
