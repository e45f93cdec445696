/*
 * Forwards typed config reads and string writes to one shared, swappable listener. Each method
 * reads the field once into a local, so a listener swapped on another thread mid-call cannot pass
 * the null check and then be called as null.
 */
package san.util;

import android.content.Context;

import com.brivatix.ads.base.ICloudConfigListener;

/**
 * Reads and writes the cloud config through the listener set at init, the same one that
 * ConfigManager stores into. Until one is set, reads return the default and writes are dropped.
 */
public class ConfigStore {

    /**
     * Volatile so a listener set on one thread is seen by calls on others; passing null to the
     * setter brings back the default-only behaviour.
     */
    private static volatile ICloudConfigListener sListener;

    public static ICloudConfigListener getCloudConfigListener() {
        return sListener;
    }

    public static void setCloudConfigListener(ICloudConfigListener listener) {
        sListener = listener;
    }

    public static String getString(Context context, String key) {
        // Passes "" as the default, so this form returns "" when no listener is set.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String def) {
        ICloudConfigListener listener = sListener;
        return listener == null ? def : listener.getStringConfig(context, key, def);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        ICloudConfigListener listener = sListener;
        return listener == null ? def : listener.getBooleanConfig(context, key, def);
    }

    public static int getInt(Context context, String key, int def) {
        ICloudConfigListener listener = sListener;
        return listener == null ? def : listener.getIntConfig(context, key, def);
    }

    public static long getLong(Context context, String key, long def) {
        ICloudConfigListener listener = sListener;
        return listener == null ? def : listener.getLongConfig(context, key, def);
    }

    public static boolean hasConfig(Context context, String key) {
        ICloudConfigListener listener = sListener;
        // False whenever no listener is set, for any key.
        return listener != null && listener.hasConfig(context, key);
    }

    public static void putString(Context context, String key, String value) {
        ICloudConfigListener listener = sListener;
        if (listener != null) {
            listener.setConfig(context, key, value);
        }
    }
}
