/*
 * Holds fixed SDK identity values and base URLs for the pay and material hosts, each with a gray
 * counterpart; FirebaseLog adds SDK_VERSION to every tracked event.
 */
package com.ralrilor.app.paylibrary.system;

public class SystemAttribution {

    // sdk version
    public static final String SDK_VERSION = "1.3.1";
    // sdk tag
    public static final String SDK_TAG = "ExamplePaySdk";

    /**
     * Host constants end without a trailing slash.
     */
    public static final String DEFAULT_HOST = "https://pay.example";

    public static final String DEFAULT_HOST_GRAY = "https://pay-sandbox.example";

    public static final String DEFAULT_MIS_HOST = "https://material.example";

    public static final String DEFAULT_MIS_HOST_GRAY = "https://material-gray.example";
}
