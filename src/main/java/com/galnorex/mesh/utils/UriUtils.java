package com.galnorex.mesh.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * Uris of the app's own resources.
 */
public class UriUtils {

    /**
     * android.resource://&lt;package&gt;/&lt;type&gt;/&lt;name&gt; of a resource id, which image loaders
     * accept like any other Uri.
     */
    public static Uri resourceIdToUri(Context context, int resourceId) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getResources().getResourcePackageName(resourceId))
                .appendPath(context.getResources().getResourceTypeName(resourceId))
                .appendPath(context.getResources().getResourceEntryName(resourceId))
                .build();
    }
}
