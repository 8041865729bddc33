package app.util;

import android.content.Context;

/**
 * Helpers for building Android resource URIs.
 */
public class ResourceUris {

    /**
     * Builds a resource URI such as android.resource://package/type/name.
     */
    public static String buildUri(Context context, String type, String name) {
        return "android.resource://" + context.getPackageName() + "/" + type + "/" + name;
    }
}
