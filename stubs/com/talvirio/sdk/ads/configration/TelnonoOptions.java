// Stand-in for the mediation SDK's options (an ad service, not rebuilt): keeps what it is built with.
package com.talvirio.sdk.ads.configration;

public class TelnonoOptions {

    private boolean debug;
    private boolean testMode;
    private boolean muted;
    private String adjustImpressionRevenueEvent;
    private String adjustClickEvent;

    @Override
    public String toString() {
        return "debug=" + debug + ", testMode=" + testMode + ", muted=" + muted
                + ", adjustImpressionRevenueEvent=" + adjustImpressionRevenueEvent
                + ", adjustClickEvent=" + adjustClickEvent;
    }

    public static class Builder {

        private final TelnonoOptions options = new TelnonoOptions();

        public Builder setDebug(boolean debug) {
            options.debug = debug;
            return this;
        }

        public Builder setTestMode(boolean testMode) {
            options.testMode = testMode;
            return this;
        }

        public Builder setMuted(boolean muted) {
            options.muted = muted;
            return this;
        }

        public Builder setAdjustImpressionRevenueEvent(String event) {
            options.adjustImpressionRevenueEvent = event;
            return this;
        }

        public Builder setAdjustClickEvent(String event) {
            options.adjustClickEvent = event;
            return this;
        }

        public TelnonoOptions build() {
            return options;
        }
    }
}
