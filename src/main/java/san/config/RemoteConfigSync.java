package san.config;

import android.content.Context;

/**
 * Asked by the worker to fetch the remote config besides the ad config. This SDK has no config
 * source other than the ad config, so there is nothing to fetch.
 */
public class RemoteConfigSync {

    public static void tryToGetConfig(Context context, String source) {
    }
}
