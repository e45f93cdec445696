/*
 * Tests TelnonoSDKUnityPlugin, the launcher activity that receives the game's calls and passes
 * them to the Telnono SDK. It checks init and option hand-off, banner and native placement in the
 * content root, cached banners, cache-wait and revenue listeners, and how errors raised inside
 * listeners are reported back. setUp clears the static SDK instance and builds a fresh activity,
 * so no test sees another's token, options or views. Banner and Native record every callback into
 * `heard`, and each test checks that list in order.
 */
package com.telnono.noxmobiunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.export.entity.AiadNative;
import com.talvirio.sdk.export.entity.NoxEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TelnonoSDKUnityPluginTest {

    /**
     * Callbacks from every listener, in the order they arrived.
     */
    private final List<String> heard = new ArrayList<>();
    private TelnonoSDKUnityPlugin plugin;

    @Before
    public void setUp() throws Exception {
        Field sdk = Telnono.class.getDeclaredField("instance");
        sdk.setAccessible(true);
        // Clearing the static singleton makes getInstance start over, so options set in one test
        // don't show up in another.
        sdk.set(null, null);
        plugin = Robolectric.buildActivity(TelnonoSDKUnityPlugin.class).setup().get();
    }

    @Test
    public void startsAsTheLauncherActivity() {
        assertEquals(TelnonoSDKUnityPlugin.class.getName(), plugin.getPackageManager()
                .getLaunchIntentForPackage(plugin.getPackageName()).getComponent().getClassName());
        assertSame(plugin, TelnonoSDKUnityPlugin.getInstance());
        // Once the activity is created, both static accessors return it.
        assertSame(plugin, TelnonoSDKUnityPlugin.getCurrentActivity());
    }

    @Test
    public void initHandsTheUnityActivityTokenAndKeyToTheSdk() {
        plugin.init("token", "key");

        Telnono sdk = Telnono.getInstance();
        assertSame(plugin, sdk.getActivity());
        assertEquals("token", sdk.getToken());
        assertEquals("key", sdk.getAppKey());
    }

    @Test
    public void eachSetterSendsAllOptions() {
        plugin.setDebug(true);
        plugin.setTestMode(true);
        plugin.setAdjustAdEvent("imp", "click");
        plugin.setMuted(false);

        // After four setters the options hold all four sets of values at once.
        assertEquals("debug=true, testMode=true, muted=false, adjustImpressionRevenueEvent=imp, adjustClickEvent=click",
                Telnono.getInstance().getTelnonoOptions().toString());
    }

    @Test
    public void debugViewOpensOnThePlugin() {
        plugin.showDebugView();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void bannersSitAtXYOrAtAFixedPositionAndHide() {
        // loadBannerAd both loads and shows, so "loaded" is followed at once by "impression".
        plugin.loadBannerAd(new Banner("abs", 0));
        plugin.loadFixedBannerAd(new Banner("fixed", Gravity.BOTTOM));

        assertEquals(List.of("abs loaded", "abs impression", "fixed loaded", "fixed impression"), heard);
        NoxBannerView abs = (NoxBannerView) content().getChildAt(0);
        // In x/y mode the banner sits at top-left and is moved by poX 10 and poY 20; offsetY -5 is
        // not applied.
        assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams) abs.getLayoutParams()).gravity);
        assertEquals(10f, abs.getTranslationX(), 0f);
        assertEquals(20f, abs.getTranslationY(), 0f);
        assertEquals("Banner", ((TextView) abs.getChildAt(0)).getText());
        NoxBannerView fixed = (NoxBannerView) content().getChildAt(1);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) fixed.getLayoutParams()).gravity);
        // A fixed banner takes its place from gravity and moves only by its offset, here offsetY
        // -5.
        assertEquals(-5f, fixed.getTranslationY(), 0f);

        plugin.hideBannerAd("abs");
        // Hiding "abs" removes its view, and "fixed" moves to index 0.
        assertEquals(1, content().getChildCount());
        assertSame(fixed, content().getChildAt(0));
    }

    @Test
    public void cachedBannerShowsOnceAfterItLoaded() {
        Banner banner = new Banner("cached", Gravity.TOP);
        // Showing before any load fails with code 1; Banner leaves out the message for codes other
        // than -1.
        plugin.showBannerAd(banner);
        // The cached load reports loaded but no impression until it is shown.
        plugin.loadCachedBannerAd(banner);
        assertTrue(plugin.isBannerAdAvailable("cached"));
        plugin.showBannerAd(banner);

        // The show used up the cached banner.
        assertFalse(plugin.isBannerAdAvailable("cached"));
        assertEquals(List.of("cached error 1", "cached loaded", "cached impression"), heard);
        // The banner view holds one ad child after a single show.
        assertEquals(1, ((ViewGroup) content().getChildAt(0)).getChildCount());
    }

    @Test
    public void nativeLoadsShowsAndHides() {
        Native ad = new Native();
        // A successful request reports code 0 and stores the ad for showNative.
        plugin.loadNative(ad);
        plugin.showNative(ad, ad.loaded);

        assertEquals(List.of("native request 0", "native impression"), heard);
        NoxNativeView view = (NoxNativeView) content().getChildAt(0);
        // Translation equals the listener's poX of 30.
        assertEquals(30f, view.getTranslationX(), 0f);
        assertEquals("Native", ((TextView) view.getChildAt(0)).getText());

        plugin.hideNative("native");
        assertEquals(0, content().getChildCount());
    }

    @Test
    public void failuresInsideTheHandlersReachTheListeners() {
        // An exception thrown from the listener inside the load is caught and reported as
        // onAdError(-1, "plugin exception"), and no loaded or impression callback is heard.
        plugin.loadBannerAd(new Banner("broken", 0) {
            @Override
            public int getPoX() {
                throw new IllegalStateException();
            }
        });
        // For native, the same failure arrives as a finished request with code -1.
        plugin.loadNative(new Native() {
            @Override
            public int getPoX() {
                throw new IllegalStateException();
            }
        });
        Native hidden = new Native();
        plugin.loadNative(hidden);
        // With hideNative called after the load, the show that follows ends in onTemplateError(-1,
        // "plugin exception") instead of an impression.
        plugin.hideNative("native");
        plugin.showNative(hidden, hidden.loaded);

        assertEquals(List.of("broken error -1 plugin exception", "native request -1",
                "native request 0", "native template error -1 plugin exception"), heard);
    }

    @Test
    public void fullScreenContextsReachTheirHandlers() throws Exception {
        NoxInterstitialListener interstitial = new NoxInterstitialListener() { };
        NoxVideoAdListener video = new NoxVideoAdListener() { };
        NoxRewardVideoAdListener reward = new NoxRewardVideoAdListener() { };
        NoxRewardedInterstitialAdListener rewardedInterstitial = new NoxRewardedInterstitialAdListener() { };
        plugin.setInterstitialContext(interstitial);
        plugin.setVideoContext(video);
        plugin.setRewardVideoContext(reward);
        plugin.setRewardedInterstitialContext(rewardedInterstitial);

        // Each set*Context call stores its listener in the matching handler, where listenerOf
        // finds the same instance.
        assertSame(interstitial, listenerOf(plugin.getInterstitialHandler()));
        assertSame(video, listenerOf(plugin.getVideoHandler()));
        assertSame(reward, listenerOf(plugin.getRewardVideoHandler()));
        assertSame(rewardedInterstitial, listenerOf(plugin.getRewardedInterstitialHandler()));
    }

    @Test
    public void waitHearsEachCacheOfItsPlacementUntilRemoved() {
        // The wait hears only caches of "wait", and it fires before that banner's own "loaded"
        // callback.
        plugin.waitAdCacheForSuccess("wait", pid -> heard.add("cached " + pid));
        plugin.loadCachedBannerAd(new Banner("other", 0));
        plugin.loadCachedBannerAd(new Banner("wait", 0));
        plugin.removeWaitAdCacheListener("wait");
        // After removal, a cache of "wait" reaches only the banner's own listener.
        plugin.loadCachedBannerAd(new Banner("wait", 0));

        assertEquals(List.of("other loaded", "cached wait", "wait loaded", "wait loaded"), heard);
    }

    @Test
    public void revenueListenerHearsEachImpression() {
        plugin.registerAdRevenueListener((pid, revenue) -> heard.add("revenue " + pid + " " + revenue));
        plugin.loadBannerAd(new Banner("paid", 0));

        // Revenue is reported after the impression, with the banner id and 0.0.
        assertEquals(List.of("paid loaded", "paid impression", "revenue paid 0.0"), heard);
    }

    private ViewGroup content() {
        // The activity's content root, where the plugin adds banner and native views.
        return plugin.findViewById(android.R.id.content);
    }

    private static Object listenerOf(Object handler) throws Exception {
        // The handlers keep their listener in a private field named "listener", read here by
        // reflection.
        Field field = handler.getClass().getDeclaredField("listener");
        field.setAccessible(true);
        return field.get(handler);
    }

    /**
     * Fixed poX 10, poY 20 and offsets 0 and -5, so the tests can check how each placement mode
     * uses them.
     */
    private class Banner implements NoxAdBannerListener {
        final String id;
        final int pos;

        Banner(String id, int pos) {
            this.id = id;
            this.pos = pos;
        }

        public String getBannerID() { return id; }
        public int getPoX() { return 10; }
        public int getPoY() { return 20; }
        public int getFixedPos() { return pos; }
        public int getOffsetX() { return 0; }
        public int getOffsetY() { return -5; }
        public void onAdLoaded() { heard.add(id + " loaded"); }
        public void onAdImpression() { heard.add(id + " impression"); }
        public void onAdClick() { heard.add(id + " click"); }
        public void onAdError(int code, String message) {
            heard.add(id + " error " + code + (code == -1 ? " " + message : ""));
        }
    }

    /**
     * Placed at 30, 40; `loaded` keeps the ad from onRequestFinish so a test can pass it to
     * showNative.
     */
    private class Native implements NoxAdNativeListener {
        AiadNative loaded;

        public String getNativeID() { return "native"; }
        public int getPoX() { return 30; }
        public int getPoY() { return 40; }
        public void onRequestFinish(NoxEvent event, AiadNative ad) {
            loaded = ad;
            heard.add("native request " + event.getCode());
        }
        public void onTemplateImpression() { heard.add("native impression"); }
        public void onTemplateClick() { heard.add("native click"); }
        public void onTemplateError(int code, String message) {
            heard.add("native template error " + code + " " + message);
        }
    }
}
