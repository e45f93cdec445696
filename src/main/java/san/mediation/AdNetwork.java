/*
 * Lists the mediated ad networks, each with a display name, the name of an init helper class and
 * the name of a class from that network's SDK. networkName is the same prefix AdClassRegistry uses
 * to build its lookup keys. The three-argument constructor leaves needInitInActivity and
 * needAzFromGp false, and the five-argument one sets them. All fields are public and mutable.
 */
package san.mediation;

/**
 * Describes the supported ad networks
 */
public enum AdNetwork {
    ADCOLONY("AdColony", "com.brivatix.mediation.helper.AdColonyHelper",
            "com.adcolony.sdk.AdColony"),
    /**
     * ADMOB, IRONSOURCE and MOPUB pass true for needInitInActivity; FACEBOOK is the only constant
     * with needAzFromGp set to true.
     */
    ADMOB("AdMob", "com.brivatix.mediation.helper.AdMobHelper",
            "com.google.android.gms.ads.MobileAds", true, false),
    APPLOVIN("AppLovin", "com.brivatix.mediation.helper.AppLovinHelper",
            "com.applovin.sdk.AppLovinSdk"),
    FACEBOOK("Facebook", "com.brivatix.mediation.helper.FacebookHelper",
            "com.facebook.ads.AudienceNetworkAds", false, true),
    FYBER("Fyber", "com.brivatix.mediation.helper.FyberHelper",
            "com.fyber.inneractive.sdk.external.InneractiveAdManager"),
    IRONSOURCE("IronSource", "com.brivatix.mediation.helper.IronSourceHelper",
            "com.ironsource.mediationsdk.IronSource", true, false),
    MINTEGRAL("MobVista", "com.brivatix.mediation.helper.MintegralHelper",
            "com.mbridge.msdk.MBridgeSDK"),
    MOPUB("MoPub", "com.brivatix.mediation.helper.MoPubHelper",
            "com.mopub.common.MoPub", true, false),
    PANGLE("Pangle", "com.brivatix.mediation.helper.PangleHelper",
            "com.bytedance.sdk.openadsdk.TTAdSdk"),
    PUBNATIVE("PubNative", "com.brivatix.mediation.helper.PubNativeHelper",
            "net.pubnative.lite.sdk.HyBid"),
    UNITYADS("UnityAds", "com.brivatix.mediation.helper.UnityAdsHelper",
            "com.unity3d.ads.UnityAds"),
    VUNGLE("Vungle", "com.brivatix.mediation.helper.VungleHelper",
            "com.vungle.warren.Vungle"),
    ;

    /**
     * isSupport and networkVersion start as false and empty, and nothing in this enum changes
     * them. Because each constant is a single shared instance, any value assigned elsewhere is
     * seen by all code that reads it.
     */
    public boolean isSupport = false;
    public String networkVersion = "";
    public String networkName;
    public String initHelperClazz;
    public String necessaryClazzName;
    public boolean needInitInActivity;
    public boolean needAzFromGp;

    AdNetwork(final String name, final String azHelper, final String necClazz) {

        this.networkName = name;
        this.initHelperClazz = azHelper;
        this.necessaryClazzName = necClazz;
    }

    AdNetwork(final String name, final String azHelper, final String necClazz, boolean needInitInActivity, boolean needAzFromGp) {
        this.networkName = name;
        this.initHelperClazz = azHelper;
        this.necessaryClazzName = necClazz;
        this.needInitInActivity = needInitInActivity;
        this.needAzFromGp = needAzFromGp;
    }
}
