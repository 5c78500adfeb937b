package com.galnorex.mesh.utils;

import android.content.Context;

/**
 * Resource ids by name.
 */
public class GetResourcesUtils {

    /**
     * Id of the app drawable with this name, 0 when there is none.
     */
    public static int getDrawableId(Context context, String name) {
        if (context == null || name == null || name.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
