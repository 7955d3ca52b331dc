/*
 * Reads string resources through the application instance, so callers need no context.
 */
package com.ixnetor.community.util;

import com.ixnetor.community.App;

public class ResourceUtils {
    public static String getString(int resId) {
        return App.get().getString(resId);
    }
}
