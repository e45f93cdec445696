// Stand-in for the mediation SDK's test suite (an ad service, not rebuilt): a plain dialog on the
// activity it is given.
package com.talvirio.sdk.ads.suite;

import android.app.Activity;
import android.app.AlertDialog;

public class TelnonoTestSuite {

    public static void startTestSuite(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("Test suite").setPositiveButton("Close", null).show();
    }
}
