/*
 * Wraps one shared Gson instance for turning JSON text into objects and back, plus a
 * pretty-printing path used to normalise stored JSON.
 */
package com.lorsato.column;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

public class JsonUtil {
    private static Gson gson = new Gson();

    // fromJson
    public static <T> T fromJson(String gsonString, Class<T> cls) {
        // If parsing throws, the method falls back to a default-constructed instance of cls, and
        // returns null only when reflection cannot create one.
        try {
            return gson.fromJson(gsonString, cls);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return cls.newInstance();
            } catch (InstantiationException | IllegalAccessException exception) {}
        }
        return null;
    }

    // toJson
    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static String reformatJson(String orgJson) {
        // Parsing into a LinkedTreeMap keeps the source key order, so the output differs only in
        // layout; malformed or non-object input throws here uncaught.
        LinkedTreeMap json = gson.fromJson(orgJson, LinkedTreeMap.class);
        return toPrettyJson(json);
    }

    public static String toPrettyJson(Object obj) {
        try {
            // A new pretty-printing Gson is built on each call rather than reusing the shared
            // compact one.
            Gson gs = new GsonBuilder().setPrettyPrinting().create();
            return gs.toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
