// Stand-in for Pangle's SDK entry (an ad network, not rebuilt): init succeeds for an app id and keeps
// the app's context, which loads need.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;

public class PAGSdk {

    private static Context context;

    public interface PAGInitCallback {

        void success();

        void fail(int code, String message);
    }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        if (config.getAppId() == null || config.getAppId().isEmpty()) {
            callback.fail(400, "app id is empty");
            return;
        }
        PAGSdk.context = context.getApplicationContext();
        callback.success();
    }

    // The app's context once init succeeded, else null.
    public static Context getContext() {
        return context;
    }

    public static String getSDKVersion() {
        return "stand-in";
    }
}
