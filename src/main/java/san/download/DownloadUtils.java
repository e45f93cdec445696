package san.download;

import android.webkit.URLUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The names of the files that web pages hand to the SDK for download.
 */
public class DownloadUtils {

    private static final Map<String, String> mimeTypes = new ConcurrentHashMap<>();

    /**
     * Keeps the content type the server gave for the url, so its file gets the matching extension.
     */
    public static void registerMimeType(String url, String mimeType) {
        if (mimeType != null) {
            mimeTypes.put(url, mimeType);
        }
    }

    public static String getFileName(String url) {
        return URLUtil.guessFileName(url, null, mimeTypes.get(url));
    }
}
