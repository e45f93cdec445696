package com.brivatix.ads;

/**
 * Ad formats. The name is used in loader class keys, config and stats.
 */
public enum AdFormat {
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    REWARDED_AD("rewarded"),
    NATIVE("native"),
    REWARDED_INTERSTITIAL("rewarded_interstitial");

    private final String name;

    AdFormat(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
