package san.log;

import android.util.Log;

import java.util.Locale;

/**
 * Wrapper for Android log class whose verbosity can be controlled
 */
public class Logger {

    /**
     * Log level; the default is above Log.ASSERT, so only info(String) logs
     */
    private static int logLevel = 10;

    /**
     * Information message, always logged
     *
     * @param info the info message
     */
    public static void info(String info) {
        Log.i("SAN.Info", info);
    }

    /**
     * Error log, without exception information
     *
     * @param tag message tag
     * @param message body message
     */
    public static void error(String tag, String message) {
        // Each method returns early when logLevel is above its own level. Android uses VERBOSE=2
        // up to ASSERT=7, so setLogLevel(Log.WARN) keeps warn and error and drops debug, info and
        // verbose.
        if (logLevel > Log.ERROR) return;
        // Locale.US keeps the thread id in ASCII digits whatever the device locale is, as in "[12]
        // message".
        message = String.format(Locale.US, "[%d] %s", Thread.currentThread().getId(), message);
        Log.e("SAN." + tag, message);

    }

    /**
     * Error log, with exception information
     *
     * @param tag message tag
     * @param message error message
     * @param e exception
     */
    public static void error(String tag, String message, Throwable e) {
        if (logLevel > Log.ERROR) return;
        message = String.format(Locale.US, "[%d] %s - %s", Thread.currentThread().getId(), message, Log.getStackTraceString(e));
        Log.e("SAN." + tag, message);
    }

    /**
     * Logs at assert level, with exception information
     *
     * @param tag message tag
     * @param wtfLog message
     * @param e exception
     */
    public static void wtf(String tag, String wtfLog, Throwable e) {
        // With the default level of 10 this always returns; only a level of 7 or lower lets wtf
        // through.
        if (logLevel > Log.ASSERT) return;
        // The stack trace is appended with no separator, unlike the " - " used by error and warn.
        wtfLog += Log.getStackTraceString(e);
        Log.wtf("SAN." + tag, wtfLog);
    }

    /**
     * Sets the log level for the library
     *
     * @param logLevel log level for the library
     */
    public static void setLogLevel(int logLevel) {
        // There is no range check. Any value at or below Log.VERBOSE enables every method.
        Logger.logLevel = logLevel;
    }

    /**
     * Warning info, without exception information
     *
     * @param tag message tag
     * @param message warning message
     */
    public static void warn(String tag, String message) {
        if (logLevel > Log.WARN) return;
        message = String.format(Locale.US, "[%d] %s", Thread.currentThread().getId(), message);
        Log.w("SAN." + tag, message);
    }

    /**
     * Warning info, with exception information
     *
     * @param tag message tag
     * @param message warning message
     * @param e exception
     */
    public static void warn(String tag, String message, Throwable e) {
        if (logLevel > Log.WARN) return;
        message = String.format(Locale.US, "[%d] %s - %s", Thread.currentThread().getId(), message, Log.getStackTraceString(e));
        Log.w("SAN." + tag, message);
    }

    /**
     * Verbose info
     *
     * @param tag message tag
     * @param verbose verbose message
     */
    public static void verbose(String tag, String verbose) {
        if (logLevel > Log.VERBOSE) return;
        verbose = String.format(Locale.US, "[%d] %s", Thread.currentThread().getId(), verbose);
        Log.v("SAN." + tag, verbose);
    }


    /**
     * information to be used for debugging
     *
     * @param tag message tag
     * @param message debug message
     */
    public static void debug(String tag, String message) {
        if (logLevel > Log.DEBUG) return;
        message = String.format(Locale.US, "[%d] %s", Thread.currentThread().getId(), message);
        Log.d("SAN." + tag, message);
    }

    /**
     * Detailed information to be used for debugging, with exception information
     *
     * @param tag message tag
     * @param message debug message
     * @param e exception
     */
    public static void debug(String tag, String message, Throwable e) {
        if (logLevel > Log.DEBUG) return;
        message = String.format(Locale.US, "[%d] %s - %s", Thread.currentThread().getId(), message, Log.getStackTraceString(e));
        Log.d("SAN." + tag, message);
    }

    /**
     * Formatted debug message
     *
     * @param tag message tag
     * @param message debug message
     * @param args format arguments
     */
    public static void debug(String tag, String message, Object... args) {
        if (logLevel > Log.DEBUG) return;
        // The message is itself the format pattern and gets no thread-id prefix. A Throwable as
        // the only extra argument selects the overload above instead.
        Log.d("SAN." + tag, String.format(Locale.US, message, args));

    }

    /**
     * informational messages
     *
     * @param tag message tag
     * @param message information message
     */
    public static void info(String tag, String message) {
        if (logLevel > Log.INFO) return;
        message = String.format(Locale.US, "[%d] %s", Thread.currentThread().getId(), message);
        Log.i("SAN." + tag, message);
    }

    /**
     * Warning info
     *
     * @param tag message tag
     * @param e exception
     */
    public static void warn(String tag, Throwable e) {
        if (logLevel > Log.WARN) return;
        // Only the stack trace is logged, with no thread-id prefix.
        String msg = Log.getStackTraceString(e);
        Log.w("SAN." + tag, msg);
    }

    /**
     * Error log
     *
     * @param tag message tag
     * @param e error info
     */
    public static void error(String tag, Throwable e) {
        if (logLevel > Log.ERROR) return;
        String msg = Log.getStackTraceString(e);
        Log.e("SAN." + tag, msg);
    }

    /**
     * Check if debug is enabled (to avoid unnecessary processing)
     *
     * @return true if debug info is being shown
     */
    public static boolean isDebugEnabled() {
        // Uses the same test as the debug methods, so it is false at the default level.
        return logLevel <= Log.DEBUG;
    }

    /*
     * Short forms used across the SDK; each logs as the long form it names.
     */
    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void i(String tag, String message) {
        info(tag, message);
    }

    public static void w(String tag, String message) {
        warn(tag, message);
    }

    public static void v(String tag, String message) {
        verbose(tag, message);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void e(String tag, String message, Throwable e) {
        error(tag, message, e);
    }

    public static void e(String tag, Throwable e) {
        error(tag, e);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void logDebug(String tag, String message) {
        debug(tag, message);
    }

    public static void logInfo(String tag, String message) {
        info(tag, message);
    }

    public static void logError(String tag, String message) {
        error(tag, message);
    }

    public static void logError(String tag, String message, Throwable e) {
        error(tag, message, e);
    }
}
