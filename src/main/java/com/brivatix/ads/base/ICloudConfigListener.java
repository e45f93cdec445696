package com.brivatix.ads.base;

import android.content.Context;

/**
 * Store of the cloud config; the app may inject one through SanAdSettings.
 */
public interface ICloudConfigListener {
    boolean getBooleanConfig(Context context, String key, boolean def);

    int getIntConfig(Context context, String key, int def);

    long getLongConfig(Context context, String key, long def);

    String getStringConfig(Context context, String key, String def);

    boolean hasConfig(Context context, String key);

    void setConfig(Context context, String key, String value);
}
