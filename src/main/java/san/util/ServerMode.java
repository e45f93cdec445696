/*
 * Holds process-wide flags for test servers and sales mode, persisted through PrefsHelper, and
 * optionally rewrites config keys through a pluggable ConfigSource. The test-server flag is read
 * from preferences once and then served from memory. The sales flag is read again on every call.
 */
package san.util;

import android.content.Context;
import android.util.Pair;

import san.config.SdkConfig;
import san.settings.PrefsHelper;

public final class ServerMode {
    private static volatile ConfigSource configSource;

    private static boolean useTestServers;
    private static Boolean salesMode = false;

    private static boolean loaded;

    public static Pair<String, String> getConfigPair(String key) {
        // When rewriting is disabled or no source is set, the key comes back unchanged, paired
        // with an empty string. Keys containing "https" are passed to the source as hosts.
        if (SdkConfig.isUrlRewriteEnabled() && configSource != null) {
            return configSource.read(key, key.contains("https"));
        }
        return new Pair<>(key, "");
    }

    public static void setTestServers(Context context, boolean testServers) {
        ServerMode.useTestServers = testServers;
        // Setting loaded stops a later isTestServers call from replacing this value with the
        // stored one.
        ServerMode.loaded = true;
        new PrefsHelper(context).putBoolean("ad_use_test_servers", useTestServers);
    }

    public static void setSalesMode(Context context, boolean salesMode) {
        // This only writes storage; isSalesMode picks the value up on its next call.
        new PrefsHelper(context).putBoolean("is_sales_mode", salesMode);
    }

    public static boolean isTestServers(Context context) {
        if (!loaded) {
            ContextHolder.setContext(context);
            PrefsHelper config = new PrefsHelper(context);

            if (config.contains("ad_use_test_servers")) {
                ServerMode.useTestServers = config.getBoolean("ad_use_test_servers", useTestServers);
            }
            ServerMode.loaded = true;
        }
        return useTestServers;
    }

    public static boolean isSalesMode(Context context) {
        PrefsHelper config = new PrefsHelper(context);

        if (config.contains("is_sales_mode")) {
            // a stored value overrides the default
            salesMode = config.getBoolean("is_sales_mode", false);
        }
        return salesMode;
    }

    public interface ConfigSource {
        /**
         * Maps a URL to a pair of strings.
         *
         * @param key
         * @param isHost whether the key contains "https"
         * @return
         */
        Pair<String, String> read(String key, boolean isHost);
    }
}
