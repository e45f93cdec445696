/*
 * Supports direct mediation work. It reports which ad networks and versions are bundled, finds
 * each network's app key, stores common and layer config strings, and loads a single ad through a
 * loader built by reflection. initVersions fills the version maps lazily from AdNetwork, and
 * lookups ignore case. A load builds an AdInfo, creates the format's loader from a constructor
 * taking a context-type argument and a spot id, and hands the load to TaskHelper. If no loader can
 * be built, the failure goes to stats and to the listener.
 */
package san.init;

import android.content.Context;
import android.text.TextUtils;

import com.brivatix.ads.AdFormat;
import com.brivatix.ads.AdInfo;
import com.brivatix.ads.AdSize;
import com.brivatix.ads.AdSourceHelper;
import com.brivatix.ads.Task;
import com.brivatix.ads.TaskHelper;
import com.brivatix.ads.base.IAdListener;
import com.brivatix.ads.base.SANBaseAd;
import com.brivatix.api.SanAdSdk;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import san.funnel.AdStatsReporter;
import san.mediation.AdNetwork;
import san.util.ConfigStore;
import san.util.ContextHolder;
import san.log.Logger;

public class MediationHelper {
    /**
     * Filled by initTables in the static initializer before the version maps are created, and read
     * only by decodeString.
     */
    public static byte[] decodeKey = null;
    public static int decodeBase = 0;
    public static final Map<String, String> supportedVersions;
    public static final Map<String, String> unsupportedVersions;
    static {
        // Runs first so the key table is set before any static method can reach decodeString.
        initTables();
        supportedVersions = new HashMap<>();
        unsupportedVersions = new HashMap<>();
    }
    /**
     * networkName must be non-null. Keys are stored in lowercase, so lookups ignore case.
     */
    public static boolean containsNetwork(String networkName) {
        return supportedVersions.containsKey(networkName.toLowerCase());
    }
    public static String getNetworkVersion(String networkName) {
        // The supported map wins. An empty or missing entry falls back to the unsupported map, and
        // the result is null when neither has the name.
        String version = supportedVersions.get(networkName.toLowerCase());
        if (TextUtils.isEmpty(version)) {
            version = unsupportedVersions.get(networkName.toLowerCase());
        }
        return version;
    }
    public static String getAppKey(Context context, String networkName) {
        String lowerName = networkName.toLowerCase();
        // These two networks return fixed text and no key lookup is made.
        if (TextUtils.equals(lowerName, "mopub")) {
            return "No need key";
        }
        if (TextUtils.equals(lowerName, "facebook")) {
            return "No need key";
        }
        // A name that matches no case keeps this empty key name and is still passed to
        // AdSourceHelper.
        String appKeyName = "";
        switch (lowerName) {
            case "adshonor":
            case "san":
                appKeyName = "com.brivatix.APP_KEY";
                break;
            case "admob":
                appKeyName = "com.google.android.gms.ads.APPLICATION_ID";
                break;
            case "applovin":
                appKeyName = "applovin.sdk.key";
                break;
            case "unityads":
                appKeyName = "com.brivatix.key.UnityAds";
                break;
            case "ironsource":
                appKeyName = "com.brivatix.key.IronSource";
                break;
            case "mobvista":
            case "mintegral":
                appKeyName = "com.brivatix.key.Mintegral";
                break;
            case "vungle":
                appKeyName = "com.brivatix.key.Vungle";
                break;
            case "adcolony":
                appKeyName = "com.brivatix.key.AdColony";
                break;
            case "fyber":
                appKeyName = "com.brivatix.key.Fyber";
                break;
            case "pubnative":
                appKeyName = "com.brivatix.key.PubNative";
                break;
            case "pangle":
                appKeyName = "com.brivatix.key.Pangle";
                break;
        }
        return AdSourceHelper.getAdSourceValueByKey(context, appKeyName);
    }
    public static String getCommonConfig() {
        return ConfigStore.getString(ContextHolder.getContext(), "common_config");
    }
    public static void setCommonConfig(String config) {
        // Each top-level JSON key is also stored as its own string entry, and optString turns
        // nested values into their JSON text. Example: {"a":1,"b":{"c":2}} stores a as 1 and b as
        // {"c":2}.
        Map<String, String> result = parseJsonMap(config);
        if (result.size() > 0) {
            for (Map.Entry<String, String> entry : result.entrySet()) {
                ConfigStore.putString(ContextHolder.getContext(), entry.getKey(), entry.getValue());
            }
        }
        // The raw string is stored even when it is not valid JSON and no per-key entries were
        // written.
        ConfigStore.putString(ContextHolder.getContext(), "common_config", config);
    }
    public static String getLayerConfig() {
        return ConfigStore.getString(ContextHolder.getContext(), "layer_config");
    }
    public static void setLayerConfig(String config) {
        ConfigStore.putString(ContextHolder.getContext(), "layer_config", config);
    }
    public static void initVersions() {
        // Returns once any supported network is recorded, so san is added only if InitManager was
        // initialized when the map was first filled. With no supported network and no init, the
        // scan repeats on every call.
        if (!supportedVersions.isEmpty()) {
            return;
        }
        for (AdNetwork network : AdNetwork.values()) {
            if (network.isSupport) {
                supportedVersions.put(network.networkName.toLowerCase(), network.networkVersion);
            } else if (!TextUtils.isEmpty(network.networkVersion)) {
                unsupportedVersions.put(network.networkName.toLowerCase(), network.networkVersion);
            }
        }
        if (InitManager.isInitialized()) {
            supportedVersions.put("SAN".toLowerCase(), SanAdSdk.getSdkVerName());
        }
    }
    public static void loadAd(
            Context context,
            String networkId,
            String placementId,
            String spotId,
            AdFormat adFormat,
            AdSize adSize,
            IAdListener.AdLoadInnerListener loadListener
    ) {
        // Each load gets a fresh random request id and level 0.
        AdInfo adInfo = new AdInfo(placementId, spotId, UUID.randomUUID().toString());
        adInfo.setAdFormat(adFormat);
        adInfo.setAdSize(adSize);
        adInfo.setLevel(0);
        adInfo.setNetworkId(networkId);
        long startTime = System.currentTimeMillis();
        String loaderClassName = adInfo.getLoaderClassName(adFormat);
        // createLoader returns null on any reflection failure, which leads to the unsupported path
        // below.
        SANBaseAd adLoader = createLoader(context, loaderClassName, adInfo.getSpotId());
        if (adLoader == null) {
            Logger.debug("TestSuiteInnerHelper", String.format("%s NONSUPPORT, cannot create a correct mediation", adInfo.getDetailId()));
            // Status 3 marks this request unsupported. The error goes to stats and, if a listener
            // is present, to it on the calling thread before the method returns.
            adInfo.updateLoadStatus(3);
            com.brivatix.ads.AdError error = com.brivatix.ads.AdError.UN_SUPPORT_TYPE_ERROR;
            AdStatsReporter.collectAdNotSupport(context, adInfo, error);
            if (loadListener != null) {
                loadListener.onAdLoadError(adInfo, error);
            }
            return;
        }
        adLoader.setAdLoadListener(loadListener);
        adInfo.setAdSize(adSize);
        // Status 1 is set before the task is queued, and the logged time covers only loader
        // creation.
        adInfo.updateLoadStatus(1);
        Logger.debug("TestSuiteInnerHelper", String.format("%s#doLoadItem with %s on [%s]", adInfo.getDetailId(), loaderClassName, System.currentTimeMillis() - startTime));
        // The load is handed to TaskHelper together with the value 4, using the adInfo and
        // listener set above.
        TaskHelper.getInstance().run(new Task() {
            @Override
            public void execute() {
                Logger.debug("TestSuiteInnerHelper", String.format("%s#doLoadItem(Thread) with %s on [%s]", adInfo.getDetailId(), loaderClassName, System.currentTimeMillis() - startTime));
                adLoader.load(adInfo);
            }
        }, 4);
    }
    /**
     * Finds the class's declared two-argument constructor, whose first parameter type is named by
     * decodeString and whose second is String. It opens the constructor even if it is not public
     * and calls it with the context and spot id. Any exception, such as a missing class or
     * constructor, is logged and yields null.
     */
    private static SANBaseAd createLoader(Context context, String className, String spotId) {
        try {
            Class<?> clazz = Class.forName(className);
            Constructor<?> constructor = clazz.getDeclaredConstructor(Class.forName(decodeString((byte) 0, (byte) 0, (byte) 0) ), String.class);
            constructor.setAccessible(true);
            return (SANBaseAd) constructor.newInstance(context, spotId);
        } catch (Exception e) {
            Logger.error("TestSuiteInnerHelper", "createMediationLoader " + e);
        }
        return null;
    }
    static void initTables() {
        // Assigns the key table and base; this runs only from the static initializer.
        decodeKey = new byte[] {
                70, -97, 92, 54, -21,
                2, -22, -5, -2, -3,
                46, -61, -20, -7, -14,
                7, -17, -14, 62, -29,
                -52, -7, -14, 7, -27,
                -4 };
        decodeBase = 10;
    }
    // Rebuilds an encoded string from the key table.
    private static String decodeString(byte base, int lengthFactor, short start) {
        final byte[] key = decodeKey;
        // Output length is lengthFactor*3+23 bytes. The first byte comes from start, and each
        // later byte is the previous one minus the next key entry minus 8, reading the key from
        // index 4-base*3 onward. With the call's zero arguments, 23 bytes use key entries 4
        // through 25, the last index of the 26-entry table.
        int value = 97 - start * 3;
        int length = lengthFactor * 3 + 23;
        int keyIndex = 3 - base * 3;
        byte[] xorData = new byte[length];
        int currentLen = -1;
        int last = length - 1;
        if (key == null) {
            value = keyIndex + -last - 8;
        }
        while (true) {
            currentLen++;
            keyIndex++;
            xorData[currentLen] = (byte) value;
            if (currentLen == last) {
                // The deprecated String(byte[], int) constructor with high byte 0 maps each byte's
                // low eight bits to one character.
                return new String(xorData, 0);
            }
            value = value + -key[keyIndex] - 8;
        }
    }
    private static Map<String, String> parseJsonMap(String configJson) {
        // Empty input returns an empty map. For invalid JSON the constructor throws first, so the
        // map comes back empty.
        Map<String, String> confMap = new HashMap<>();
        if (TextUtils.isEmpty(configJson)) {
            return confMap;
        }
        try {
            JSONObject json = new JSONObject(configJson);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = json.optString(key);
                confMap.put(key, value);
            }
        } catch (Exception ignored) {
        }
        return confMap;
    }
}
