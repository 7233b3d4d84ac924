/*
 * Static helpers that turn JSON text into objects and objects back into JSON, using a new Gson
 * instance for each call.
 */
package com.dalbetia.rkserverapi.common;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class GsonTools {

    /** Null when the text is not JSON of that shape. */
    public static <T> T jsonToBean(String json, Class<T> cls) {
        try {
            // Gson returns null without throwing when the input is null or empty.
            return new Gson().fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static String beanToJson(Object object) {
        return new Gson().toJson(object);
    }

    public static Map<String, Object> jsonToMap(String json) {
        // The anonymous TypeToken subclass keeps the generic type Map<String, Object>, so Gson
        // reads JSON numbers as Double: {"a":1} gives 1.0. Unlike jsonToBean, malformed text
        // throws JsonSyntaxException here.
        return new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
