/*
 * Builds a package name and version string from the application instance held by App.
 */
package com.ixnetor.community.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixnetor.community.App;

public class AppInfoUtils {
    /**
     * The app's package name and version, as "com.example 1.0".
     */
    public static String getAppInfo() {
        // App.get stays null until the application's onCreate has run, and a null context makes
        // the next line throw.
        Context context = App.get();
        try {
            return context.getPackageName() + " "
                    + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the package name alone when the package lookup fails.
            return context.getPackageName();
        }
    }
}
