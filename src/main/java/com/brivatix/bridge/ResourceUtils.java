package com.brivatix.bridge;

import android.content.Context;

/**
 * Finds a resource that the host app may supply, by its name.
 */
public class ResourceUtils {

    /**
     * 0 when the app has no layout of that name.
     */
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
