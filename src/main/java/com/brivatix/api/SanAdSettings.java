/*
 * Holds the SDK's pluggable components, which are set through a fluent builder. The built settings
 * keep a reference to the builder and read its fields on every getter call.
 */
package com.brivatix.api;

import com.brivatix.ads.base.IBeylaIdHelper;
import com.brivatix.ads.base.ICloudConfigListener;
import com.brivatix.ads.base.IStats;

public class SanAdSettings {
    /**
     * Shared with the Builder, not copied, so setting a component on the builder after build()
     * changes what this object returns.
     */
    private Builder builder;

    private SanAdSettings(Builder builder) {
        this.builder = builder;
    }

    public IBeylaIdHelper getBeylaIdHelper() {
        return this.builder.beylaIdHelper;
    }

    public ICloudConfigListener getCloudConfigImpl() {
        return this.builder.cloudConfig;
    }

    public IStats getStatsInjection() {
        return this.builder.statsInjection;
    }

    public static class Builder {
        private IBeylaIdHelper beylaIdHelper;
        private ICloudConfigListener cloudConfig;
        private IStats statsInjection;

        public Builder() {
        }

        public SanAdSettings build() {
            // No checks are made here, so any component that was never set stays null.
            return new SanAdSettings(this);
        }

        public Builder setBeylaIdHelper(IBeylaIdHelper beylaIdHelper) {
            this.beylaIdHelper = beylaIdHelper;
            return this;
        }

        public Builder setCloudConfigImpl(ICloudConfigListener cloudConfig) {
            this.cloudConfig = cloudConfig;
            return this;
        }

        public Builder setStatsInjection(IStats statsInjection) {
            this.statsInjection = statsInjection;
            return this;
        }


    }


}
