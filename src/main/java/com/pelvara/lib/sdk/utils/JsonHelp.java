package com.pelvara.lib.sdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json access that never throws. A value is found by a path of keys and array positions
 * separated by "/", e.g. "sourceUser/fullname" in an object or "2/username" in an array; a plain
 * key or position is a path of one step. The root may be a JSONObject, a JSONArray or JSON text. A
 * missing value, or one of another type, gives null, "", 0 or false.
 */
public class JsonHelp {

    public static Object get(Object root, String path) {
        if (root instanceof String) {
            root = parse((String) root);
        }
        if (root == null || path == null) {
            return null;
        }
        if (root instanceof JSONObject && ((JSONObject) root).has(path)) {
            return unwrap(((JSONObject) root).opt(path));
        }
        Object current = root;
        for (String step : path.split("/")) {
            if (current instanceof JSONObject) {
                current = ((JSONObject) current).opt(step);
            } else if (current instanceof JSONArray) {
                current = ((JSONArray) current).opt(StringUtils.toInt(step));
            } else {
                return null;
            }
            current = unwrap(current);
        }
        return current;
    }

    public static String getString(Object root, String path) {
        Object value = get(root, path);
        return value == null ? "" : value.toString();
    }

    public static int getInt(Object root, String path) {
        return (int) getLong(root, path);
    }

    public static long getLong(Object root, String path) {
        return StringUtils.toLong(get(root, path));
    }

    public static double getDouble(Object root, String path) {
        return StringUtils.toDouble(get(root, path));
    }

    /**
     * true for a JSON true, the text "true", or 1 (a number or the text "1", as switches are saved).
     */
    public static boolean getBoolean(Object root, String path) {
        Object value = get(root, path);
        String text = String.valueOf(value);
        return Boolean.TRUE.equals(value) || "true".equalsIgnoreCase(text) || "1".equals(text);
    }

    public static JSONObject getJSONObject(Object root, String path) {
        Object value = get(root, path);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public static JSONArray getJSONArray(Object root, String path) {
        Object value = get(root, path);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    /**
     * The array's numbers; items that are no number give 0, a null array an empty one.
     */
    public static long[] toLongArray(JSONArray array) {
        long[] values = new long[array == null ? 0 : array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optLong(i);
        }
        return values;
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

    private static Object unwrap(Object value) {
        return value == JSONObject.NULL ? null : value;
    }

    private static Object parse(String json) {
        try {
            String text = json.trim();
            return text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
