/*
 * Drives ad clicks of action type 3 through ActionTrigger and checks what opens: the landing page
 * plus a request to the host's ExBridge plug-in, or, when offline, the OfflineNetGuide activity,
 * which opens the page once the network is back or gives up after its auto action timeout. Each
 * click builds AdData from JSON and performs it with a main-looper handler; started activities are
 * read back from the shadow application. Tests switch network state on the shadow
 * ConnectivityManager and run the checker's looper by hand, since the guide checks once a second.
 */
package com.brivatix.mads.action.actiontype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.brivatix.R;
import com.brivatix.bridge.BridgeManager;
import com.brivatix.bridge.ExBridge;
import com.brivatix.common.offline.OfflineNetGuide;
import com.brivatix.common.offline.OfflineNetGuideActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;

import san.action.ActionTrigger;
import san.ad.AdData;
import san.init.CloudConfigListenerImpl;
import san.util.Await;
import san.util.CloudConfigStore;
import san.util.ConfigStore;
import san.util.ContextHolder;

@RunWith(RobolectricTestRunner.class)
public class ActionTypeWebInternalTest {

    private final Application app = RuntimeEnvironment.getApplication();

    {
        ContextHolder.setContext(app); // as SanAdSdk.init does
    }

    private void click(String json) throws Exception {
        // No view is passed; the click goes through the AdData and the handler alone.
        new ActionTrigger(new AdData(new JSONObject(json)), new Handler(Looper.getMainLooper())).performClick(app, null);
    }

    @Test
    public void typeThreeClickOpensItsPageAndTheInAppWebViewOfThePlugIn() throws Exception {
        List<String> requests = new ArrayList<>();
        // the host's plug-in that BridgeManager loads by name, which shows the in-app web view
        Field field = BridgeManager.class.getDeclaredField("exBridge");
        field.setAccessible(true);
        // The proxy records the method name with its third and fourth arguments, so the expected
        // entry is handleRequest true cardnonbutton.
        field.set(null, Proxy.newProxyInstance(ExBridge.class.getClassLoader(), new Class[]{ExBridge.class},
                (proxy, method, args) -> requests.add(method.getName() + " " + args[2] + " " + args[3])));
        try {
            click("{\"action_type\":3,\"landing_page\":\"https://land.example/w\",\"placement_info\":\"p\"}");
        } finally {
            // The static exBridge field is cleared in finally so later tests do not reach this
            // proxy.
            field.set(null, null);
        }
        assertEquals("https://land.example/w", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(List.of("handleRequest true cardnonbutton"), requests);
    }

    @Test
    public void offlineClickOfAnOfflineLoaderOpensTheGuideWhichOpensThePageOnceOnline() throws Exception {
        // Offline handling is on for the MadsRewarded loader class only; the Other loader click
        // below opens its page directly with no network.
        CloudConfigStore.setOfflineConfig("{\"MadsRewarded\":true}");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        ShadowConnectivityManager shadowCm = shadowOf(cm);
        // The online network info is kept for later; null makes the device look offline.
        shadowCm.setActiveNetworkInfo(null);

        click("{\"action_type\":3,\"landing_page\":\"https://land.example/a\",\"loader_class_name\":\"Other\"}");
        assertEquals("https://land.example/a", shadowOf(app).getNextStartedActivity().getDataString());

        click("{\"action_type\":3,\"landing_page\":\"https://land.example/o\",\"loader_class_name\":\"MadsRewarded\","
                + "\"creative\":{\"title\":\"Game\"}}");
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(OfflineNetGuideActivity.class.getName(), guide.getComponent().getClassName());
        ActivityController<OfflineNetGuideActivity> controller = Robolectric.buildActivity(OfflineNetGuideActivity.class, guide).setup();
        // The guide shows the creative's title and stays open while offline.
        assertEquals("Game", ((TextView) controller.get().findViewById(R.id.tv_title)).getText().toString());
        assertFalse(controller.get().isFinishing());

        // AutoActionManager checks each second for a network and a resumed activity
        shadowCm.setActiveNetworkInfo(online);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once online, the next check finishes the guide and starts the landing page; until waits
        // for both.
        Await.until(() -> controller.get().isFinishing() && shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("https://land.example/o", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlineGuideGivesUpOnceItsAutoActionTimeIsOver() throws Exception {
        CloudConfigListenerImpl cloud = new CloudConfigListenerImpl();
        ConfigStore.setCloudConfigListener(cloud);
        // With auto_action_timeout 0 the time is already over at the first check.
        cloud.setConfig(app, "mads_config", "{\"auto_action_timeout\":0}");
        OfflineNetGuide.start(app, new AdData(new JSONObject("{\"action_type\":3,\"landing_page\":\"https://land.example/t\"}")));
        ActivityController<OfflineNetGuideActivity> controller =
                Robolectric.buildActivity(OfflineNetGuideActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The checks run on the looper of the thread named LayerAdLoader.BgHandlerThread, found
        // among Robolectric's loopers.
        Looper checker = ShadowLooper.getAllLoopers().stream()
                .filter(looper -> looper.getThread().getName().equals("LayerAdLoader.BgHandlerThread")).findFirst().get();

        // online and resumed at the first check, but the time is over: it lets go of the action
        shadowOf(checker).idleFor(Duration.ofSeconds(1));
        // Clearing the timeout after the first check shows the guide has already let go: 5 more
        // seconds start no activity and leave the guide open.
        cloud.setConfig(app, "mads_config", "{}");
        shadowOf(checker).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(controller.get().isFinishing());
        // The listener is cleared so later tests do not read this store.
        ConfigStore.setCloudConfigListener(null);
    }
}
