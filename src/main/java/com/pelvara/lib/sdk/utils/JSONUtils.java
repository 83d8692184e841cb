package com.pelvara.lib.sdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsing of JSON text into org.json values, and the same null-safe getters as JsonHelp.
 */
public class JSONUtils {

    /**
     * Null when the text is no JSON object.
     */
    public static JSONObject toJSONObject(String json) {
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Null when the text is no JSON array.
     */
    public static JSONArray toJSONArray(String json) {
        try {
            return json == null ? null : new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getString(JSONObject object, String key) {
        return JsonHelp.getString(object, key);
    }

    public static int getInt(JSONObject object, String key) {
        return JsonHelp.getInt(object, key);
    }

    public static long getLong(JSONObject object, String key) {
        return JsonHelp.getLong(object, key);
    }

    public static boolean getBoolean(JSONObject object, String key) {
        return JsonHelp.getBoolean(object, key);
    }

    public static JSONObject getJSONObject(JSONObject object, String key) {
        return JsonHelp.getJSONObject(object, key);
    }

    public static JSONArray getJSONArray(JSONObject object, String key) {
        return JsonHelp.getJSONArray(object, key);
    }

    /**
     * Follows the keys separated by "/", e.g. "project/title"; "" when a step is missing.
     */
    public static String getStringByPath(JSONObject object, String path) {
        return JsonHelp.getString(object, path);
    }
}
