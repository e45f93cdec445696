/*
 * Reads ad feature switches and numeric settings from JSON strings kept in ConfigStore under fixed
 * keys. When a key is unset, empty or fails to parse, it falls back to a built-in default. Each
 * getter fetches and parses its entry again on every call, so nothing is cached and a changed
 * entry is seen on the next call. The mode checks all go through getMarketJumpMode, and the
 * mads_config getters all go through madsConfig. The static initializer fills the public whitelist
 * once, when the class loads.
 */
package san.config;

import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import san.util.ConfigStore;
import san.util.ContextHolder;
import san.log.Logger;
import san.util.DecodeState;

public class AdConfig {

    /**
     * 白名单
     */
    public static List<String> whitelist = new ArrayList<>();

    private static int counterA = 0;
    private static char[] encodedChars;
    private static long decodeSalt;
    private static int counterB = 1;


    static {
        // Must come first, because loadConfigSet calls decode, which reads encodedChars and
        // decodeSalt.
        initChars();
        whitelist.add("com.ss.android.ugc.trill");
        whitelist.add("");
        // A failed read adds nothing here, because loadConfigSet returns an empty set instead of
        // throwing.
        whitelist.addAll(loadConfigSet());
        int i = counterA + 109;
        counterB = i % 128;
        if (i % 2 == 0) {
            ((AdConfig) null).superHashCode();
        }
    }


    /**
     * 解码 encodedChars 中从 offset 开始的 length 个字符
     */
    private static String decode(int offset, int length, char key) {
        // DecodeState.index is shared static state used as the loop counter, so the lock stops two
        // callers from advancing each other's position.
        synchronized (DecodeState.lock) {
            char[] out = new char[length];
            DecodeState.index = 0;
            while (DecodeState.index < length) {
                // Each output char is the source char at offset plus position, XORed with the
                // position times decodeSalt, narrowed to char, and with key.
                out[DecodeState.index] = (char)
                        (encodedChars[DecodeState.index + offset]
                                ^ (DecodeState.index * decodeSalt)
                                ^ key);
                DecodeState.index++;
            }
            return new String(out);
        }
    }

    /**
     * market_jump_config 的 mode 是否为 2
     */
    public static boolean isMode2() {
        int i = counterB + 29;
        counterA = i % 128;
        boolean ex = TextUtils.equals(getMarketJumpMode(), "2");
        if (i % 2 != 0) {
            ((AdConfig) null).superHashCode();
        }
        return ex;
    }

    /**
     * 读取 market_jump_config 的 mode，默认 "0"
     */
    public static String getMarketJumpMode() {
        int i = counterB + 85;
        counterA = i % 128;
        int i1 = i % 2;
        String mode;
        try {
            // Every failure path, whether an empty entry, bad JSON or an exception from the
            // lookup, ends in "0", so the mode checks never throw from here.
            String config = ConfigStore.getString(ContextHolder.getContext(), "market_jump_config");
            if (TextUtils.isEmpty(config)) {
                return "0";
            }
            // optString gives "0" when there is no mode field, and a numeric mode such as 2 comes
            // back as the string "2", so isMode2 still matches it.
            mode = new JSONObject(config).optString("mode", "0");
        } catch (Exception e) {
            Logger.log("Config.AZOpen", "#getMarketJumpMode" + e.getMessage());
            return "0";
        }
        int i2 = counterB + 3;
        counterA = i2 % 128;
        int i3 = i2 % 2;
        return mode;
    }

    /**
     * Sets the table and salt that decode reads; decode depends on both being assigned before its
     * first call.
     */
    static void initChars() {
        encodedChars = new char[]{};
        decodeSalt = 7499170288304779052L;
    }

    private static HashSet<String> loadConfigSet() {
        HashSet<String> hashSet = new HashSet<>();
        try {
            // Reads the entry whose key comes from decode; a failure in the lookup or the parse
            // goes to the catch below.
            String string = ConfigStore.getString(ContextHolder.getContext(), decode(ViewConfiguration.getDoubleTapTimeout() >> 16, (22 - ExpandableListView.getPackedPositionGroup(0L)), (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)).intern());
            if (TextUtils.isEmpty(string)) {
                int i = counterA + 113;
                counterB = i % 128;
                int i1 = i % 2;
                return hashSet;
            }
            JSONObject jSONObject = new JSONObject(string);
            if (!jSONObject.has("")) {
                return hashSet;
            }
            JSONArray optJSONArray = jSONObject.optJSONArray("");
            if (optJSONArray == null) {
                int i3 = counterB + 79;
                counterA = i3 % 128;
                int i4 = i3 % 2;
                return hashSet;
            }
            int i = 0;
            while (i < optJSONArray.length()) {
                int i2 = counterB + 111;
                counterA = i2 % 128;
                if (i2 % 2 != 0) {
                    hashSet.add(optJSONArray.getString(i));
                    i += 21;
                } else {
                    // The entries go into a HashSet, so repeated strings in the array collapse to
                    // one.
                    hashSet.add(optJSONArray.getString(i));
                    i++;
                }
            }
        } catch (Exception e) {
            // If getString fails partway through, the strings added before the failure are still
            // returned.
            return hashSet;
        }
        return hashSet;
    }

