package com.weltario.play.support;

import android.content.Context;

public class ResourceHelper {
    /** The id of the app resource name of type type ("layout", "id", "drawable", ...), 0 if none. */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
