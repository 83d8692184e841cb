/*
 * Reads a string field by passing the call unchanged to JsonUtils.getString.
 */
package com.pelvara.oa.util;

import org.json.JSONObject;

public class JsonHelper {

    public static String getString(JSONObject obj, String key) {
        return JsonUtils.getString(obj, key);
    }
}
