package com.jalnodor.www.util;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * Parses a JSON object into the bean class. Null, empty or invalid input throws JsonException,
     * never a runtime exception and never a null result.
     */
    public static <T> T jsonToObject(String json, Class<T> cls) throws JsonException {
        T t;
        try {
            t = GSON.fromJson(json, cls);
        } catch (RuntimeException e) {
            throw new JsonException("invalid JSON for " + cls.getSimpleName(), e);
        }
        if (t == null) {
            throw new JsonException("empty JSON for " + cls.getSimpleName(), null);
        }
        return t;
    }
}
