/*
 * Groups three enums for a placement's loading: when loading starts, whether items run in strict
 * or soft serial order, and whether items are sorted by eCPM or by level. Each timing carries an
 * int value and a name.
 */
package com.brivatix.ads.core;

/**
 * Load settings of a placement: when it starts, how its items are run and how they are sorted.
 */
public class AdLoadStrategy {

    /**
     * SANAd.load always asks for START_LOAD; DEFAULT has int value 0 and START_LOAD_IN_TIME has 2.
     */
    public enum AdLoadTiming {
        DEFAULT(0, "default"),
        START_LOAD(1, "start_load"),
        START_LOAD_IN_TIME(2, "start_load_in_time");

        private final int intValue;
        private final String name;

        AdLoadTiming(int intValue, String name) {
            this.intValue = intValue;
            this.name = name;
        }

        public int getIntValue() {
            return intValue;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The names, serial_strict and serial_soft, are the strings the getter returns.
     */
    public enum AdLoadMode {
        SERIAL_STRICT("serial_strict"),
        SERIAL_SOFT("serial_soft");

        private final String name;

        AdLoadMode(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum AdItemSortMode {
        ECPM,
        LEVEL
    }
}
