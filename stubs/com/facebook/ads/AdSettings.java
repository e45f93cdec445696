// Stand-in for the Facebook ad network's settings (an ad service, not rebuilt): takes the flag.
package com.facebook.ads;

public class AdSettings {

    public static void setDebugBuild(boolean debugBuild) {
    }
}
