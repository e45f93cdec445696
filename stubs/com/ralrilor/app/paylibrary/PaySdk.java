// Stand-in for the pay SDK's entry point (a billing service, not rebuilt): plain and unconfigured.
package com.ralrilor.app.paylibrary;

public class PaySdk {

    public static String getClientId() {
        return null;
    }

    public static String getAppId() {
        return null;
    }

    public static boolean isSandbox() {
        return false;
    }
}
