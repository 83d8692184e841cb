package com.pelvara.lib.sdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json access that never throws: a missing key, a null object or a value of another type
 * gives null, "", 0 or false. Array positions are given as decimal text, e.g. "" + i.
 */
public class JsonHelp {

    public static Object get(JSONObject object, String key) {
        if (object == null || key == null || object.isNull(key)) {
            return null;
        }
        return object.opt(key);
    }

    public static String getString(JSONObject object, String key) {
        Object value = get(object, key);
        return value == null ? "" : value.toString();
    }

    public static int getInt(JSONObject object, String key) {
        return object == null || key == null ? 0 : object.optInt(key);
    }

    public static long getLong(JSONObject object, String key) {
        return object == null || key == null ? 0 : object.optLong(key);
    }

    public static double getDouble(JSONObject object, String key) {
        return object == null || key == null ? 0 : object.optDouble(key, 0);
    }

    public static boolean getBoolean(JSONObject object, String key) {
        return object != null && key != null && object.optBoolean(key);
    }

    public static JSONObject getJSONObject(JSONObject object, String key) {
        return object == null || key == null ? null : object.optJSONObject(key);
    }

    public static JSONArray getJSONArray(JSONObject object, String key) {
        return object == null || key == null ? null : object.optJSONArray(key);
    }

    public static JSONObject getJSONObject(JSONArray array, String index) {
        return array == null ? null : array.optJSONObject(StringUtils.toInt(index));
    }

    public static String getString(JSONArray array, String index) {
        if (array == null || array.isNull(StringUtils.toInt(index))) {
            return "";
        }
        return String.valueOf(array.opt(StringUtils.toInt(index)));
    }

    /**
     * Puts the value; a null object or key is ignored.
     */
    public static void put(JSONObject object, String key, Object value) {
        if (object == null || key == null) {
            return;
        }
        try {
            object.put(key, value);
        } catch (JSONException e) {
            // a NaN or infinite number is not valid JSON and is left out
        }
    }

    public static void append(JSONArray array, Object value) {
        if (array != null) {
            array.put(value);
        }
    }
}
