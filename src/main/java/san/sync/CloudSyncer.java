package san.sync;

import android.content.Context;

/**
 * Started after a new cloud config is saved. Nothing in this SDK syncs further from it, so start
 * does nothing.
 */
public class CloudSyncer {

    private static final CloudSyncer INSTANCE = new CloudSyncer();

    public static CloudSyncer getInstance(Context context) {
        return INSTANCE;
    }

    public void start(Context context) {
    }
}
