/*
 * Maps a combined network-plus-format key to the fully qualified name of an ad loader class. The
 * static initializer fills the map once when the class loads: the four built-in Mads entries go
 * straight to put, and every other entry goes through register, which drops empty keys or values.
 * The map's overridden put lowercases each key with Locale.US, and getClassName lowercases its
 * lookup key the same way, so matching ignores case. Callers may add or replace entries through
 * register after loading, and a later entry whose lowercased key matches an earlier one overwrites
 * it.
 */
package san.mediation;

import android.text.TextUtils;

import com.brivatix.ads.AdFormat;
import com.brivatix.mads.banner.MadsBannerAd;
import com.brivatix.mads.interstitial.MadsInterstitialAd;
import com.brivatix.mads.nativead.MadsNativeAd;
import com.brivatix.mads.rewarded.MadsRewardedAd;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Look-up of ad loader class names by network and ad format.
 */
public class AdClassRegistry {

    /**
     * Anonymous HashMap subclass so that every insertion, whether from the static block or from
     * register, stores its key in lowercase; get is not overridden, so each lookup must lowercase
     * its own key, as getClassName does. A null key would throw from toLowerCase here, and
     * register screens those out before calling put.
     */
    private static final Map<String, String> classMap = new HashMap<String, String>() {
        @Override
        public String put(final String key, final String value) {
            // Normalize all keys
            return super.put(key.toLowerCase(Locale.US), value);
        }
    };

