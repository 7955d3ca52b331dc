/*
 * Shares one Gson instance for converting between JSON and objects.
 */
package com.ixnetor.community.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * Takes the type first, the reverse of Gson's order; a Class or a generic Type both work, and
     * null json gives null.
     */
    public static <T> T fromJson(Type type, String json) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
