package com.brivatix.ads.base;

import android.content.Context;

import java.util.HashMap;

/**
 * Stats sink the app may inject through SanAdSettings; it receives the SDK's events.
 */
public interface IStats {
    void onEvent(Context context, String eventId, HashMap<String, String> params);
}
