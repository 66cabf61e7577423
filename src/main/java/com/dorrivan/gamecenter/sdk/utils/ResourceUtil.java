package com.dorrivan.gamecenter.sdk.utils;

import android.content.Context;

public class ResourceUtil {
    private static Context paramContext;

    public static void init(Context context) {
        paramContext = context.getApplicationContext();
    }

    public static int getlayout(String paramString) {
        return paramContext.getResources().getIdentifier(paramString, "layout",
                paramContext.getPackageName());
    }

    public static int getstring(String paramString) {
        return paramContext.getResources().getIdentifier(paramString, "string",
                paramContext.getPackageName());
    }

    public static int getdrawable(String paramString) {
        return paramContext.getResources().getIdentifier(paramString, "drawable",
                paramContext.getPackageName());
    }

    public static int getstyle(String paramString) {
        return paramContext.getResources().getIdentifier(paramString, "style",
                paramContext.getPackageName());
    }

    public static int getid(String paramString) {
        return paramContext.getResources().getIdentifier(paramString, "id",
                paramContext.getPackageName());
    }

    public static int getcolor(String paramString) {
        return paramContext.getResources().getIdentifier(paramString, "color",
                paramContext.getPackageName());
    }

    public static int getarray(String paramString) {
        return paramContext.getResources().getIdentifier(paramString, "array",
                paramContext.getPackageName());
    }
}
