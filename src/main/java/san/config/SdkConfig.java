/*
 * Reads ad settings from JSON strings kept in ConfigStore under the keys "mads_config" and
 * "full_ad_config", fetched with the application context from ContextHolder. Each getter fetches
 * the string again and parses it again on every call, then returns one field. In most getters, a
 * fixed default is returned when the string is empty, cannot be parsed or lacks the field. Every
 * getter rewrites the shared counterA and counterB, and several branch on their parity. So whether
 * a call returns the parsed value, returns the default or throws depends on which getters ran
 * before it. decodeString builds one JSON key and log prefix under a shared lock.
 */
package san.config;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import san.util.ContextHolder;
import san.util.ConfigStore;
import san.util.DecodeState;
import san.log.Logger;

/**
 * Reads ad settings from the "mads_config" and "full_ad_config" JSON stores.
 * The counter arithmetic and the deliberate null dereferences and divisions by zero
 * only pad the control flow; the exceptions they raise are part of the behaviour.
 */
public class SdkConfig {
    /**
     * Shared by all getters and never synchronized; every write is taken modulo 128, so after any
     * write it lies in 0..127.
     */
    private static int counterA;
    private static int counterB = 1;
    /**
     * Together with useBytes, chooses which input decodeString reads; because useBytes is checked
     * first and starts true, the byte path is the one taken.
     */
    private static boolean useChars = true;
    private static boolean useBytes = true;
    /**
     * Subtracted from each table entry in decodeString after the lookup.
     */
    private static int decodeOffset = 56;
    /**
     * Lookup table indexed by decodeString; each output char is an entry here minus decodeOffset.
     */
    private static char[] alphabet = new char[0];

    public static int getTrackConnectTimeout() {
        try {
            String config = ConfigStore.getString(ContextHolder.getContext(), "mads_config");
            if (TextUtils.isEmpty(config)) {
                return 30000;
            }
            JSONObject json = new JSONObject(config);
            if (json.has("track_connect_timeout")) {
                // An even counterA returns the configured value; an odd one ends in the catch and
                // yields 30000 even though the key exists.
                counterA = (counterB + 89) % 128;
                if (counterA % 2 == 0) {
                    return json.optInt("track_connect_timeout", 30000);
                }
                int timeout = json.optInt("track_connect_timeout", 30000);
                // Always throws; the exception is caught below and the default is returned
                int length = ((Object[]) null).length;
                return timeout;
            }
        } catch (Exception e) {
            // falls back to the default
        }
        // Also reached when the key is absent, so a missing key and the odd-counter path both
        // return 30000.
        counterB = (counterA + 59) % 128;
        return 30000;
    }

    public static int getTrackReadTimeout() {
        counterB = (counterA + 55) % 128;
        // The default depends on parity: with counterA at 0, counterB becomes 55, which is odd, so
        // the default is 30000; an even counterB gives 23841.
        int timeout = counterB % 2 == 0 ? 23841 : 30000;
        String config;
        try {
            config = ConfigStore.getString(ContextHolder.getContext(), "mads_config");
        } catch (Exception e) {
            return timeout;
        }
        if (TextUtils.isEmpty(config)) {
            counterA = (counterB + 9) % 128;
            counterB = (counterA + 9) % 128;
            return timeout;
        }
        JSONObject json;
        try {
            json = new JSONObject(config);
            if (!json.has("track_read_timeout")) {
                return timeout;
            }
        } catch (Exception e) {
            return timeout;
        }
        counterB = (counterA + 97) % 128;
        return json.optInt("track_read_timeout", timeout);
    }

    public static int getPingRetryCount() {
        counterA = (counterB + 121) % 128;
        // Outside any try, so an exception from ConfigStore or ContextHolder reaches the caller;
        // only JSON parsing falls back to 2.
        String config = ConfigStore.getString(ContextHolder.getContext(), "mads_config");
        if (TextUtils.isEmpty(config)) {
            counterA = (counterB + 105) % 128;
            return 2;
        }
        int retryCount;
        try {
            retryCount = new JSONObject(config).optInt("ping_retry_count", 2);
        } catch (Exception e) {
            return 2;
        }
        counterB = (counterA + 93) % 128;
        return retryCount;
    }

