/*
 * Immutable video playback settings built with the nested Builder, whose start-muted flag and
 * sound gravity are copied into final fields at build time.
 */
package com.brivatix.ads;

import android.view.Gravity;

public final class VideoOptions {
    private final boolean startMuted;
    private final int soundGravity;

    public VideoOptions(Builder builder) {
        this.startMuted = builder.startMuted;
        this.soundGravity = builder.soundGravity;
    }

    public int getSoundGravity() {
        return this.soundGravity;
    }

    public boolean getStartMuted() {
        return this.startMuted;
    }

    public static final class Builder {
        private boolean startMuted;
        /**
         * Defaults when unset: sound at Gravity.START and startMuted false.
         */
        private int soundGravity = Gravity.START;

        public VideoOptions build() {
            return new VideoOptions(this);
        }

        /**
         * Accepts any int; nothing checks that it is a valid Gravity value.
         */
        public Builder setSoundGravity(int soundGravity) {
            this.soundGravity = soundGravity;
            return this;
        }

        public Builder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }
    }
}
