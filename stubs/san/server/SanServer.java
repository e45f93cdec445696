// Stand-in for the ad SDK's servers (not rebuilt): one HTTP server on 127.0.0.1 that answers the
// config request and the ad request from what they are sent. The SDK reaches it through its
// "san_urls" setting (keys "config" and "ad_request").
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SanServer implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    private final AtomicInteger configRequests = new AtomicInteger();
    private volatile JSONObject lastConfigRequest;
    private final Map<String, Map<String, List<JSONObject>>> ads = new ConcurrentHashMap<>();
    private final AtomicInteger adRequests = new AtomicInteger();
    private volatile JSONObject lastAdRequest;

    public SanServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/san/config", this::answerConfig);
        server.createContext("/san/get_ads", this::answerAds);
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

    /**
     * An ad the server holds for the app with this package and the placement pos_id (the ad's
     * JSON: ad_id, ad_type, creative...).
     */
    public void addAd(String appPkg, String posId, JSONObject ad) {
        ads.computeIfAbsent(appPkg, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(posId, k -> new CopyOnWriteArrayList<>()).add(ad);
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
     * The body is the request JSON. An app with no config gets ret_code 10007, an app that already
     * has the served version 10008 (not modified), any other 10000 with the config.
     */
    private void answerConfig(HttpExchange exchange) throws IOException {
        configRequests.incrementAndGet();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            JSONObject request = new JSONObject(body);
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
     * The body is the request JSON, or it Base64-encoded under "s" (twice under "s2"); the app is
     * app_info's app_pkg. An app that holds no ads gets ret_code 10007; else 10000 and, for each
     * requested placement, at most ad_count of its ads.
     */
    private void answerAds(HttpExchange exchange) throws IOException {
        adRequests.incrementAndGet();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            JSONObject request = new JSONObject(body);
            if (request.has("s") || request.has("s2")) {
                String text = request.has("s") ? request.getString("s") : decode(request.getString("s2"));
                request = new JSONObject(decode(text));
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

    private static String decode(String text) {
        return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