    static {
        // Built-in Mads classes
        classMap.put("Mads" + AdFormat.BANNER.getName(), MadsBannerAd.class.getName());
        classMap.put("Mads" + AdFormat.INTERSTITIAL.getName(), MadsInterstitialAd.class.getName());
        classMap.put("Mads" + AdFormat.REWARDED_AD.getName(), MadsRewardedAd.class.getName());
        // These Mads entries use classMap.put directly rather than register, so they skip the
        // empty-string check; their values come from class literals.
        classMap.put("Mads" + AdFormat.NATIVE.getName(), MadsNativeAd.class.getName());

        // ADMOB
        register("AdMob" + AdFormat.BANNER.getName(),
                "com.brivatix.mediation.loader.AdMobBannerAd");
        register("AdMob" + AdFormat.NATIVE.getName(),
                "com.brivatix.mediation.loader.AdMobNativeAd");
        register("AdMob" + AdFormat.INTERSTITIAL.getName(),
                "com.brivatix.mediation.loader.AdMobInterstitialAd");
        register("AdMob" + AdFormat.REWARDED_AD.getName(),
                "com.brivatix.mediation.loader.AdMobRewardedAd");
        // Only AdMob registers a REWARDED_INTERSTITIAL entry, so getClassName returns null for
        // that format with any other network.
        register("AdMob" + AdFormat.REWARDED_INTERSTITIAL.getName(),
                "com.brivatix.mediation.loader.AdMobRewardedInterstitialAd");

        // MOBVISTA
        register("MobVista" + AdFormat.BANNER.getName(),
                "com.brivatix.mediation.loader.MintegralBannerAd");
        // The prefix is "MobVista", the networkName of AdNetwork.MINTEGRAL, not "Mintegral", even
        // though the loader classes carry the Mintegral name; a lookup must use "MobVista" to find
        // these entries.
        register("MobVista" + AdFormat.NATIVE.getName(),
                "com.brivatix.mediation.loader.MintegralNativeAd");
        register("MobVista" + AdFormat.INTERSTITIAL.getName(),
                "com.brivatix.mediation.loader.MintegralInterstitialVideoAd");
        register("MobVista" + AdFormat.REWARDED_AD.getName(),
                "com.brivatix.mediation.loader.MintegralRewardedAd");

        // MOPUB
        register("MoPub" + AdFormat.BANNER.getName(),
                "com.brivatix.mediation.loader.MoPubBannerAd");
        register("MoPub" + AdFormat.NATIVE.getName(),
                "com.brivatix.mediation.loader.MoPubNativeAd");
        register("MoPub" + AdFormat.INTERSTITIAL.getName(),
                "com.brivatix.mediation.loader.MoPubInterstitialAd");
        register("MoPub" + AdFormat.REWARDED_AD.getName(),
                "com.brivatix.mediation.loader.MoPubRewardedAd");

        // FACEBOOK
        register("Facebook" + AdFormat.BANNER.getName(),
                "com.brivatix.mediation.loader.FacebookBannerAd");
        register("Facebook" + AdFormat.NATIVE.getName(),
                "com.brivatix.mediation.loader.FacebookNativeAd");
        register("Facebook" + AdFormat.INTERSTITIAL.getName(),
                "com.brivatix.mediation.loader.FacebookInterstitialAd");
        register("Facebook" + AdFormat.REWARDED_AD.getName(),
                "com.brivatix.mediation.loader.FacebookRewardedAd");

        // ADCOLONY
        register("AdColony" + AdFormat.BANNER.getName(),
                "com.brivatix.mediation.loader.AdColonyBannerAd");
        // AdColony, like AppLovin, Fyber, IronSource, UnityAds and Vungle below, registers no
        // NATIVE entry, so a native lookup for these networks returns null.
        register("AdColony" + AdFormat.INTERSTITIAL.getName(),
                "com.brivatix.mediation.loader.AdColonyInterstitialAd");
        register("AdColony" + AdFormat.REWARDED_AD.getName(),
                "com.brivatix.mediation.loader.AdColonyRewardedAd");

        // APPLOVIN
        register("AppLovin" + AdFormat.BANNER.getName(),
                "com.brivatix.mediation.loader.AppLovinBannerAd");
        register("AppLovin" + AdFormat.INTERSTITIAL.getName(),
                "com.brivatix.mediation.loader.AppLovinInterstitialAd");
        register("AppLovin" + AdFormat.REWARDED_AD.getName(),
                "com.brivatix.mediation.loader.AppLovinRewardedAd");

        // FYBER
        register("Fyber" + AdFormat.BANNER.getName(),
                "com.brivatix.mediation.loader.FyberBannerAd");
        register("Fyber" + AdFormat.INTERSTITIAL.getName(),
                "com.brivatix.mediation.loader.FyberInterstitialAd");
        register("Fyber" + AdFormat.REWARDED_AD.getName(),
                "com.brivatix.mediation.loader.FyberRewardedAd");

        // IRONSOURCE
        register("IronSource" + AdFormat.BANNER.getName(),
                "com.brivatix.mediation.loader.IronSourceBannerAd");
        register("IronSource" + AdFormat.INTERSTITIAL.getName(),
                "com.brivatix.mediation.loader.IronSourceInterstitialAd");
        register("IronSource" + AdFormat.REWARDED_AD.getName(),
                "com.brivatix.mediation.loader.IronSourceRewardedAd");

        // PANGLE
        register("Pangle" + AdFormat.BANNER.getName(),
                "com.brivatix.mediation.loader.PangleBannerAd");
        register("Pangle" + AdFormat.NATIVE.getName(),
                "com.brivatix.mediation.loader.PangleNativeAd");
        register("Pangle" + AdFormat.INTERSTITIAL.getName(),
                "com.brivatix.mediation.loader.PangleInterstitialAd");
        register("Pangle" + AdFormat.REWARDED_AD.getName(),
                "com.brivatix.mediation.loader.PangleRewardedAd");

        // PUBNATIVE
        register("PubNative" + AdFormat.BANNER.getName(),
                "com.brivatix.mediation.loader.PubNativeBannerAd");
        register("PubNative" + AdFormat.NATIVE.getName(),
                "com.brivatix.mediation.loader.PubNativeNativeAd");
        register("PubNative" + AdFormat.INTERSTITIAL.getName(),
                "com.brivatix.mediation.loader.PubNativeInterstitialAd");
        register("PubNative" + AdFormat.REWARDED_AD.getName(),
                "com.brivatix.mediation.loader.PubNativeRewardedAd");

        // UNITY ADS
        register("UnityAds" + AdFormat.BANNER.getName(),
                "com.brivatix.mediation.loader.UnityAdsBannerAd");
        register("UnityAds" + AdFormat.INTERSTITIAL.getName(),
                "com.brivatix.mediation.loader.UnityAdsInterstitialAd");
        register("UnityAds" + AdFormat.REWARDED_AD.getName(),
                "com.brivatix.mediation.loader.UnityAdsRewardAd");

        // VUNGLE
        register("Vungle" + AdFormat.BANNER.getName(),
                "com.brivatix.mediation.loader.VungleBannerAd");
        register("Vungle" + AdFormat.INTERSTITIAL.getName(),
                "com.brivatix.mediation.loader.VungleInterstitialAd");
        register("Vungle" + AdFormat.REWARDED_AD.getName(),
                "com.brivatix.mediation.loader.VungleRewardAd");

    }

    /**
     * Adds or replaces a mapping. A null or empty key or value is ignored without any signal,
     * leaving any existing entry unchanged. Because put lowercases the key, registering "ADMOB"
     * plus a format name overwrites the built-in "AdMob" entry for that format.
     */
    public static void register(final String key, final String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            classMap.put(key, value);
        }
    }

    public static String getClassName(final String adNetwork, final AdFormat adFormat) {
        // The key is plain concatenation with no separator, matching how the static block builds
        // keys. A null adNetwork becomes the text "null" rather than throwing, while a null
        // adFormat throws on getName.
        final String key = adNetwork + adFormat.getName();
        // Returns null when nothing is registered for the key; for example "ADMOB" with
        // AdFormat.BANNER lowercases to the same key as the "AdMob" banner entry and finds it.
        return classMap.get(key.toLowerCase(Locale.US));
    }
}