    public static boolean isRetryOnConnectionFailure() {
        counterB = (counterA + 81) % 128;
        String config = ConfigStore.getString(ContextHolder.getContext(), "mads_config");
        if (TextUtils.isEmpty(config)) {
            counterA = (counterB + 81) % 128;
            // With counterB at 0, counterA becomes 81, which is odd, so an empty config raises a
            // NullPointerException to the caller instead of returning true.
            if (counterA % 2 != 0) {
                ((SdkConfig) null).hashCode();
            }
            return true;
        }
        try {
            return new JSONObject(config).optBoolean("ping_retryOnConnectionFailure", true);
        } catch (Exception e) {
            return true;
        }
    }

    public static int getConfigTimeout() {
        counterA = (counterB + 73) % 128;
        // Same parity scheme as getTrackReadTimeout: even gives 30000, odd gives 17487.
        int timeout = counterA % 2 == 0 ? 30000 : 17487;
        String config = ConfigStore.getString(ContextHolder.getContext(), "mads_config");
        if (TextUtils.isEmpty(config)) {
            counterB = (counterA + 37) % 128;
            return timeout;
        }
        try {
            return new JSONObject(config)
                    .optInt(decodeString(null, Color.argb(0, 0, 0, 0) + 127, null, "").intern(), timeout);
        } catch (Exception e) {
            // The decoded text is used again as the log prefix, followed by the exception message.
            Logger.log("MadsConfig",
                    decodeString(null, Color.argb(0, 0, 0, 0) + 127, null, "").intern() + e.getMessage());
            return timeout;
        }
    }