    /**
     * market_jump_config 的 mode 是否为 3
     */
    public static boolean isMode3() {
        int i = counterB + 23;
        counterA = i % 128;
        boolean equals = TextUtils.equals(getMarketJumpMode(), "3");
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        int i1 = counterA + 53;
        counterB = i1 % 128;
        int i2 = i1 % 2;
        return equals;
    }

    /**
     * market_jump_config 的 mode 是否为 1
     */
    public static boolean isMode1() {
        int i = counterA + 35;
        counterB = i % 128;
        boolean equals = TextUtils.equals(getMarketJumpMode(), "1");
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return equals;
    }

    /**
     * 是否允许展示上报
     */
    public static boolean isAdsShownStatsEnabled() {
        // Defaults to enabled: an unset entry, a missing enable field or a parse error all yield
        // true.
        boolean enabled = true;
        boolean empty;
        try {
            String config = ConfigStore.getString(ContextHolder.getContext(), "ads_shown_stats_config");
            empty = TextUtils.isEmpty(config);
            if (!empty) {
                enabled = new JSONObject(config).optBoolean("enable", true);
            }
        } catch (Exception e) {
            return enabled;
        }
        if (empty) {
            int i = counterB + 115;
            counterA = i % 128;
            if (i % 2 != 0) {
                int length = ((Object[]) null).length;
            }
            return true;
        }
        int i = counterB + 33;
        counterA = i % 128;
        int i1 = i % 2;
        return enabled;
    }

    public static boolean isAdApkOperateEnabled() {
        int i = counterA + 3;
        counterB = i % 128;
        int i2 = i % 2;
        // Same fallback rule as isAdsShownStatsEnabled: an empty entry, no enable field or bad
        // JSON all give true.
        boolean enabled = true;
        try {
            String config = ConfigStore.getString(ContextHolder.getContext(), "ad_apk_operate_config");
            if (TextUtils.isEmpty(config)) {
                return enabled;
            }
            enabled = new JSONObject(config).optBoolean("enable", true);
        } catch (Exception e) {
            return enabled;
        }
        int i4 = counterB + 15;
        counterA = i4 % 128;
        if (i4 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return enabled;
    }

    public static int getStartType() {
        int i = counterA + 33;
        counterB = i % 128;
        int i2 = i % 2;
        try {
            String config = ConfigStore.getString(ContextHolder.getContext(), "ad_apk_operate_config");
            if (!TextUtils.isEmpty(config)) {
                // Reads start_type from the same entry as isAdApkOperateEnabled; an empty entry or
                // bad JSON gives 2.
                return new JSONObject(config).optInt("start_type", 2);
            }
        } catch (Exception e) {
            return 2;
        }
        int i3 = counterA + 33;
        counterB = i3 % 128;
        if (i3 % 2 != 0) {
            return 2;
        }
        int length = ((Object[]) null).length;
        return 2;
    }

    /**
     * The SDK's ad settings, read from the cloud entry "mads_config"; empty when it is unset or
     * not JSON.
     */
    public static JSONObject madsConfig() {
        // A new object is parsed on each call, so every getter below sees the current entry but
        // pays for one parse per call.
        try {
            String config = ConfigStore.getString(ContextHolder.getContext(), "mads_config");
            if (!TextUtils.isEmpty(config)) {
                return new JSONObject(config);
            }
        } catch (Exception e) {
            Logger.debug("AdConfig", "mads_config error : " + e.getMessage());
        }
        // Returning an empty object instead of null lets every caller's optX fall through to its
        // own default.
        return new JSONObject();
    }

    public static int getRetryInterval() {
        // The stored value is returned as is, with no range check; for example, a stored 0 gives
        // 0, not 1000.
        return madsConfig().optInt("ad_retry_interval", 1000);
    }

    public static int getConnectTimeout() {
        return madsConfig().optInt("ad_connect_timeout", 10000);
    }

    public static int getReadTimeout() {
        return madsConfig().optInt("ad_read_timeout", 10000);
    }

    public static boolean isPlainRequest(android.content.Context context) {
        // Defaults to false when the field is absent or mads_config is unset.
        return madsConfig().optBoolean("plain_request", false);
    }

    /**
     * Whether the ad request asks the device for its OAID ("oaid_enable", on by default).
     */
    public static boolean isOaidEnabled() {
        // An explicit false in the config is the only way to turn this off.
        return madsConfig().optBoolean("oaid_enable", true);
    }

    public static boolean isEncodeV2Enabled() {
        return madsConfig().optBoolean("encode_v2", false);
    }

    /**
     * The offline ads asked for with a load of this type ("offline_count" of the type, else of
     * all loads).
     */
    public static int getOfflineCount(int loadType) {
        JSONObject config = madsConfig();
        // The per-type key wins: with {"offline_count":3,"offline_count_2":5}, loadType 2 gives 5
        // and loadType 1 gives 3; with neither key present, the result is 0.
        return config.optInt("offline_count_" + loadType, config.optInt("offline_count", 0));
    }

    public static int getPlacementOfflineCount() {
        // Defaults to 1, unlike getOfflineCount, whose default is 0.
        return madsConfig().optInt("placement_offline_count", 1);
    }

    public static int getPlacementCacheCount() {
        // Defaults to 1 when mads_config has no placement_cache_count field.
        return madsConfig().optInt("placement_cache_count", 1);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
