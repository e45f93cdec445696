// Stand-in for the ad SDK's servers (not rebuilt): one HTTP server on 127.0.0.1 that answers the
// config request and the ad requests from what they are sent, and records the tracking URLs it is
// asked for. The SDK reaches it through its "san_urls" setting (keys "config", "ad_request" and, in
// sales mode, "force_ad_request").
package san.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class SanServer implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    private final AtomicInteger configRequests = new AtomicInteger();
    private volatile JSONObject lastConfigRequest;
    private final Map<String, Map<String, List<JSONObject>>> ads = new ConcurrentHashMap<>();
    private final AtomicInteger adRequests = new AtomicInteger();
    private final List<String> trackedUrls = new CopyOnWriteArrayList<>();
    private volatile JSONObject lastAdRequest;

    public SanServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/san/config", this::answerConfig);
        server.createContext("/san/get_ads", this::answerAds);
        server.createContext("/san/force_get_ad", this::answerAds);
        server.createContext("/san/track", exchange -> {
            trackedUrls.add(exchange.getRequestURI().toString());
            send(exchange, 200, new JSONObject());
        });
        server.start();
    }

    public String getConfigUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/san/config";
    }

    /**
     * The config served to the app with this package: config_version and the fields to send
     * (update_interval, layer_config, common_config...).
     */
    public void setConfig(String appPkg, JSONObject config) {
        configs.put(appPkg, config);
    }

    public String getAdUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/san/get_ads";
    }

    public String getForceAdUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/san/force_get_ad";
    }

    /**
     * An ad the server holds for the app with this package and the placement pos_id (the ad's
     * JSON: ad_id, ad_type, creative...).
     */
    public void addAd(String appPkg, String posId, JSONObject ad) {
        ads.computeIfAbsent(appPkg, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(posId, k -> new CopyOnWriteArrayList<>()).add(ad);
    }

    /**
     * The base of tracking URLs that ads carry: a URL under it is recorded when it is asked for.
     */
    public String getTrackUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/san/track";
    }

    /**
     * The path and query of each tracking URL asked for, in the order they came.
     */
    public List<String> getTrackedUrls() {
        return trackedUrls;
    }

    public int getAdRequests() {
        return adRequests.get();
    }

    public int getConfigRequests() {
        return configRequests.get();
    }

    public JSONObject getLastConfigRequest() {
        return lastConfigRequest;
    }

    /**
     * The last ad request's JSON, decoded.
     */
    public JSONObject getLastAdRequest() {
        return lastAdRequest;
    }

    /**
     * The body is read as readRequest reads it. An app with no config gets ret_code 10007, an app
     * that already has the served version 10008 (not modified), any other 10000 with the config.
     */
    private void answerConfig(HttpExchange exchange) throws IOException {
        configRequests.incrementAndGet();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            JSONObject request = readRequest(body);
            lastConfigRequest = request;
            JSONObject config = configs.get(request.optString("app_pkg"));
            if (config == null) {
                answer.put("ret_code", 10007);
            } else if (config.optString("config_version").equals(request.optString("config_version"))) {
                answer.put("ret_code", 10008);
            } else {
                answer = new JSONObject(config.toString()).put("ret_code", 10000);
            }
        } catch (Exception e) {
            status = 400;
        }
        send(exchange, status, answer);
    }

    /**
     * The body is read as readRequest reads it; the app is app_info's app_pkg. An app that holds no
     * ads gets ret_code 10007; else 10000 and, for each requested placement, at most ad_count of its
     * ads, only those whose ad_id is in "aids" when a forced request names them ("force_ad": {"aids": [...]}).
     */
    private void answerAds(HttpExchange exchange) throws IOException {
        adRequests.incrementAndGet();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            JSONObject request = readRequest(body);
            Set<String> forced = new HashSet<>();
            JSONArray aids = request.has("force_ad") ? request.getJSONObject("force_ad").getJSONArray("aids") : new JSONArray();
            for (int i = 0; i < aids.length(); i++) {
                forced.add(aids.getString(i));
            }
            lastAdRequest = request;
            Map<String, List<JSONObject>> appAds = ads.get(request.getJSONObject("app_info").optString("app_pkg"));
            if (appAds == null) {
                answer.put("ret_code", 10007);
            } else {
                JSONArray placements = new JSONArray();
                JSONArray asked = request.getJSONArray("placements");
                for (int i = 0; i < asked.length(); i++) {
                    JSONObject placement = asked.getJSONObject(i);
                    List<JSONObject> held = appAds.getOrDefault(placement.optString("pos_id"), List.of());
                    if (request.has("force_ad")) {
                        held = held.stream().filter(ad -> forced.contains(ad.optString("ad_id"))).collect(Collectors.toList());
                    }
                    JSONArray list = new JSONArray();
                    for (int j = 0; j < held.size() && j < placement.optInt("ad_count", 1); j++) {
                        list.put(held.get(j));
                    }
                    placements.put(new JSONObject().put("pos_id", placement.get("pos_id")).put("ads", list));
                }
                answer.put("ret_code", 10000).put("placements", placements);
            }
        } catch (Exception e) {
            status = 400;
        }
        send(exchange, status, answer);
    }

    private static void send(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The request JSON, sent as it is or Base64-encoded under "s" (twice under "s2").
     */
    private static JSONObject readRequest(String body) throws Exception {
        JSONObject request = new JSONObject(body);
        if (request.has("s") || request.has("s2")) {
            String text = request.has("s") ? request.getString("s") : decode(request.getString("s2"));
            request = new JSONObject(decode(text));
        }
        return request;
    }

    private static String decode(String text) {
        return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
