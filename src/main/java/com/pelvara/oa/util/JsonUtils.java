package com.pelvara.oa.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe reads from server JSON. A missing key (or JSON null) gives "" for strings, 0 or false
 * for numbers and flags, an empty array for arrays and null for objects.
 */
public class JsonUtils {

    private static boolean absent(JSONObject obj, String key) {
        return obj == null || !obj.has(key) || obj.isNull(key);
    }

    public static String getString(JSONObject obj, String key) {
        return absent(obj, key) ? "" : obj.optString(key);
    }

    public static String getJsonString(JSONObject obj, String key) {
        return getString(obj, key);
    }

    /**
     * The value as text: strings as they are, numbers, arrays and objects as their JSON.
     */
    public static String getValue(JSONObject obj, String key) {
        return getString(obj, key);
    }

    public static String readValue(JSONObject obj, String key) {
        return getString(obj, key);
    }

    /**
     * The raw value, or null.
     */
    public static Object optValue(JSONObject obj, String key) {
        return absent(obj, key) ? null : obj.opt(key);
    }

    public static long getLong(JSONObject obj, String key) {
        return absent(obj, key) ? 0L : obj.optLong(key);
    }

    public static long readLong(JSONObject obj, String key) {
        return getLong(obj, key);
    }

    public static int getInt(JSONObject obj, String key) {
        return absent(obj, key) ? 0 : obj.optInt(key);
    }

    public static int readInt(JSONObject obj, String key) {
        return getInt(obj, key);
    }

    public static boolean getBoolean(JSONObject obj, String key) {
        return !absent(obj, key) && obj.optBoolean(key);
    }

    public static JSONArray getJSONArray(JSONObject obj, String key) {
        JSONArray array = absent(obj, key) ? null : obj.optJSONArray(key);
        return array != null ? array : new JSONArray();
    }

    public static JSONArray getJsonArray(JSONObject obj, String key) {
        return getJSONArray(obj, key);
    }

    public static JSONArray getArray(JSONObject obj, String key) {
        return getJSONArray(obj, key);
    }

    public static JSONArray readArray(JSONObject obj, String key) {
        return getJSONArray(obj, key);
    }

    public static JSONObject getJSONObject(JSONObject obj, String key) {
        return absent(obj, key) ? null : obj.optJSONObject(key);
    }

    public static JSONObject getJsonObject(JSONObject obj, String key) {
        return getJSONObject(obj, key);
    }

    public static JSONObject optJSONObject(JSONObject obj, String key) {
        return getJSONObject(obj, key);
    }

    public static JSONObject readObject(JSONObject obj, String key) {
        return getJSONObject(obj, key);
    }

    /**
     * The object the text holds, or null when it is empty or no JSON object.
     */
    public static JSONObject parseObject(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject parse(String json) {
        return parseObject(json);
    }

    /**
     * The array the text holds; empty when the text is empty or no JSON array.
     */
    public static JSONArray parseArray(String json) {
        if (json == null || json.length() == 0) {
            return new JSONArray();
        }
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static JSONArray toJsonArray(String json) {
        return parseArray(json);
    }
}
