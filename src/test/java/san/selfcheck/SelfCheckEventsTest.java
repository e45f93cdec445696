/*
 * Tests the ad self-check: events written to LocalLogStore are read back with query and turned by
 * EventParser into EventDetail or LayeredEvent results, whose isExpected and toString carry the
 * verdict and its reasons. setUp runs before each test, giving the store a context, enabling it
 * and clearing it. request builds an AD_RequestHandle record spanning 1000 to 1500 for lid
 * winnerLid, and logAndParse stores it and parses the newest record.
 */
package san.selfcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import san.event.EventDetail;
import san.event.EventRecord;
import san.event.LayeredEvent;
import san.event.LocalLogStore;
import san.util.ContextHolder;

@RunWith(RobolectricTestRunner.class)
public class SelfCheckEventsTest {

    private static final String[] NAMES = {"AD_StartLoad", "AD_RequestHandle"};

    @Before
    public void setUp() {
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        LocalLogStore.setEnabled(true);
        LocalLogStore.getInstance().clear();
    }

    private static HashMap<String, String> request(String winnerLid, String lfo) {
        HashMap<String, String> kvs = new HashMap<>();
        kvs.put("pid", "p1");
        kvs.put("ad_type", "itl");
        kvs.put("st", "1000");
        kvs.put("et", "1500");
        kvs.put("sts", "1");
        kvs.put("ln", "mads");
        kvs.put("lid", winnerLid);
        kvs.put("lfo", lfo);
        return kvs;
    }

    private static LayeredEvent logAndParse(HashMap<String, String> kvs) {
        LocalLogStore.getInstance().add("AD_RequestHandle", null, 0, kvs);
        // The tests rely on query returning the newest record first, so get(0) is the one just
        // added even when earlier calls in the same test left records in the store.
        List<EventRecord> records = LocalLogStore.getInstance().query("1", NAMES);
        return (LayeredEvent) EventParser.parse(records.get(0));
    }

    @Test
    public void requestHandleChecksWinnerAndLayerTimes() {
        // Two layers inside the request's 1000 to 1500 window: s1 ends with sts 3 and en 2001, s2
        // with sts 2, and the test expects lid s2 to count as the right winner and s1 as a wrong
        // one.
        String lfo = "[{\"plat\":\"mads\",\"lid\":\"s1\",\"i\":0,\"sts\":3,\"lst\":1100,\"let\":1200,\"en\":\"2001\"},"
                + "{\"plat\":\"mads\",\"lid\":\"s2\",\"i\":1,\"sts\":2,\"lst\":1200,\"let\":1400}]";
        LayeredEvent ok = logAndParse(request("s2", lfo));
        assertEquals(2, ok.layers.size());
        assertEquals("p1_itl", ok.pidType);
        assertTrue(ok.toString(), ok.isExpected());
        assertTrue(ok.layers.get(1).isExpected());

        LayeredEvent wrongWinner = logAndParse(request("s1", lfo));
        assertFalse(wrongWinner.isExpected());
        assertTrue(wrongWinner.toString().contains("the winner layer not equals"));

        // One layer ending at 1600, after the request's et of 1500.
        String late = "[{\"plat\":\"mads\",\"lid\":\"s2\",\"i\":0,\"sts\":2,\"lst\":1200,\"let\":1600}]";
        LayeredEvent lateLayer = logAndParse(request("s2", late));
        assertFalse(lateLayer.isExpected());
        assertTrue(lateLayer.toString().contains("layer end later than RHEvent's"));

        // With sts 1 and an empty winner lid, the single layer itself is expected to fail.
        String running = "[{\"plat\":\"mads\",\"lid\":\"s2\",\"i\":0,\"sts\":1,\"lst\":1200,\"let\":1300}]";
        assertFalse(logAndParse(request("", running)).layers.get(0).isExpected());
    }

    @Test
    public void startLoadNeedsPidAndOrderedTimes() {
        HashMap<String, String> kvs = new HashMap<>();
        kvs.put("st", "2000");
        kvs.put("et", "1000");
        kvs.put("pid", "p1");
        LocalLogStore.getInstance().add("AD_StartLoad", null, 0, kvs);
        // The same map, now holding st 2000 only, makes the newer record, which query puts first
        // and which must report the missing pid.
        kvs.remove("et");
        kvs.remove("pid");
        LocalLogStore.getInstance().add("AD_StartLoad", null, 0, kvs);
        List<EventRecord> records = LocalLogStore.getInstance().query("10", NAMES);
        assertTrue(EventParser.parse(records.get(0)).toString().contains("pid is Empty"));
        EventDetail unordered = (EventDetail) EventParser.parse(records.get(1));
        assertFalse(unordered.isExpected());
        assertTrue(unordered.toString().contains("endTS < startTS"));
    }

    @Test
    public void nothingIsLoggedWhileTheSelfCheckIsOff() {
        LocalLogStore.setEnabled(false);
        LocalLogStore.getInstance().add("AD_StartLoad", null, 0, new HashMap<>());
        assertEquals(0, LocalLogStore.getInstance().query("10", NAMES).size());
    }
}
