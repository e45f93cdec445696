/*
 * Runtime checks that never throw: a failed condition only logs an error through Logger with a new
 * Exception that carries the call stack, and the caller then carries on past the check.
 */
package san.ab;

import san.log.Logger;

public final class Assert {
    public static void hasText(String value) {
        isTrue(value != null && value.trim().length() != 0, "value = " + value);
    }

    public static void notNull(Object object) {
        isTrue(object != null, null);
    }

    public static void fail(String message) {
        // notNull and the one-argument isTrue pass null here, so a default text is put in its
        // place for the log entry and the exception.
        if (message == null) {
            message = "invoke trace";
        }

        Logger.error("ASSERTION-FAILED", message, new Exception(message));
    }

    public static void isTrue(boolean condition) {
        isTrue(condition, null);
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition) {
            fail(message);
        }

    }
}
