/*
 * Walks the adapter once through init and through each of its five ad formats, printing every
 * listener callback to standard output instead of asserting on it. The adapter class is found by
 * name and built with its static setupAdapter, so the code sees it only as AbstractAdapter and as
 * each mediation interface. print gives a logging proxy for any listener interface. The steps must
 * run in order: set the context and availableListener, then init, then load, then show an ad of
 * the same id, then tap and close. tapAndClose acts on whichever dialog opened last.
 */
package com.talvirio.sdk.ads.mediation;

import android.app.Activity;
import android.app.Dialog;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.base.MediationAppOpenAd;
import com.talvirio.sdk.ads.mediation.base.MediationBannerAd;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationNativeAd;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedVideoAd;
import com.talvirio.sdk.ads.nativead.custom.CustomNoxNativeView;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsLoadListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.Arrays;

// README example: the mediation host's part for the Pangle adapter, against the Pangle stand-in. It sets
// the adapter up by name, inits it, loads and shows each format, and prints every callback.
// Run: mvn -B test -Dtest=TikTokAdapterExample
@RunWith(RobolectricTestRunner.class)
public class TikTokAdapterExample {

    @SuppressWarnings("unchecked")
    private static <T> T print(Class<T> type) {
        // Every call returns null, so this works only for listener methods that return void or an
        // object; a primitive return type would throw.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            // No-argument callbacks print a bare name, such as
            // "OnAdapterInitListener.onInitSuccess"; others print their arguments, such as
            // "[null]".
            System.out.println(type.getSimpleName() + "." + m.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        });
    }

    // A person taps the full-screen ad, then closes it.
    private static void tapAndClose() {
        // A full-screen ad appears as the latest Dialog, so this must run right after its show
        // call; button1 reports a click and closeButton reports a close.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(android.R.id.button1).performClick();
        dialog.findViewById(android.R.id.closeButton).performClick();
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // setupAdapter is static, so invoke gets null for the target and "TikTok" as the name.
        AbstractAdapter adapter = (AbstractAdapter) Class.forName("com.talvirio.sdk.ads.adapters.tiktok.TikTokAdapter")
                .getMethod("setupAdapter", String.class).invoke(null, "TikTok");
        // The context and availableListener are set before init, because later load and show
        // failures report through availableListener.
        adapter.setContext(activity);
        adapter.availableListener = print(OnVideoPlacementAvailableListener.class);
        AdUnitEntity unit = new AdUnitEntity();
        // Init needs a network app id; TikTokAdapterTest shows that an empty AdUnitEntity leads to
        // onInitFailed.
        unit.setNetworkAppId("app-1");
        adapter.initForResult(activity, unit, print(OnAdapterInitListener.class));
        System.out.println("Pangle " + adapter.getMediationSDKVersion() + ", adapter " + adapter.getAdapterVersion());

        // The same adapter object implements every mediation interface, so each cast reuses the
        // initialised instance.
        MediationInterstitialAd interstitial = (MediationInterstitialAd) adapter;
        // Arguments are placement id, slot id, ad id, unit and listener; the show call must use
        // the same ad id "i1" to find the loaded ad.
        interstitial.loadInterstitialAd(activity, "inter", "slot-i", "i1", unit, print(OnInterstitialLoadListener.class));
        interstitial.showInterstitialAd(activity, new InterstitialAd("inter", "i1"), print(OnInterstitialShowListener.class));
        tapAndClose();

        MediationRewardedVideoAd rewarded = (MediationRewardedVideoAd) adapter;
        rewarded.loadRewardedVideo(activity, "video", "slot-r", "r1", unit, print(OnRewardedVideoLoadListener.class));
        rewarded.showRewardedVideo(activity, new RewardedVideoAd("video", "r1"), print(OnAdapterVideoShowListener.class));
        tapAndClose();

        MediationAppOpenAd appOpen = (MediationAppOpenAd) adapter;
        // App-open takes a size, passed as null here; the test passes 320x50.
        appOpen.loadAppOpenAds(activity, "open", "slot-o", "o1", unit, null, print(OnAppOpenAdsLoadListener.class));
        appOpen.showAppOpenAds(activity, new AppOpenAd("open", "o1"), print(OnAppOpenAdsShowListener.class));
        tapAndClose();

        MediationBannerAd banner = (MediationBannerAd) adapter;
        NoxBannerView bannerView = new NoxBannerView(activity);
        // The banner container is attached as the activity's content before show, which adds the
        // ad view to it as child 0.
        activity.setContentView(bannerView);
        banner.loadBannerAd(activity, "banner", "slot-b", "b1", unit, new AdSize(320, 50), print(OnBannerAdListener.class));
        banner.showBannerAd(bannerView, new BannerAd("banner", "b1"), print(OnBannerShowListener.class));
        // Clicking the added ad view reports onBannerClick.
        bannerView.getChildAt(0).performClick();

        MediationNativeAd nativeAd = (MediationNativeAd) adapter;
        CustomNoxNativeView nativeView = new CustomNoxNativeView(activity);
        activity.setContentView(nativeView);
        nativeAd.loadNativeAd(activity, "native", "slot-n", "n1", unit, null, print(OnNativeLoadListener.class));
        // A template type of -1 selects the custom view that show fills; the test shows that 0
        // ends in "templateType is not custom".
        nativeAd.showNativeAd(nativeView, new NativeAd("native", "n1", -1), print(OnNativeShowListener.class));
        nativeView.getCallToAction().performClick();
        // The head text comes from the slot id, so this prints "native: Ad slot-n / Open".
        System.out.println("native: " + nativeView.getHeadView().getText() + " / " + nativeView.getCallToAction().getText());
    }
}
