/*
 * Builds two stats events, San_InitInfo and CFG_PullResult, and passes each map to onEvent, which
 * hands it to StatsManager and logs it afterwards. San_InitInfo is throttled: canCollectInitStats
 * reads an enable flag and an interval in hours from ConfigStore, and the last send time from
 * PrefsHelper, all under the key "San_InitInfo". After a send succeeds, collectSanInitInfo writes
 * the current time back under that key, and the next check reads it. Timings are reported as
 * ranges from TimeUtils.describeRange over fixed second thresholds. decode builds strings from int
 * arrays with a 16-round Feistel network that works on shared static fields in BlockCipher.
 */
package san.stats;

import android.content.Context;
import android.view.ViewConfiguration;

import com.brivatix.ads.core.ConfigManager;

import java.util.HashMap;
import java.util.LinkedHashMap;

import san.cipher.BlockCipher;
import san.log.Logger;
import san.market.IcInfo;
import san.settings.PrefsHelper;
import san.util.ConfigStore;
import san.util.ContextHolder;
import san.util.AppVersions;
import san.util.NetworkUtils;
import san.util.ProcessNameUtils;
import san.util.TimeUtils;

/**
 * Builds stats events about SDK init timing and config pulls, and sends them through
 * StatsManager. Map keys are the event field names.
 */
public class AdCommonStats {
    private static int counterA;
    private static int counterB = 1;
    // Round subkeys for decode()
    private static int[] keys = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Each pair of ints is one block held in two 32-bit halves, and each block becomes four chars;
     * data.length must be even because data[index + 1] is read, and length must not exceed 2 ×
     * data.length.
     */
    private static String decode(int[] data, int length) {
        String str;
        // index, left and right are static fields of BlockCipher that every caller shares, so
        // without this lock two concurrent decodes would overwrite each other's block state.
        synchronized (BlockCipher.keys) {
            char[] block = new char[4];
            char[] out = new char[data.length << 1];
            // Only this copy is passed to expandKey, before and after each block, so the static
            // keys array is never handed to it.
            int[] roundKeys = (int[]) keys.clone();
            BlockCipher.index = 0;
            while (BlockCipher.index < data.length) {
                block[0] = (char) (data[BlockCipher.index] >> 16);
                block[1] = (char) data[BlockCipher.index];
                block[2] = (char) (data[BlockCipher.index + 1] >> 16);
                block[3] = (char) data[BlockCipher.index + 1];
                BlockCipher.left = (block[0] << 16) + block[1];
                BlockCipher.right = (block[2] << 16) + block[3];
                BlockCipher.expandKey(roundKeys);
                for (int i = 0; i < 16; i++) {
                    BlockCipher.left ^= roundKeys[i];
                    BlockCipher.right = BlockCipher.feistel(BlockCipher.left) ^ BlockCipher.right;
                    int swap = BlockCipher.left;
                    BlockCipher.left = BlockCipher.right;
                    BlockCipher.right = swap;
                }
                // This swap undoes the swap made in the last round. The halves are then XORed with
                // subkeys 16 and 17, so roundKeys needs at least 18 entries.
                int tmp = BlockCipher.left;
                BlockCipher.left = BlockCipher.right;
                BlockCipher.right = tmp;
                BlockCipher.right ^= roundKeys[16];
                BlockCipher.left ^= roundKeys[17];
                // The unsigned shift splits each half into two chars, high 16 bits first, which is
                // the order they were read in. For example, the block at index 2 fills out[4] to
                // out[7].
                block[0] = (char) (BlockCipher.left >>> 16);
                block[1] = (char) BlockCipher.left;
                block[2] = (char) (BlockCipher.right >>> 16);
                block[3] = (char) BlockCipher.right;
                BlockCipher.expandKey(roundKeys);
                out[BlockCipher.index << 1] = block[0];
                out[(BlockCipher.index << 1) + 1] = block[1];
                out[(BlockCipher.index << 1) + 2] = block[2];
                out[(BlockCipher.index << 1) + 3] = block[3];
                BlockCipher.index += 2;
            }
            str = new String(out, 0, length);
        }
        return str;
    }

