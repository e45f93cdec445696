/*
 * Finds the ad network adapters present at runtime and sets each up on a background task. It also
 * reads keys from app metadata through a cache and records which full-screen ads are showing.
 * initialize and initializeInActivity both scan AdNetwork.values() through initAdapters, and each
 * path sets up only the networks whose needInitInActivity matches it. The scan's UI callback then
 * sets that path's flag from the shared hasAdapters, and once the flag is true later calls of that
 * entry point skip the scan. The showing-ad map is keyed by the placement id joined to the format
 * name.
 */
package com.brivatix.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import san.ab.MetaDataUtils;
import san.ab.Reflector;
import san.init.InitManager;
import san.log.Logger;
import san.mediation.AdNetwork;

public class AdSourceHelper {

    /**
     * Set true by either scan when a network has both its helper class and its necessary class.
     * The shown code never sets it back to false, so it is shared by the two paths, and a later
     * callback of either path also sees what the other path found.
     */
    private static boolean hasAdapters = false;
    // Whether the adapters have been initialised (not the SDK init), by the plain and by the
    // activity path.
    private static volatile boolean adaptersInitialized;
    private static volatile boolean activityAdaptersInitialized;

    // encoded data for the parameter type of the adapter's initialize method
    private static final byte[] ENCODED_BYTES = {71, 63, 62, 51, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7,
            -14, 7, -17, -14, 62, -29, -52, -7, -14, 7, -27, -4};
    private static final int DECODE_CONSTANT = 166;

