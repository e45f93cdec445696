// Stand-in for the mediation SDK's config checks (an ad service, not rebuilt): whether an ad network's
// SDK is in the app.
package com.talvirio.sdk.ads.configration;

public class ConfigCheckHelper {

    public static boolean checkIfPackageMainClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
