/*
 * Reads and writes strings in the private shared preferences file named community, opened through
 * the application instance.
 */
package com.ixnetor.community.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnetor.community.App;

public class SpUtils {
    private static SharedPreferences sp() {
        return App.get().getSharedPreferences("community", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing key returns the empty string.
        return sp().getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but the new value is readable at once.
        sp().edit().putString(key, value).apply();
    }
}
