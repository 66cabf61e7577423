package com.fentenix.ui.resource;

import android.content.Context;

/**
 * Stand-in for the pay SDK's resource lookup (the pay SDK can't be had here): finds the host app's
 * resources by name.
 */
public class ResourceFinder {
    public static int findId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int findLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
