package san.ar;

import org.json.JSONObject;

/**
 * The extra JSON of an AdRecord, parsed; text that does not parse gives an empty object.
 */
public class AdExtra {
    public final JSONObject json;

    public AdExtra(String extraJson) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(extraJson);
        } catch (Exception e) {
            parsed = new JSONObject();
        }
        json = parsed;
    }
}
