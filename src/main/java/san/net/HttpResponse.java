/*
 * Immutable pair of an HTTP status code and its body text.
 */
package san.net;

/**
 * Status code and body text of one HTTP exchange.
 */
public class HttpResponse {

    private final int statusCode;
    private final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        // Prints the whole body, so a 404 with body x gives HttpResponse{404, x}.
        return "HttpResponse{" + statusCode + ", " + body + "}";
    }
}
