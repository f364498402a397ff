/*
 * One shared Gson instance does all the work: toJson serialises any object, and the fromJson
 * overloads catch JsonParseException so that bad input yields null.
 */
package com.lannezo.robot.phone.facade.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson-backed JSON helpers. Text that is not JSON of the asked type gives null.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Use this overload with a TypeToken's Type for generic targets such as List<TrackBean>, which
     * a plain Class cannot express.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
