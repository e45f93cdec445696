/*
 * Tests TikTokAdapter the way the mediation host drives it, through setupAdapter,
 * AbstractAdapter's context, availableListener and initForResult, and then each format's load,
 * availability, show and destroy calls. rec builds a proxy for any listener interface that appends
 * "method[args]" to the shared `calls` list. Each test ends by comparing that list in full, so the
 * order of callbacks across all listeners is checked too. setUp has already run a successful init,
 * so every list starts with onInitSuccess. Full-screen formats are driven through their Dialog by
 * tapAndClose.
 */
package com.talvirio.sdk.ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.talvirio.sdk.ads.adapters.tiktok.TikTokAdapter;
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
import com.talvirio.sdk.ads.nativead.custom.CustomNoxNativeView;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsLoadListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The mediation host's part: set the adapter up by name, init it, then load and show through it.
@RunWith(RobolectricTestRunner.class)
public class TikTokAdapterTest {

    /**
     * Shared by every rec proxy, so callbacks from different listeners are recorded in one
     * sequence.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Reused by every load call; setUp gives it network app id "5001" before init.
     */
    private final AdUnitEntity unit = new AdUnitEntity();
    private final AdSize size = new AdSize(320, 50);
    private Activity activity;
    private TikTokAdapter adapter;
    /**
     * The same object typed as AbstractAdapter, which reaches the members the host uses.
     */
    private AbstractAdapter host;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = TikTokAdapter.setupAdapter("TikTok");
        host = adapter;
        host.setContext(activity);
        // Hears onVideoPlacementAvailableListener(placement, false) when a rewarded load or show
        // fails.
        host.availableListener = rec(OnVideoPlacementAvailableListener.class);
        unit.setNetworkAppId("5001");
        host.initForResult(activity, unit, rec(OnAdapterInitListener.class));
    }

    @SuppressWarnings("unchecked")
    private <T> T rec(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            // A lone null argument prints as "[null]", as in "onInterstitialLoadSuccess[null]";
            // no-argument callbacks print just their name.
            calls.add(m.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        });
    }

    // What a person does with a full-screen ad: tap it, then close it.
    private static void tapAndClose() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(android.R.id.button1).performClick();
        dialog.findViewById(android.R.id.closeButton).performClick();
        // The close button dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void interstitialShowsOnceThenIsGone() {
        adapter.loadInterstitialAd(activity, "p1", "s1", "a1", unit, rec(OnInterstitialLoadListener.class));
        assertTrue(adapter.isInterstitialAvailable("a1"));
        adapter.showInterstitialAd(activity, new InterstitialAd("p1", "a1"), rec(OnInterstitialShowListener.class));
        tapAndClose();
        // A shown ad is used up: its id is no longer available after one show.
        assertFalse(adapter.isInterstitialAvailable("a1"));
        assertEquals(List.of("onInitSuccess", "onInterstitialLoadSuccess[null]", "onInterstitialImpression",
                "onInterstitialClick", "onInterstitialClose"), calls);
    }

    @Test
    public void rewardedCarriesAmountAndPlacement() {
        adapter.loadRewardedVideo(activity, "p2", "s2", "a2", unit, rec(OnRewardedVideoLoadListener.class));
        assertTrue(adapter.isRewardedVideoAvailable("a2"));
        adapter.showRewardedVideo(activity, new RewardedVideoAd("p2", "a2"), rec(OnAdapterVideoShowListener.class));
        tapAndClose();
        assertFalse(adapter.isRewardedVideoAvailable("a2"));
        // The reward reports an amount of 1 and the placement "p2" from the RewardedVideoAd.
        assertEquals(List.of("onInitSuccess", "onLoadSuccess[null]", "onVideoStart", "onVideoClick",
                "onVideoRewarded[1, p2]", "onVideoClose"), calls);
    }

    @Test
    public void appOpenShowsOnceThenIsGone() {
        adapter.loadAppOpenAds(activity, "p3", "s3", "a3", unit, size, rec(OnAppOpenAdsLoadListener.class));
        assertTrue(adapter.isAppOpenAdAvailable("a3"));
        adapter.showAppOpenAds(activity, new AppOpenAd("p3", "a3"), rec(OnAppOpenAdsShowListener.class));
        tapAndClose();
        assertFalse(adapter.isAppOpenAdAvailable("a3"));
        assertEquals(List.of("onInitSuccess", "onAppOpenAdsLoadSuccess[null]", "onAppOpenAdsImpression",
                "onAppOpenAdsClick", "onAppOpenAdsClose"), calls);
    }

    @Test
    public void bannerReportsOnAdLoadedOncePerAdIdAndShowsInItsContainer() {
        OnBannerAdListener loadListener = rec(OnBannerAdListener.class);
        adapter.loadBannerAd(activity, "p4", "s4", "b1", unit, size, loadListener);
        // Loading "b1" twice reports onAdLoaded once; "b2" adds the second, so there are two
        // onAdLoaded calls for three loads.
        adapter.loadBannerAd(activity, "p4", "s4", "b1", unit, size, loadListener);
        adapter.loadBannerAd(activity, "p4", "s4", "b2", unit, size, loadListener);
        NoxBannerView container = new NoxBannerView(activity);
        activity.setContentView(container);
        adapter.showBannerAd(container, new BannerAd("p4", "b1"), rec(OnBannerShowListener.class));
        // The shown ad is the container's child 0, and clicking it reports onBannerClick.
        container.getChildAt(0).performClick();
        // Destroy removes the view from the container and forgets the ad, so the next show of "b1"
        // ends in onBannerError(-1, "third source error").
        adapter.destroyBannerAd(new BannerAd("p4", "b1"));
        assertEquals(0, container.getChildCount());
        adapter.showBannerAd(container, new BannerAd("p4", "b1"), rec(OnBannerShowListener.class));
        assertEquals(List.of("onInitSuccess", "onAdLoaded[null]", "onAdLoaded[null]", "onBannerImpression",
                "onBannerClick", "onBannerError[-1, third source error]"), calls);
    }

    @Test
    public void nativeFillsTheCustomViewWhoseViewsClick() {
        adapter.loadNativeAd(activity, "p5", "s5", "n1", unit, size, rec(OnNativeLoadListener.class));
        assertTrue(adapter.isNativeAdValid("n1"));
        CustomNoxNativeView view = new CustomNoxNativeView(activity);
        activity.setContentView(view);
        // Template type -1 fills the custom view, and both its call-to-action and head views
        // report onTemplateClick.
        adapter.showNativeAd(view, new NativeAd("p5", "n1", -1), rec(OnNativeShowListener.class));
        view.getCallToAction().performClick();
        view.getHeadView().performClick();
        // The head text comes from slot id "s5".
        assertEquals("Ad s5", view.getHeadView().getText().toString());
        assertEquals("Open", view.getCallToAction().getText().toString());
        // Template type 0 is rejected with "templateType is not custom" and nothing is filled.
        adapter.showNativeAd(view, new NativeAd("p5", "n1", 0), rec(OnNativeShowListener.class));
        adapter.destroyNativeAd("n1");
        assertFalse(adapter.isNativeAdValid("n1"));
        assertEquals(List.of("onInitSuccess", "onNativeLoadSuccess[null]", "onTemplateImpression", "onTemplateClick",
                "onTemplateClick", "onTemplateError[-1, templateType is not custom]"), calls);
    }

    @Test
    public void loadAndInitErrorsReachTheMediationListeners() {
        // With a non-empty slot this load succeeds and reports nothing, because the listener is
        // null; it stores rewarded ad "a".
        adapter.loadRewardedVideo(activity, "p", "s", "a", unit, null);
        // An empty slot id fails each format with code 400; rewarded and app-open give their own
        // messages, and rewarded also reports unavailable to availableListener first.
        adapter.loadInterstitialAd(activity, "p", "", "a", unit, rec(OnInterstitialLoadListener.class));
        adapter.loadRewardedVideo(activity, "p", "", "a", unit, rec(OnRewardedVideoLoadListener.class));
        adapter.loadAppOpenAds(activity, "p", "", "a", unit, size, rec(OnAppOpenAdsLoadListener.class));
        adapter.loadBannerAd(activity, "p", "", "a", unit, size, rec(OnBannerAdListener.class));
        adapter.loadNativeAd(activity, "p", "", "a", unit, size, rec(OnNativeLoadListener.class));
        // A unit without a network app id fails init with onInitFailed.
        host.initForResult(activity, new AdUnitEntity(), rec(OnAdapterInitListener.class));
        // A failed reload drops the rewarded ad loaded before under the same id.
        assertFalse(adapter.isRewardedVideoAvailable("a"));
        assertEquals(List.of("onInitSuccess", "onInterstitialLoadFailed[400, slot id is empty]",
                "onVideoPlacementAvailableListener[p, false]", "onLoadFailed[400, third load failed]",
                "onAppOpenAdsLoadFailed[400, appOpen ad loade failed]", "onAdError[400, slot id is empty]",
                "onNativeLoadFailed[400, slot id is empty]", "onInitFailed"), calls);
    }

    @Test
    public void showingOrAskingForAnAdIdNeverLoadedFails() {
        // "x" is loaded only as an interstitial, so showing "x" as any other format fails, each
        // with its own message.
        adapter.loadInterstitialAd(activity, "p", "s", "x", unit, null);
        adapter.showRewardedVideo(activity, new RewardedVideoAd("p", "x"), rec(OnAdapterVideoShowListener.class));
        adapter.showAppOpenAds(activity, new AppOpenAd("p", "x"), rec(OnAppOpenAdsShowListener.class));
        adapter.showNativeAd(new CustomNoxNativeView(activity), new NativeAd("p", "x", -1),
                rec(OnNativeShowListener.class));
        adapter.showInterstitialAd(activity, new InterstitialAd("p", "y"), rec(OnInterstitialShowListener.class));
        // None of the failed shows leaves an available ad behind.
        assertFalse(adapter.isRewardedVideoAvailable("x") || adapter.isAppOpenAdAvailable("x")
                || adapter.isNativeAdValid("x") || adapter.isInterstitialAvailable("y"));
        // The failed app-open show leaves the interstitial of the same id alone.
        assertTrue(adapter.isInterstitialAvailable("x"));
        assertEquals(List.of("onInitSuccess", "onVideoPlacementAvailableListener[p, false]",
                "onVideoError[-1, third source error]", "onAppOpenAdsError[-1, ad source is null]",
                "onTemplateError[-1, nativeAd is null]", "onInterstitialError[-1, third source error]"), calls);
    }

    // Instrumented, so that System.currentTimeMillis() follows Robolectric's clock.
    @Test
    @Config(instrumentedPackages = "com.talvirio.sdk.ads")
    public void interstitialAndRewardedExpireAfterAnHourAppOpenDoesNot() {
        // Loaded with null listeners, so nothing is added to calls.
        adapter.loadInterstitialAd(activity, "p", "s", "i", unit, null);
        adapter.loadRewardedVideo(activity, "p", "s", "r", unit, null);
        adapter.loadAppOpenAds(activity, "p", "s", "o", unit, size, null);
        // 59 minutes is still inside the hour, so both are still available.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
        assertTrue(adapter.isInterstitialAvailable("i") && adapter.isRewardedVideoAvailable("r"));
        // 59 + 2 = 61 minutes goes past the hour, so interstitial and rewarded expire while
        // app-open stays available.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        assertFalse(adapter.isInterstitialAvailable("i") || adapter.isRewardedVideoAvailable("r"));
        assertTrue(adapter.isAppOpenAdAvailable("o"));
    }
}
