/*
 * Writes debug and error lines under one fixed tag, prefixing each message with the calling
 * thread's name, e.g. "main ||| activity resumed".
 */
package enhance.launchutil;

import android.util.Log;

public class Logger {

    public static void logDebug(String msg) {
        String threadName = Thread.currentThread().getName();
        String tag = "LAUNCH_SDK";
        Log.d(tag, threadName + " ||| " + msg);
    }

    public static void logError(String msg) {
        String threadName = Thread.currentThread().getName();
        String tag = "LAUNCH_SDK";
        Log.e(tag, threadName + " ||| " + msg);
    }
}
