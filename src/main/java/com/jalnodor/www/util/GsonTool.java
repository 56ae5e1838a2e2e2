package com.jalnodor.www.util;

public class GsonTool {
    /**
     * Like JsonUtils.jsonToObject, but a bad or empty body gives null.
     */
    public static <T> T parseOneFromJson(String json, Class<T> cls) {
        try {
            return JsonUtils.jsonToObject(json, cls);
        } catch (JsonException e) {
            MyLog.loge(e);
            return null;
        }
    }
}
