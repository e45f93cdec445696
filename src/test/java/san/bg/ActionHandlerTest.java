/*
 * Tests ActionHandler's dispatch of ad click actions and AdExecutor's use of it as a fallback.
 * ActionHandler is built with a list of ActionType entries; when an entry claims the ad's
 * action_type, the handler resolves the URL through that entry and passes the result to its
 * performAction. An unclaimed type instead opens the store page for an app ad, or else the landing
 * page in a browser. typeFive records every URL it is given in calls, which shows whether the
 * entry ran.
 */
package san.bg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import san.ad.AdData;

@RunWith(RobolectricTestRunner.class)
public class ActionHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();

    /** An action of type 5 that reports back the URL it was handed. */
    private final ActionType typeFive = new ActionType() {
        public int getActionType() { return 5; }
        public boolean shouldTryHandlingAction(AdData adData, int actionType) { return actionType == 5; }
        public void resolveUrl(String deepLink, String landingPage, UrlCallback callback) {
            // The appended marker lets the tests tell a resolved URL from the raw landing page
            // passed in the params.
            callback.onUrlResolved(true, landingPage + "#resolved");
        }
        public ActionResult performAction(Context context, AdData adData, String url, ActionParams params) {
            calls.add(url);
            // Reports the action as performed and successful.
            return new ActionResult.Builder(true).setSuccess(true).build();
        }
        public ActionResult performActionWhenOffline(Context c, AdData a, String url, ActionParams p) {
            return new ActionResult.Builder(false).build();
        }
    };

    private ActionParams params(String json) throws Exception {
        // Each call wraps the ad JSON with the same landing page, so only action_type and app
        // differ between tests.
        return new ActionParams(new AdData(new JSONObject(json)), "", "https://land.example/p", false);
    }

    @Test
    public void actionGoesToTheEntryOfItsTypeWithTheResolvedUrl() throws Exception {
        ActionHandler handler = new ActionHandler.Builder().setActions(Collections.singletonList(typeFive)).build();
        List<String> results = new ArrayList<>();
        handler.handleAction(app, params("{\"action_type\":5}"),
                (performed, success, url) -> results.add(performed + " " + success + " " + url));
        // performAction got the resolved URL, not the landing page from the params.
        assertEquals(Collections.singletonList("https://land.example/p#resolved"), calls);
        // the result's handled flag (setSuccess) now reaches the callback as success
        assertEquals(Collections.singletonList("true true https://land.example/p#resolved"), results);
        // A claimed action starts no activity of its own.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unclaimedTypeOpensTheStoreForAnAppAdElseTheBrowser() throws Exception {
        ActionHandler handler = new ActionHandler.Builder().setActions(Collections.singletonList(typeFive)).build();
        // typeFive does not claim type 2, so the handler falls back and builds the store URL from
        // the package name; a null callback is accepted.
        handler.handleAction(app, params("{\"action_type\":2,\"app\":{\"package_name\":\"com.x.game\"}}"), null);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.x.game", market.getDataString());

        handler.handleAction(app, params("{\"action_type\":2}"), null);
        // Without an app package, the landing page from the params is opened directly.
        assertEquals("https://land.example/p", shadowOf(app).getNextStartedActivity().getDataString());
        // typeFive ran for neither ad.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void executorRunsTheFallbackAndDropsAClickWithinASecond() throws Exception {
        AdExecutor executor = new AdExecutor();
        // The click is carried out by this fallback handler, so typeFive's resolved URL reaches
        // the callback.
        executor.setFallbackHandler(new ActionHandler.Builder().setActions(Collections.singletonList(typeFive)).build());
        List<String> results = new ArrayList<>();
        AdExecutor.Callback callback = new AdExecutor.Callback() {
            public void onStart() { results.add("start"); }
            // type is the kind of result the executor reports; this fallback path reports 3.
            public void onResult(boolean success, boolean adjust, String url, int type) { results.add(type + " " + url); }
            public void onFinished(boolean success, boolean adjust, String url) { results.add("finished"); }
        };
        executor.execute(app, params("{\"action_type\":5}"), callback);
        // The second click comes at once, within a second of the first, so the executor drops it
        // and the callback hears nothing more.
        executor.execute(app, params("{\"action_type\":5}"), callback);
        // The list holds no "finished" entry: this flow reports only the start and the result.
        assertEquals(List.of("start", "3 https://land.example/p#resolved"), results);
    }
}
