package com.telnono.noxmobiunityplugin;

import android.util.Log;

import com.ralrilor.game.potatopaladins.BuildConfig;

public class PluginUtils {

    /** True in a debug build of the app. */
    public static boolean isDevDebug() {
        return BuildConfig.DEBUG;
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
