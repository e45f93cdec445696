/*
 * Robolectric tests that build banners through BannerFactory from JSON ad data and render them
 * into a MadsBannerView container. The listener writes every callback into one list, the view
 * itself for a load and strings for error, impression and click, so each test can assert the exact
 * order. Type 5 takes a sized image creative, type 3 an HTML tag shown in a WebView and type 1 a
 * title and subtitle. A creative whose size differs from AdSize.BANNER reports error 1006 and
 * renders nothing.
 */
package san.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brivatix.ads.AdError;
import com.brivatix.ads.AdSize;
import com.brivatix.mads.banner.BannerListener;
import com.brivatix.mads.banner.MadsBannerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import san.ad.AdData;
import san.util.ContextHolder;

@RunWith(RobolectricTestRunner.class)
public class SingleImageBannerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    {
        // Initializers run in textual order, so this runs after app is set and before any banner
        // is built.
        ContextHolder.setContext(app); // as SanAdSdk.init does
    }
    private final List<Object> events = new ArrayList<>();
    private final BannerListener listener = new BannerListener() {
        public void onAdLoaded(View bannerView) { events.add(bannerView); }
        public void onAdError(AdError error) { events.add("error " + error.getErrorCode()); }
        public void onAdImpression() { events.add("impression"); }
        public void onAdClicked() { events.add("clicked"); }
    };

    private MadsBannerView load(String size) throws Exception {
        // Builds a type 5 creative from the given width and height fields plus an image_url entry.
        return load(5, size + ",\"image_url\":\"\"");
    }

    private MadsBannerView load(int type, String creative) throws Exception {
        MadsBannerView container = new MadsBannerView(app);
        // Because the ad names an app package, a click opens that app's store page rather than the
        // landing page, as the tests assert.
        AdData ad = new AdData(new JSONObject("{\"landing_page\":\"https://land.example/b\",\"app\":"
                + "{\"package_name\":\"com.x.game\"},\"creative\":{" + creative + "}}"));
        // The load is reported before loadBanner returns, which is why the tests read the events
        // right after this call.
        BannerFactory.getInstance().createBanner(type).loadBanner(app, AdSize.BANNER, container, ad, listener);
        return container;
    }

    @Test
    public void bannerRendersIntoTheViewReportsImpressionOnScreenAndClick() throws Exception {
        MadsBannerView container = load("\"width\":320,\"height\":50");
        // A 320x50 creative matches the banner size and fills the container with two children; the
        // first is the view passed to onAdLoaded.
        assertEquals(2, container.getChildCount());
        assertEquals(List.of(container.getChildAt(0)), events);

        // Nothing beyond the load is reported until the container is shown in a resumed activity,
        // which triggers the impression.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(container);
        assertEquals("impression", events.get(1));

        container.getChildAt(0).performClick();
        // Click work is run by draining the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("clicked", events.get(2));
        // an app ad's click opens its store page
        assertEquals("https://play.google.com/store/apps/details?id=com.x.game",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void htmlAndGenericBannersRenderIntoTheViewAndReportLoad() throws Exception {
        MadsBannerView html = load(3, "\"js_tag\":\"<a href=x>ad</a>\"");
        WebView webView = (WebView) html.getChildAt(0);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The shadow WebView loads no pages itself, so the test calls onPageFinished by hand,
        // which reports the load with the WebView.
        client.onPageFinished(webView, "about:blank");
        assertEquals(List.of(webView), events);
        // Returning true means the banner takes over the navigation; since the ad names an app,
        // its store page opens instead of the requested URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://land.example/w")); // a click after load
        assertEquals("https://play.google.com/store/apps/details?id=com.x.game",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("clicked", events.get(1));

        MadsBannerView generic = load(1, "\"title\":\"Game\",\"sub_title\":\"Play now\"");
        // The generic banner reports its load at once, after the HTML banner's two events.
        assertEquals(List.of(webView, "clicked", generic.getChildAt(0)), events);
        // The title text sits in the first child of the second child of the banner's root view.
        assertEquals("Game", ((TextView) ((ViewGroup) ((ViewGroup) generic.getChildAt(0)).getChildAt(1)).getChildAt(0)).getText());
    }

    @Test
    public void creativeOfAnotherSizeFails() throws Exception {
        // A 300x250 creative does not match the 320x50 banner size, so nothing is added to the
        // container.
        assertEquals(0, load("\"width\":300,\"height\":250").getChildCount());
        assertEquals(List.of("error 1006"), events);
    }
}
