// Stand-in for the Facebook ad network's settings (an ad service, not rebuilt): keeps the flag.
package com.facebook.ads;

public class AdSettings {

    private static boolean debugBuild;

    public static void setDebugBuild(boolean debugBuild) {
        AdSettings.debugBuild = debugBuild;
    }
}
