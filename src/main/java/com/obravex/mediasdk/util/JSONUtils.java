package com.obravex.mediasdk.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class JSONUtils {
    /**
     * The object under key, parsed when it came as text; an empty object when it is missing or no
     * object.
     */
    public static JSONObject getJSONObject(JSONObject json, String key) {
        Object value = json == null ? null : json.get(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            try {
                JSONObject parsed = JSON.parseObject((String) value);
                if (parsed != null) {
                    return parsed;
                }
            } catch (Exception ignore) {
                // not an object
            }
        }
        return new JSONObject();
    }
}