    /**
     * Builds a string of length*2+23 bytes, which is 23 for the all-zero call below. The first
     * byte is base*4+97, and reading of ENCODED_BYTES starts at index offset*4+4. Each next byte
     * is the previous value minus the current data byte minus 8, truncated to a byte.
     */
    private static String decodeString(byte base, short offset, byte length) {
        int size = length * 2 + 23;
        int value = base * 4 + 97;
        int index = offset * 4 + 4;
        byte[] data = ENCODED_BYTES;
        byte[] out = new byte[size];
        int last = size - 1;
        int pos;
        if (data == null) {
            value = last + -value - 8;
            index++;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                // The zero high byte maps each byte to the char with the same unsigned value.
                return new String(out, 0);
            }
            pos++;
            value = value + -data[index] - 8;
            index++;
        }
    }

    /**
     * Runs on a TaskHelper task, so the caller returns before the network is set up. isSupport
     * becomes true only when initialize returns without throwing. getVersion has its own try, so
     * networkVersion is still read when initialize failed, and every failure is only logged.
     */
    private static void initAdapter(final Context context, final AdNetwork adNetwork, final boolean isFromActivity) {
        TaskHelper.getInstance().run(new Task() {
            @Override
            public void execute() {
                try {
                    // The single parameter type is the class named by the decoded string, and the
                    // given context is the argument; if that class is absent, Class.forName throws
                    // and the catch below handles it.
                    Reflector.invoke(adNetwork.initHelperClazz, "initialize", new Class[]{Class.forName(decodeString((byte) 0, (short) 0, (byte) 0))}, new Object[]{context});
                    adNetwork.isSupport = true;
                } catch (Throwable e) {
                    Logger.warn("InitHelper", e);
                }

                try {
                    adNetwork.networkVersion = (String) Reflector.invoke(adNetwork.initHelperClazz, "getVersion", null, null);
                } catch (Throwable e) {
                    Logger.warn("InitHelper", e);
                }
                Logger.debug("InitHelper", "#invokeInitializeMethod " + adNetwork.networkName + " finish [" + adNetwork.networkVersion + "], isFromActivity:" + isFromActivity);
            }
        });
    }

    /**
     * Holds only non-empty metadata values, so a missing or empty key is read from metadata again
     * on every call.
     */
    private static final HashMap<String, String> metaCache = new HashMap<>();

    /**
     * The key is prefixed, so "abc" is looked up as "com.brivatix.key.abc".
     */
    public static String getAdSourceKey(Context context, String key) {
        return getAdSourceValueByKey(context, "com.brivatix.key." + key);
    }

    /**
     * A null or empty key gives "" at once; otherwise the cache is checked before the metadata,
     * and the result is never null.
     */
    public static String getAdSourceValueByKey(Context context, String key) {

        if (TextUtils.isEmpty(key)) {
            return "";
        }
        if (metaCache.containsKey(key)) {
            return metaCache.get(key);
        }

        String value = MetaDataUtils.getMetaData(context, key);
        if (!TextUtils.isEmpty(value)) {
            metaCache.put(key, value);
            return value;
        }
        return "";
    }

    public static void initialize(Context context) {

        Logger.log("InitHelper", "#initialize");
        // Once its adapters are initialized, each entry point does nothing.
        if (!adaptersInitialized) {
            initAdapters(context, false);
        }
    }

    public static void initializeInActivity(Activity activity) {

        Logger.log("InitHelper", "#initializeInActivity");
        if (!activityAdaptersInitialized) {
            initAdapters(activity, true);
        }
    }

    /**
     * execute runs the scan and callBackOnUIThread then sets this path's flag. Because the flag is
     * set only afterwards, two calls made before the first callback both scan and both set up the
     * same networks.
     */
    private static void initAdapters(final Context context, final boolean isFromActivity) {
        TaskHelper.getInstance().run(new Task.UICallBackTask() {

            @Override
            public void execute() {
                super.execute();
                for (AdNetwork adNetwork : AdNetwork.values()) {
                    // A network whose init helper class is absent is skipped before anything else
                    // is checked.
                    if (!isClassAvailable(adNetwork.initHelperClazz)) {
                        continue;
                    }

                    // 初始化时还需要判断是否有其他必须adapter
                    if (!isClassAvailable(adNetwork.necessaryClazzName)) {
                        continue;
                    }
                    hasAdapters = true;
                    // Example: a network with needInitInActivity true is set up only through
                    // initializeInActivity, and one with false only through initialize.
                    if (isFromActivity) {
                        if (adNetwork.needInitInActivity) {
                            initAdapter(context, adNetwork, true);
                        }
                    } else {
                        if (!adNetwork.needInitInActivity) {
                            initAdapter(context, adNetwork, false);
                        }
                    }

                }
            }

            @Override
            public void callBackOnUIThread() {
                // Runs after execute. The adapters of this path count as initialized only if some
                // adapter was found, so with none a later call scans again.
                if (isFromActivity) {
                    activityAdaptersInitialized = hasAdapters;
                } else {
                    adaptersInitialized = hasAdapters;
                }
                Logger.log("InitHelper", "#Initialize finish isFromGp:" + isAzFromGp() + ", hasAdapters:" + hasAdapters + ", isFromActivity:" + isFromActivity);
            }
        });
    }

    /**
     * True only when the status from InitManager equals the text "true"; null or any other text
     * gives false.
     */
    public static boolean isAzFromGp() {
        return TextUtils.equals(InitManager.getFromGpStatus(), "true");
    }


    private static boolean isClassAvailable(String clazz) {
        return Reflector.classExists(clazz);
    }

    /**
     * Concurrent map in which an entry exists only while an ad is marked showing, because removal
     * deletes the key instead of storing false.
     */
    private static final Map<String, Boolean> showingAds = new ConcurrentHashMap<>();

    /**
     * An absent key and a stored false both give false, so the boxed result is never null.
     */
    public static Boolean isSingleFullAdShowing(String placementId, AdFormat adFormat) {
        String key = placementId + adFormat.getName();
        Boolean isShowing = showingAds.get(key);
        return isShowing != null && isShowing;
    }

    public static void addShowingSingleFullScreenAd(String placementId, AdFormat adFormat) {
        String key = placementId + adFormat.getName();
        showingAds.put(key, true);
    }

    public static void removeShowingSingleFullScreenAd(String placementId, AdFormat adFormat) {
        String key = placementId + adFormat.getName();
        showingAds.remove(key);
    }
}
