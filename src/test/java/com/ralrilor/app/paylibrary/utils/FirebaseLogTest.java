/*
 * Checks that FirebaseLog turns each pay-flow tracking call into one FirebaseAnalytics event whose
 * bundle holds the call's fields, plus shared app, client and environment fields. It also checks
 * that an instance that was never initialised writes the event only to the Android log. setUp
 * clears the `logged` list read from FirebaseAnalytics, so every test starts from zero events.
 * event(i) renders one recorded event as its name plus its bundle sorted by key, which lets the
 * expected strings be compared exactly.
 */
package com.ralrilor.app.paylibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralrilor.app.paylibrary.network.response.entity.OrderBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class FirebaseLogTest {

    // Common fields from the unconfigured PaySdk stand-in and SystemAttribution.
    private static final String COMMON = "app_id=null, client_id=null, ";
    /**
     * Every recorded event carries these two keys; they sit mid-string because "pay_sdk_..." sorts
     * between "order_number" and "placement_id".
     */
    private static final String ENV = "pay_sdk_env=Online, pay_sdk_version_name=1.3.1";

    /**
     * Pairs of event name and bundle, in the order the tracking calls ran.
     */
    private List<Pair<String, Bundle>> logged;

    @Before
    public void setUp() {
        // getInstance is handed the same application each time, so the list is cleared here;
        // otherwise events from another test would break the size check of 8.
        logged = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).logged;
        logged.clear();
    }

    private String event(int i) {
        Bundle bundle = logged.get(i).second;
        // A TreeMap orders keys alphabetically and prints absent values as "null", giving a fixed
        // text such as "{app_id=null, info=ok, ...}" whatever order the Bundle iterates in.
        TreeMap<String, Object> sorted = new TreeMap<>();
        for (String key : bundle.keySet()) {
            sorted.put(key, bundle.get(key));
        }
        // The result has the form "iap_pay_begin {app_id=null, client_id=c1, ...}".
        return logged.get(i).first + " " + sorted;
    }

    @Test
    public void eachPayEventGoesToFirebaseWithItsBundle() {
        FirebaseLog log = FirebaseLog.getInstance();
        // init must run before tracking; the second test shows that without it nothing reaches
        // Firebase.
        log.init(RuntimeEnvironment.getApplication());
        // The expected strings map these to placement_type=2, user_id=u1, product_id=gems,
        // product_price=0.99, order_number=o1 and transaction_id=t1.
        OrderBean order = new OrderBean(2, "u1", "gems", 0.99, "o1", "t1");
        // Alphabetical keys that every order-based event carries between "info" and "result".
        String orderFields = "order_number=o1, " + ENV + ", placement_id=p1, placement_type=2, product_id=gems, "
                + "product_price=0.99, ";

        log.trackProductListFetchStatus(1, "inapp", "gems", "ok");
        log.trackDeveloperPayInvoke("p1", 0, "c1", "u1", "no");
        log.trackDeveloperPayStart("p1", 2, "c1", "u1", "gems");
        log.trackCreateOrderStatus(1, "p1", order, "ok");
        log.trackIAPSystemPayStatus(0, "p1", order, "no");
        // REQUEST_FLAG_LOSE shows up as request_flag=lose, and 3 becomes retry_number=3.
        log.trackCheckUpStatus(FirebaseLog.REQUEST_FLAG_LOSE, 1, "p1", order, 3, "ok");
        log.trackIapCallback(1, "p1", order);
        // With a null order, event 7 keeps only the common, environment, placement and status
        // keys, with no order, product, user or transaction fields.
        log.trackIapCallback(0, "p2", null);

        // Eight tracking calls give eight events, each in the order it was called.
        assertEquals(8, logged.size());
        assertEquals("iap_fetch_products {app_id=null, info=ok, pay_product_type=inapp, " + ENV
                + ", result=1, valid_product_ids=gems}", event(0));
        assertEquals("iap_pay_developer_invoke {app_id=null, client_id=c1, info=no, " + ENV
                + ", placement_id=p1, result=0, user_id=u1}", event(1));
        assertEquals("iap_pay_begin {app_id=null, client_id=c1, " + ENV
                + ", placement_id=p1, placement_type=2, product_id=gems, user_id=u1}", event(2));
        assertEquals("iap_order_create {" + COMMON + "info=ok, " + orderFields + "result=1, user_id=u1}", event(3));
        assertEquals("iap_sys_pay {" + COMMON + "info=no, " + orderFields + "result=0, transaction_id=t1, user_id=u1}",
                event(4));
        assertEquals("iap_order_verify {" + COMMON + "info=ok, " + orderFields + "request_flag=lose, result=1, "
                + "retry_number=3, transaction_id=t1, user_id=u1}", event(5));
        // The pay-end event reports "status" where the others report "result", and it has no
        // "info".
        assertEquals("iap_pay_end {" + COMMON + orderFields + "status=1, transaction_id=t1, user_id=u1}", event(6));
        assertEquals("iap_pay_end {" + COMMON + ENV + ", placement_id=p2, status=0}", event(7));
    }

    @Test
    public void beforeInitEventsOnlyGoToSDKLog() {
        // A FirebaseLog built with new and never initialised records no event, but still logs
        // under the tag "FirebaseLog" a line that starts with the event name and its params.
        new FirebaseLog().trackDeveloperPayStart("p1", 2, "c1", "u1", "gems");

        assertTrue(logged.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("FirebaseLog").get(0).msg.startsWith("event:iap_pay_begin,params:"));
    }
}
