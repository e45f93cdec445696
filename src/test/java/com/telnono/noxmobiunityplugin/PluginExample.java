/*
 * Starts the plugin activity through its full Robolectric lifecycle and calls it in the order the
 * game's side would, printing SDK state, listener callbacks and the final layout. Init passes
 * token and key, and the setters that follow fill the SDK options printed next. The cache-wait
 * listener is registered before the cached banner loads, so it fires, and it is removed
 * afterwards. The native listener shows its ad from inside onRequestFinish. After the main looper
 * idles, each ad view under the content root is printed with its position and size, and hiding the
 * bottom banner removes one of them.
 */
package com.telnono.noxmobiunityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.export.entity.AiadNative;
import com.talvirio.sdk.export.entity.NoxEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would and plays the game's C# side:
 * mvn -B test -Dtest=PluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    @Test
    public void run() {
        // setup runs create, start and resume, so the plugin is a live activity before any call.
        TelnonoSDKUnityPlugin plugin = Robolectric.buildActivity(TelnonoSDKUnityPlugin.class).setup().get();
        plugin.init("demo-token", "demo-app-key");
        plugin.setMuted(true);
        plugin.setAdjustAdEvent("imp_event", "click_event");
        // The plugin hands its values to the Telnono singleton, so they are read back from there.
        Telnono sdk = Telnono.getInstance();
        System.out.println("SDK got " + sdk.getToken() + ", " + sdk.getAppKey() + ", " + sdk.getTelnonoOptions());

        plugin.registerAdRevenueListener((pid, revenue) -> System.out.println("revenue " + pid + ": " + revenue));
        plugin.waitAdCacheForSuccess("cached", pid -> System.out.println("wait: " + pid + " is cached"));
        // Fixed position 0 places the banner by its x and y, 40 and 60; the test shows these
        // become the view's translation with TOP|LEFT gravity.
        plugin.loadBannerAd(new Banner("top-left", 40, 60, 0));
        // A fixed banner is placed by gravity, so its x and y of 0 play no part.
        plugin.loadFixedBannerAd(new Banner("bottom", 0, 0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        Banner cached = new Banner("cached", 0, 0, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // A cached load only loads; it reports availability until showBannerAd uses it up.
        plugin.loadCachedBannerAd(cached);
        System.out.println("cached available: " + plugin.isBannerAdAvailable("cached"));
        plugin.showBannerAd(cached);
        // Done after the cached load, so the wait callback above has already printed once.
        plugin.removeWaitAdCacheListener("cached");

        NoxAdNativeListener nativeAd = new NoxAdNativeListener() {
            public String getNativeID() { return "native"; }
            public int getPoX() { return 100; }
            public int getPoY() { return 300; }
            public void onRequestFinish(NoxEvent event, AiadNative ad) {
                System.out.println("native request: " + event.getCode() + " " + event.getMessage());
                // Shows the ad as soon as its request finishes, using the ad this callback was
                // given.
                plugin.showNative(this, ad);
            }
            public void onTemplateImpression() { System.out.println("native impression"); }
            public void onTemplateClick() { System.out.println("native click"); }
            public void onTemplateError(int code, String message) { System.out.println("native error " + message); }
        };
        plugin.loadNative(nativeAd);

        // Runs the work queued on the main looper, so the printed positions and sizes reflect any
        // posted changes.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = plugin.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View view = content.getChildAt(i);
            System.out.println(view.getClass().getSimpleName() + " at x=" + view.getX() + " y=" + view.getY()
                    + " size " + view.getWidth() + "x" + view.getHeight() + " in " + content.getWidth() + "x" + content.getHeight());
        }
        // Hiding by id removes that banner's view, so the count printed next is one less.
        plugin.hideBannerAd("bottom");
        System.out.println("views after hiding the bottom banner: " + content.getChildCount());
    }

    /**
     * Each instance's fixed values are read by the plugin through the getters; offsets are always
     * 0 here.
     */
    private static class Banner implements NoxAdBannerListener {
        final String id;
        final int x;
        final int y;
        final int pos;

        Banner(String id, int x, int y, int pos) {
            this.id = id;
            this.x = x;
            this.y = y;
            this.pos = pos;
        }

        public String getBannerID() { return id; }
        public int getPoX() { return x; }
        public int getPoY() { return y; }
        public int getFixedPos() { return pos; }
        public int getOffsetX() { return 0; }
        public int getOffsetY() { return 0; }
        public void onAdLoaded() { System.out.println("banner " + id + " loaded"); }
        public void onAdImpression() { System.out.println("banner " + id + " impression"); }
        public void onAdClick() { System.out.println("banner " + id + " click"); }
        public void onAdError(int code, String message) { System.out.println("banner " + id + " error " + message); }
    }
}