    public static boolean isPingHandleMarket() {
        counterA = (counterB + 39) % 128;
        String config = ConfigStore.getString(ContextHolder.getContext(), "mads_config");
        if (!TextUtils.isEmpty(config)) {
            try {
                return new JSONObject(config).optBoolean("ping_handle_market", false);
            } catch (Exception e) {
                return false;
            }
        }
        counterB = (counterA + 83) % 128;
        // Only the empty-config path reaches this check; when counterB is even the
        // NullPointerException escapes rather than false being returned.
        if (counterB % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return false;
    }

    public static boolean isAppDnsSwitch() {
        // Not inside a try, unlike the JSON parsing below, so a failure here propagates.
        String config = ConfigStore.getString(ContextHolder.getContext(), "mads_config");
        if (TextUtils.isEmpty(config)) {
            counterA = (counterB + 1) % 128;
            // An odd counterA makes the integer division by zero throw ArithmeticException to the
            // caller.
            if (counterA % 2 != 0) {
                int zero = 34 / 0;
            }
            return false;
        }
        boolean dnsSwitch;
        try {
            dnsSwitch = new JSONObject(config).optBoolean("app_dns_switch", false);
        } catch (Exception e) {
            return false;
        }
        counterB = (counterA + 121) % 128;
        return dnsSwitch;
    }

    public static int getJumpMarketDelay() {
        counterB = (counterA + 49) % 128;
        int delay = 3000;
        try {
            String config = ConfigStore.getString(ContextHolder.getContext(), "mads_config");
            if (TextUtils.isEmpty(config)) {
                return delay;
            }
            // The assignment happens only after parsing succeeds, so a parse failure returns 3000.
            delay = new JSONObject(config).optInt("jump_market_delay", 3000);
        } catch (Exception e) {
            return delay;
        }
        counterA = (counterB + 69) % 128;
        return delay;
    }

    public static boolean isHttpRedirect() {
        counterB = (counterA + 99) % 128;
        boolean redirect;
        try {
            String config = ConfigStore.getString(ContextHolder.getContext(), "mads_config");
            if (TextUtils.isEmpty(config)) {
                counterA = (counterB + 83) % 128;
                return false;
            }
            redirect = new JSONObject(config).optBoolean("http_redirect", false);
        } catch (Exception e) {
            counterA = (counterB + 83) % 128;
            return false;
        }
        counterB = (counterA + 67) % 128;
        // This check sits after the try, so on an even counterB a successfully read flag is lost
        // to a NullPointerException.
        if (counterB % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return redirect;
    }

    public static int getSkipPoint() {
        counterB = (counterA + 65) % 128;
        // Parity is fixed before the read; an even counterB always ends in the catch and returns
        // -1, whatever the config holds.
        boolean odd = counterB % 2 != 0;
        String config;
        try {
            config = ConfigStore.getString(ContextHolder.getContext(), "full_ad_config");
            if (!odd) {
                // Always throws; caught below, so this path returns -1
                int length = ((Object[]) null).length;
            }
        } catch (Exception e) {
            return -1;
        }
        if (TextUtils.isEmpty(config)) {
            return -1;
        }
        int skipPoint;
        try {
            skipPoint = new JSONObject(config).optInt("skip_point", -1);
        } catch (Exception e) {
            return -1;
        }
        counterB = (counterA + 125) % 128;
        // A second parity check after a successful parse can still throw past the caller.
        if (counterB % 2 == 0) {
            ((SdkConfig) null).hashCode();
        }
        return skipPoint;
    }

    public static int getClosePoint() {
        counterA = (counterB + 95) % 128;
        try {
            String config = ConfigStore.getString(ContextHolder.getContext(), "full_ad_config");
            if (!TextUtils.isEmpty(config)) {
                // Also returns 0 when "close_point" is absent; empty config and thrown exceptions
                // fall through to 0 as well.
                return new JSONObject(config).optInt("close_point", 0);
            }
        } catch (Exception e) {
            return 0;
        }
        counterB = (counterA + 7) % 128;
        return 0;
    }

    public static int getRewardedTime() {
        counterA = (counterB + 95) % 128;
        // Mirror of getSkipPoint, but it is keyed on counterA: an odd value returns -1 before the
        // config is examined.
        boolean even = counterA % 2 == 0;
        String config;
        try {
            config = ConfigStore.getString(ContextHolder.getContext(), "full_ad_config");
            if (!even) {
                // Always throws; caught below, so this path returns -1
                int length = ((Object[]) null).length;
            }
        } catch (Exception e) {
            return -1;
        }
        if (TextUtils.isEmpty(config)) {
            // The first write is overwritten at once, so only counterB + 93 remains in counterA.
            counterA = (counterB + 107) % 128;
            counterA = (counterB + 93) % 128;
            return -1;
        }
        try {
            return new JSONObject(config).optInt("rewarded_time", -1);
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean isCheckVideo() {
        boolean empty;
        boolean checkVideo = true;
        try {
            String config = ConfigStore.getString(ContextHolder.getContext(), "mads_config");
            empty = TextUtils.isEmpty(config);
            if (!empty) {
                checkVideo = new JSONObject(config).optBoolean("check_video", true);
            }
        } catch (Exception e) {
            Logger.log("MadsConfig", "#checkVideoHasReady " + e.getMessage());
            return false;
        }
        if (empty) {
            counterB = (counterA + 27) % 128;
            counterB = (counterA + 79) % 128;
            // Even on the empty-config path, the division by zero is outside any try and reaches
            // the caller.
            if (counterB % 2 == 0) {
                int zero = 87 / 0;
            }
            return true;
        }
        counterB = (counterA + 43) % 128;
        // Even after a good read, an even counterB raises a NullPointerException instead of
        // returning checkVideo.
        if (counterB % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return checkVideo;
    }

    public static boolean isCheckLandingPage() {
        counterB = (counterA + 75) % 128;
        // An even counterB leads to the logged catch path and false, even with valid config.
        boolean odd = counterB % 2 != 0;
        try {
            String config = ConfigStore.getString(ContextHolder.getContext(), "mads_config");
            if (!odd) {
                // Always throws; caught below, so this path logs and returns false
                ((SdkConfig) null).hashCode();
            }
            if (TextUtils.isEmpty(config)) {
                counterA = (counterB + 121) % 128;
                return true;
            }
            return new JSONObject(config).optBoolean("check_landingpage", true);
        } catch (Exception e) {
            Logger.log("MadsConfig", "#checkLandingPageHasReady " + e.getMessage());
            return false;
        }
    }

    public static boolean isUrlRewriteEnabled() {
        // Reads through AdConfig.madsConfig() instead of ConfigStore and keeps no counters; the
        // default is false.
        return AdConfig.madsConfig().optBoolean("url_rewrite", false);
    }

    public static boolean isJsTagLoadWithBaseUrl() {
        counterB = (counterA + 17) % 128;
        try {
            String config = ConfigStore.getString(ContextHolder.getContext(), "mads_config");
            if (!TextUtils.isEmpty(config)) {
                return new JSONObject(config).optBoolean("jstag_loadwithbaseurl", true);
            }
        } catch (Exception e) {
            // The exception is only logged; control falls through to the shared default below
            // instead of returning.
            Logger.log("MadsConfig", "#isJSTagLoadWithBaseUrl " + e.getMessage());
        }
        counterA = (counterB + 61) % 128;
        // This check runs for empty config and for errors alike; an odd counterA throws instead of
        // returning true.
        if (counterA % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return true;
    }

    public static List<Pair<String, String>> getCpiParamKeys() {
        List<Pair<String, String>> keys = new ArrayList<>();
        try {
            String config = ConfigStore.getString(ContextHolder.getContext(), "mads_config");
            if (TextUtils.isEmpty(config)) {
                counterA = (counterB + 105) % 128;
                return keys;
            }
            JSONArray array = new JSONObject(config).optJSONArray("cpi_param_keys");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws when an element is not an object; the catch then
                    // returns the pairs collected before it.
                    JSONObject item = array.getJSONObject(i);
                    String host = item.optString("host");
                    String key = item.optString("key");
                    // Pairs keep the array's order and duplicates are kept; a missing "host" or
                    // "key" is filled by optString's default.
                    keys.add(new Pair<>(host, key));
                }
                // When "cpi_param_keys" is missing or not an array, this return is skipped and the
                // empty list is returned below.
                return keys;
            }
        } catch (Exception e) {
            Logger.log("MadsConfig", "#getCPIParamKeyArray " + e.getMessage());
            return keys;
        }
        counterB = (counterA + 49) % 128;
        counterB = (counterA + 51) % 128;
        return keys;
    }

    private static String decodeString(int[] codes, int shift, String chars, String bytes) {
        try {
            // ISO-8859-1 maps each char to one byte; Java bytes are signed, so chars above 127
            // become negative indices before shift is added.
            byte[] byteCodes = bytes != null ? bytes.getBytes("ISO-8859-1") : null;
            char[] charCodes = chars != null ? chars.toCharArray() : null;
            // The loop index and length live in DecodeState's static fields, so the lock keeps
            // concurrent decodes from sharing them.
            synchronized (DecodeState.lock) {
                char[] table = alphabet;
                int offset = decodeOffset;
                if (useBytes) {
                    char[] out = new char[DecodeState.length = byteCodes.length];
                    DecodeState.index = 0;
                    while (DecodeState.index < DecodeState.length) {
                        // Reads input from the end: for a length of 3, out[0] comes from element 2
                        // and out[2] from element 0. This byte path adds shift, while the other
                        // two paths subtract it.
                        out[DecodeState.index] = (char) (table[byteCodes[DecodeState.length - 1
                                - DecodeState.index] + shift] - offset);
                        DecodeState.index++;
                    }
                    return new String(out);
                }
                if (useChars) {
                    char[] out = new char[DecodeState.length = charCodes.length];
                    DecodeState.index = 0;
                    while (DecodeState.index < DecodeState.length) {
                        out[DecodeState.index] = (char) (table[charCodes[DecodeState.length - 1
                                - DecodeState.index] - shift] - offset);
                        DecodeState.index++;
                    }
                    return new String(out);
                }
                // Fallback when both flags are false: decodes the int array with the same reversed
                // indexing.
                char[] out = new char[DecodeState.length = codes.length];
                DecodeState.index = 0;
                while (DecodeState.index < DecodeState.length) {
                    out[DecodeState.index] = (char) (table[codes[DecodeState.length - 1 - DecodeState.index]
                            - shift] - offset);
                    DecodeState.index++;
                }
                return new String(out);
            }
        } catch (Throwable th) {
            // Any failure, including the checked UnsupportedEncodingException, is rethrown
            // unchanged instead of being wrapped.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast performs no check and the original throwable propagates. The
        // RuntimeException return type exists only so that callers can write throw sneakyThrow(th)
        // and the compiler accepts the method as ending there.
        throw (T) thrown;
    }
}
