package com.solroria.util.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The application's name, package and description. BaseApplication sets the context.
 */
public final class AppInfo {

    public static Context context = null;

    /**
     * The application's label, e.g. "Usage Timelines Free".
     */
    public static String getAppName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppPackage() {
        return context.getPackageName();
    }

    /**
     * The manifest's description, or an empty text when it has none.
     */
    public static String getAppDescription() {
        ApplicationInfo info = context.getApplicationInfo();
        return info.descriptionRes != 0 ? context.getString(info.descriptionRes) : "";
    }
}
