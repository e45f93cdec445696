package san.jstag;

/**
 * Wraps an ad's JS tag (markup) into a page a WebView can load.
 */
public class JsTagHelper {

    public static String toHtml(String jsTag) {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width,"
                + " initial-scale=1\"></head><body style=\"margin:0\">" + jsTag + "</body></html>";
    }
}
