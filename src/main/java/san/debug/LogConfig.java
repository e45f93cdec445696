package san.debug;

import san.log.Logger;

/**
 * Applies the debug log setting "ls": a log level (android.util.Log values), which replaces the
 * one chosen from "l".
 */
public class LogConfig {

    public static void apply(String config) {
        try {
            Logger.setLogLevel(Integer.parseInt(config.trim()));
        } catch (NumberFormatException e) {
            Logger.debug("LogConfig", "not a log level: " + config);
        }
    }
}
