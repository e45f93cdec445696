package com.brivatix.bridge;

import org.json.JSONArray;

/**
 * The apps reserved by the user, which the optional extension plug-in keeps; none without it.
 */
public class ReservedAppBridge {

    public static JSONArray getReservedApps() {
        return null;
    }
}
