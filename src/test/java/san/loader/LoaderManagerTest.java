/*
 * Tests how LoaderManager orders a placement's network entries and decides which may start
 * loading. The level test builds a manager from a level-mode config and walks findNextItems
 * through load status changes on the items that getReadyItems returns. The bid test sets
 * anchor_pending through the cloud config listener and checks how fillHeaderBidding moves items
 * from pending to ready. spots() reduces item lists to their spot ids for compact string
 * comparisons.
 */
package san.loader;

import static org.junit.Assert.assertEquals;

import com.brivatix.ads.AdFormat;
import com.brivatix.ads.AdInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import san.aa.BidConfig;
import san.init.CloudConfigListenerImpl;
import san.util.ConfigStore;
import san.util.ContextHolder;

@RunWith(RobolectricTestRunner.class)
public class LoaderManagerTest {

    private static List<String> spots(List<AdInfo> items) {
        List<String> spots = new ArrayList<>();
        for (AdInfo item : items) {
            spots.add(item.getSpotId());
        }
        return spots;
    }

    @Test
    public void levelOrderedItemsStartOneAfterAnotherAsEachFinishes() throws Exception {
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        // Levels 5, 1 and 3 are configured; the ready list sorts them ascending into s_b, s_m,
        // s_a.
        LoaderManager strategy = new LoaderManager(AdFormat.INTERSTITIAL, new JSONObject("{\"pos_id\":\"p1\","
                + "\"load_mode\":\"level\",\"network_config\":[{\"name\":\"a\",\"identity\":\"s_a\",\"level\":5},"
                + "{\"name\":\"b\",\"identity\":\"s_b\",\"level\":1},{\"name\":\"mads\",\"identity\":\"s_m\",\"level\":3}]}"));
        assertEquals("interstitial", strategy.getFormatKey());
        List<AdInfo> items = strategy.getReadyItems();
        assertEquals("[s_b, s_m, s_a]", spots(items).toString());
        // s_m was configured with level 3 but reports 2, its place in the sorted order.
        assertEquals(2, items.get(1).getLevel());
        // Marks the start of the load round before any item is picked.
        strategy.markStart();
        // Only the first item may start at once; the others wait for their delay or for it to end.
        assertEquals("[s_b]", spots(strategy.findNextItems(true)).toString());
        items.get(0).updateLoadStatus(AdInfo.LoadStatus.STATUS_START);
        // While s_b is loading, no other item may start.
        assertEquals("[]", spots(strategy.findNextItems(true)).toString());
        items.get(0).updateLoadStatus(AdInfo.LoadStatus.STATUS_FAILED);
        // Once s_b fails, the next item, s_m, may start.
        assertEquals("[s_m]", spots(strategy.findNextItems(true)).toString());
        items.get(1).updateLoadStatus(AdInfo.LoadStatus.STATUS_SUCCEED);
        assertEquals("[s_m]", spots(strategy.findNextItems(true)).toString());
    }

    @Test
    public void aBidResultReadiesItsBidderAndTheHeldBackAnchor() throws Exception {
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        CloudConfigListenerImpl cloud = new CloudConfigListenerImpl();
        // The manager is built after this flag is set, so its entries start out pending.
        cloud.setConfig(RuntimeEnvironment.getApplication(), "anchor_pending", "true");
        ConfigStore.setCloudConfigListener(cloud);
        LoaderManager strategy = new LoaderManager(AdFormat.INTERSTITIAL, new JSONObject("{\"pos_id\":\"p2\",\"network_config\":["
                + "{\"name\":\"adshonor\",\"identity\":\"s_a\"},{\"name\":\"mads\",\"identity\":\"s_b\",\"\":1},"
                + "{\"name\":\"mads\",\"identity\":\"s_c\",\"\":1}]}"));
        // All three entries start pending.
        assertEquals(3, strategy.getPendingItems().size());
        // One bid result for p2 moves s_b and then the anchor s_a into the ready list.
        strategy.fillHeaderBidding(Collections.singletonList(new BidConfig("p2", true, 2)));
        // The bidder without a result keeps waiting for one.
        assertEquals("[s_b, s_a]", spots(strategy.getReadyItems()).toString());
        assertEquals("[s_c]", spots(strategy.getPendingItems()).toString());
    }
}
