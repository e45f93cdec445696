/*
 * Builds small JSON replies that hold a response code and, for failures, the exception's toString
 * text.
 */
package com.brivatix.mads.webview;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseJson {
    public static JSONObject buildException(String responseCode, Exception ex) {
        JSONObject response = new JSONObject();
        // A JSONException from put is swallowed, so the object is returned even if filling it
        // fails.
        try {
            response.put("responseCode", responseCode);
            response.put("exception", ex.toString());
        } catch (JSONException ignored) {
        }
        return response;
    }

    public static JSONObject buildResponse(String responseCode) {
        JSONObject response = new JSONObject();
        try {
            response.put("responseCode", responseCode);
        } catch (JSONException ignored) {
        }
        return response;
    }

}
