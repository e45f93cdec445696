package com.ralrilor.app.paylibrary.utils;

import android.util.Log;

/**
 * The pay library's logger.
 */
public class SDKLog {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
