/*
 * Finds resource ids by name and type at run time through Resources.getIdentifier against the host
 * app's package name, so layouts, views, styles, animations and strings are found without compiled
 * R constants.
 */
package com.norvinor.sdk.floatBall.util;

import android.content.Context;

/**
 * 按名称查找资源id，资源都在宿主应用的包里
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getLayout(Context context, String name) {
        return getLayoutId(context, name);
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    /**
     * getIdentifier returns 0 when no resource has that name and type, and every public method
     * here passes that 0 on unchanged.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
