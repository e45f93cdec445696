/*
 * Robolectric tests for FullScreenAdActivity showing native, web and video ads from JSON ad data
 * as rewarded ads, plus a TextProgress button made in code. show() calls the static
 * FullScreenAdActivity.show, which starts the activity by intent, then builds that intent's
 * activity and runs it through create, start and resume. The listener appends shown, clicked,
 * completed, closed and show errors to events, and the tests check their exact order, with
 * completed marking the reward. Timed steps are driven by idling the main looper or by calling the
 * video view's playback callbacks directly.
 */
package san.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brivatix.R;
import com.brivatix.ads.AdError;
import com.brivatix.ads.AdFormat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import san.ad.AdData;
import san.video.FullScreenVideoView;
import san.util.Await;
import san.util.ContextHolder;
import san.widget.TextProgress;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    {
        // Runs after the app field is set and before any show call.
        ContextHolder.setContext(app); // as SanAdSdk.init does
    }
    final List<String> events = new ArrayList<>();

    private final FullScreenAdListener listener = new FullScreenAdListener() {
        public void onAdLoaded() { }
        public void onAdClicked() { events.add("clicked"); }
        public void onAdClosed() { events.add("closed"); }
        public void onAdShown() { events.add("shown"); }
        public void onAdLoadError(AdError adError) { }
        public void onAdCompleted() { events.add("completed"); }
        public void onAdShowError(AdError adError) { events.add("error " + adError.getErrorCode()); }
    };

    private ActivityController<FullScreenAdActivity> show(String json) throws Exception {
        FullScreenAdActivity.show(app, new AdData(new JSONObject(json)), AdFormat.REWARDED_AD, listener);
        // The activity is built from the intent that show started, so it receives whatever show
        // put into it.
        return Robolectric.buildActivity(FullScreenAdActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void nativeAdShowsCountsDownOpensItsLandingPageOnClickAndCloses() throws Exception {
        ActivityController<FullScreenAdActivity> controller = show("{\"formatid\":2,\"landing_page\":"
                + "\"https://land.example/n\",\"creative\":{\"title\":\"Game\",\"reward_seconds\":2}}");
        FullScreenAdActivity activity = controller.get();
        // shown is reported during setup, while the close button stays hidden until the countdown
        // ends.
        assertEquals(List.of("shown"), events);
        View close = activity.findViewById(R.id.iv_close);
        assertEquals(View.GONE, close.getVisibility());

        // A click on the foreground opens the landing page and reports clicked.
        activity.findViewById(R.id.fl_foreground).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://land.example/n", shadowOf(app).getNextStartedActivity().getDataString());

        // With reward_seconds 2, three seconds of main-looper time run the countdown past its end,
        // which reports completed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(List.of("shown", "clicked", "completed"), events);
        close.performClick();
        assertTrue(activity.isFinishing());
        controller.destroy();
        // closed is in the list once the activity has been destroyed.
        assertEquals(List.of("shown", "clicked", "completed", "closed"), events);
    }

    @Test
    public void webAdCountsANavigationAfterItsPageAsAClick() throws Exception {
        FullScreenAdActivity activity = show("{\"formatid\":3,\"creative\":{\"js_tag\":\"<a href=x>ad</a>\"}}").get();
        // The web ad's WebView is the first child of the foreground frame.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.fl_foreground)).getChildAt(0);
        ShadowWebView shadow = shadowOf(webView);
        // The WebView client is set after setup returns, so the test polls for it before using it.
        Await.until(() -> shadow.getWebViewClient() != null);
        // The js_tag is loaded as data, with or without a base URL.
        assertTrue(shadow.getLastLoadDataWithBaseURL() != null || shadow.getLastLoadData() != null);
        // Robolectric's WebView loads no pages, so the finished page is signalled by hand.
        shadow.getWebViewClient().onPageFinished(webView, "about:blank");
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://land.example/w"));
        assertEquals("https://land.example/w", shadowOf(app).getNextStartedActivity().getDataString());
        // completed arrives with the finished page, before the click; the navigated URL itself is
        // opened, not a store page.
        assertEquals(List.of("shown", "completed", "clicked"), events);
    }

    @Test
    public void unknownFormatIsAShowError() throws Exception {
        // formatid 9 matches no ad type, so the activity finishes at once and reports show error
        // 1004 without a shown event.
        assertTrue(show("{\"formatid\":9}").get().isFinishing());
        assertEquals(List.of("error 1004"), events);
    }

    /**
     * A rewarded video with a 5-second reward time; the tests call the video view's callbacks
     * directly instead of playing the file.
     */
    private static final String VIDEO = "{\"formatid\":1,\"creative\":{\"video_url\":\"file:///v.mp4\",\"reward_seconds\":5}}";

    @Test
    public void videoAdPlaysToItsRewardTimeThenClosesThroughItsEndState() throws Exception {
        ActivityController<FullScreenAdActivity> controller = show(VIDEO);
        FullScreenVideoView video = controller.get().videoView;
        // The close control is the second child of the skip view.
        View close = ((ViewGroup) video.findViewById(R.id.sov_skip_off)).getChildAt(1);
        video.onPlayStarted();
        video.onProgressUpdate(3000, 30000); // a video longer than the reward time rewards by position
        assertEquals(List.of("shown"), events);
        // 5200 ms passes the 5000 ms reward time, so completed is reported.
        video.onProgressUpdate(5200, 30000);
        assertEquals(List.of("shown", "completed"), events);
        close.performClick(); // past the skip time: the end state
        // The first click past the reward enters the end state and the activity stays open; the
        // second click finishes it.
        assertFalse(controller.get().isFinishing());
        close.performClick();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        assertEquals(List.of("shown", "completed", "closed"), events);
    }

    @Test
    public void videoClosedBeforeItsRewardAsksFirstAndClosesWithoutTheReward() throws Exception {
        ActivityController<FullScreenAdActivity> controller = show(VIDEO);
        FullScreenVideoView video = controller.get().videoView;
        View close = ((ViewGroup) video.findViewById(R.id.sov_skip_off)).getChildAt(1);
        // At 1000 ms the 5000 ms reward time has not been reached, so closing asks first in an
        // alert dialog.
        video.onProgressUpdate(1000, 30000);
        close.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // continue
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing to continue keeps the activity running.
        assertFalse(controller.get().isFinishing());
        close.performClick();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // close
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing to close finishes the activity.
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        // No completed event, since playback never reached the reward time.
        assertEquals(List.of("shown", "closed"), events);
    }

    @Test
    public void aButtonMadeInCodeShowsItsTextAndWidensForALongerOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The button is made in code, without XML attributes, and is placed with WRAP_CONTENT so
        // its width follows its text.
        TextProgress button = new TextProgress(activity);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(frame);
        button.setText("Go");
        // Layout runs on the main looper, so it is idled before the width is read.
        shadowOf(Looper.getMainLooper()).idle();
        int width = button.getWidth();
        button.setText("Install the game now");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.getWidth() > width);

        List<Integer> colors = new ArrayList<>();
        // The canvas subclass records the paint color of each drawText call instead of drawing.
        button.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        assertTrue(Color.alpha(colors.get(0)) > 0); // not transparent
    }
}
