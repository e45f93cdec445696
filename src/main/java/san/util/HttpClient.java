package san.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import san.log.Logger;
import san.net.HttpResponse;

/**
 * The SDK's HTTP client, on HttpURLConnection.
 */
public class HttpClient {

    /**
     * POSTs body to url and returns the status and the body of the answer (the error body for a
     * failing status). A connection or I/O failure throws.
     *
     * @param portal what the request is for, for the log
     */
    public static HttpResponse post(String portal, String url, Map<String, String> headers, byte[] body,
            int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            return read(portal, url, connection);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * GETs url and returns the status and the body of the answer, as post does.
     */
    public static HttpResponse get(String portal, String url, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            return read(portal, url, connection);
        } finally {
            connection.disconnect();
        }
    }

    private static HttpResponse read(String portal, String url, HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        String text = "";
        if (in != null) {
            try (InputStream stream = in) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = stream.read(chunk)) != -1; ) {
                    buffer.write(chunk, 0, n);
                }
                text = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        }
        Logger.debug("HttpClient", portal + " " + url + " -> " + status);
        return new HttpResponse(status, text);
    }
}
