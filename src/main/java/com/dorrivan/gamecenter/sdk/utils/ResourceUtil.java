/*
 * Looks up resource ids by name and type in the host app's package, so the SDK can use layouts,
 * strings and other resources without compile-time R references. init must run before any getter;
 * until then appContext is null and every lookup throws. Each getter returns 0 when no resource of
 * that name and type exists.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.content.Context;

public class ResourceUtil {
    private static Context appContext;

    public static void init(Context context) {
        // Keeping the application context, not the passed one, avoids holding an activity past its
        // life.
        appContext = context.getApplicationContext();
    }

    public static int getlayout(String name) {
        return appContext.getResources().getIdentifier(name, "layout",
                appContext.getPackageName());
    }

    public static int getstring(String name) {
        return appContext.getResources().getIdentifier(name, "string",
                appContext.getPackageName());
    }

    public static int getdrawable(String name) {
        return appContext.getResources().getIdentifier(name, "drawable",
                appContext.getPackageName());
    }

    public static int getstyle(String name) {
        return appContext.getResources().getIdentifier(name, "style",
                appContext.getPackageName());
    }

    public static int getid(String name) {
        return appContext.getResources().getIdentifier(name, "id",
                appContext.getPackageName());
    }

    public static int getcolor(String name) {
        return appContext.getResources().getIdentifier(name, "color",
                appContext.getPackageName());
    }

    public static int getarray(String name) {
        return appContext.getResources().getIdentifier(name, "array",
                appContext.getPackageName());
    }
}