    public static void collectSanInitInfo(Context context, long countDownTs, long initStartTs) {
        Logger.logDebug("Stats.AdCommon", "San init duration:" + (System.currentTimeMillis() - countDownTs));
        // When collection is not allowed, no map is built and the stored send time stays
        // unchanged.
        if (!canCollectInitStats()) {
            int i = counterB + 105;
            counterA = i % 128;
            return;
        }
        HashMap<String, String> map;
        try {
            // Thresholds are in seconds, and elapsed milliseconds are divided by 1000 to match. A
            // countDownTs 2500 ms in the past gives 2.5f for duration.
            float[] tsArray = new float[]{0.1f, 0.2f, 0.3f, 0.5f, 1.0f, 2.0f, 3.0f, 4.0f, 5.0f, 6.0f, 7.0f, 8.0f, 9.0f, 10.0f, 15.0f, 20.0f, 30.0f, 40.0f, 50.0f, 60.0f};
            map = new LinkedHashMap<>();
            // duration runs from countDownTs to now, and begin_init_time runs from initStartTs to
            // countDownTs.
            map.put("duration", TimeUtils.describeRange(((float) (System.currentTimeMillis() - countDownTs)) / 1000.0f, tsArray));
            map.put("begin_init_time", TimeUtils.describeRange(((float) (countDownTs - initStartTs)) / 1000.0f, tsArray));
            // addExtraInfo puts no entries into the map.
            addExtraInfo(context, map);
            map.put("gp_ic", "" + IcInfo.getGpIc());
            map.put("other_ic", "" + IcInfo.getOtherIc());
            map.put("market_ic", "" + IcInfo.getMarketIc());
            map.put("market_detail", IcInfo.getMarketDetail());
            map.put("process", ProcessNameUtils.getProcessName(context));
        } catch (Exception e) {
            Logger.logError("Stats.AdCommon", "collectSanInitInfo error : " + e.getMessage());
            return;
        }
        // The key comes from decode over a fixed int array and is interned. Its length depends on
        // ViewConfiguration.getMaximumDrawingCacheSize.
        String versionKey = decode(new int[]{-904438275, -716231692, -8964898, 1950458150, 816250195, 1294212984}, 9 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)).intern();
        try {
            map.put(versionKey, AppVersions.getVersion(context, context.getPackageName()));
            onEvent(context, "San_InitInfo", map);
            // The time is stored only after onEvent returns. If dispatch throws, the previous time
            // is kept, so a later call can send again.
            new PrefsHelper(ContextHolder.getContext()).putString("San_InitInfo", "" + System.currentTimeMillis());
        } catch (Exception e) {
            Logger.logError("Stats.AdCommon", "collectSanInitInfo error : " + e.getMessage());
            return;
        }
        int i = counterB + 9;
        counterA = i % 128;
    }

    /**
     * The host argument is sent as "portal" and time as "interval". cache_data_time is sent as "0"
     * when nothing is stored. Exceptions are logged and not rethrown.
     */
    public static void collectPullResult(Context ctx, String result, String host, long time) {
        try {
            HashMap<String, String> hashMap = new LinkedHashMap<>();
            hashMap.put("m", "ccf");
            hashMap.put("result", result);
            hashMap.put("portal", host);
            hashMap.put("network", StatsManager.getNetworkName(NetworkUtils.getNetworkType(ctx)));
            hashMap.put("interval", String.valueOf(time));
            hashMap.put("cv", ConfigManager.getConfigVersion());
            hashMap.put("ct", ConfigManager.getConfigTAG());
            hashMap.put("cts", "" + ConfigStore.getLong(ctx, "cache_data_time", 0L));
            onEvent(ctx, "CFG_PullResult", hashMap);
            int i = counterA + 25;
            counterB = i % 128;
        } catch (Exception e) {
            Logger.logError("Stats.AdCommon", "collectPullResult error : " + e.getMessage());
        }
        int i = counterA + 113;
        counterB = i % 128;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Logs after dispatch. If StatsManager.onEvent throws, nothing is logged and the exception goes to the
     * caller.
     */
    public static void onEvent(Context ctx, String eventId, HashMap<String, String> hashMap) {
        StatsManager.onEvent(ctx, eventId, hashMap);
        Logger.logInfo("Stats.AdCommon", "#onEvent[" + eventId + "]  Info = " + hashMap.toString());
        int i = counterB + 33;
        counterA = i % 128;
    }

    /**
     * Returns true only when the enable flag is set and, if a positive interval is configured,
     * that many hours have passed since the last recorded send.
     */
    private static boolean canCollectInitStats() {
        int i = counterB + 5;
        counterA = i % 128;
        boolean enabled;
        if (i % 2 == 0) {
            enabled = ConfigStore.getBoolean(ContextHolder.getContext(), "San_InitInfo", false);
        } else {
            enabled = ConfigStore.getBoolean(ContextHolder.getContext(), "San_InitInfo", false);
            int length = ((Object[]) null).length;
        }
        if (!enabled) {
            Logger.logInfo("Stats.AdCommon", "#canCollectInitStats false, not enable");
            int j = counterA + 105;
            counterB = j % 128;
            if (j % 2 == 0) {
                ((AdCommonStats) null).superHashCode();
            }
            return false;
        }
        // Both ConfigStore reads use the same key. The enable flag defaults to false and the
        // interval defaults to 24 hours.
        long intervalHours = ConfigStore.getLong(ContextHolder.getContext(), "San_InitInfo", 24L);
        long lastTime = new PrefsHelper(ContextHolder.getContext()).getLong("San_InitInfo");
        long interval = System.currentTimeMillis() - lastTime;
        // An interval of 0 or less turns the time check off. With 24 hours and a last send 10
        // hours ago, 36,000,000 ms < 86,400,000 ms, so the check returns false.
        if (intervalHours > 0L) {
            int k = counterB + 101;
            counterA = k % 128;
            if (interval < 3600000L * intervalHours) {
                Logger.logInfo("Stats.AdCommon", "#canCollectInitStats false, interval:" + interval + " < " + intervalHours + " hours");
                return false;
            }
        }
        return true;
    }

    private static void addExtraInfo(Context ctx, HashMap<String, String> hashMap) {
        int i = counterB + 117;
        counterA = i % 128;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
