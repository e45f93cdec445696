package san.encode;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a request body for transport: Base64 of its UTF-8 bytes.
 */
public class ParamEncoder {

    public static String encode(String params) {
        return Base64.encodeToString(params.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
