// Stand-in for the ad SDK's servers (not rebuilt): one HTTP server on 127.0.0.1 that answers the
// config request from what it is sent. The SDK reaches it through its "san_urls" setting.
package san.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SanServer implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    private final AtomicInteger configRequests = new AtomicInteger();
    private volatile JSONObject lastConfigRequest;

    public SanServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/san/config", this::answerConfig);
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

    public int getConfigRequests() {
        return configRequests.get();
    }

    public JSONObject getLastConfigRequest() {
        return lastConfigRequest;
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
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
