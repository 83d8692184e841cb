package com.pelvara.oa.sdk.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the where clause a list screen sends through the ContentProvider ("offset =? AND limit
 * =?" with its arguments) into the parameter map of a server API.
 */
public class SQLParamToServerAPIParam {

    /**
     * Each "name =?" term of an AND-joined clause takes the next argument, in order. A term
     * without "=?" is skipped.
     */
    public static Map<String, Object> parseParams(String selection, String[] selectionArgs) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (TextUtils.isEmpty(selection)) {
            return params;
        }
        String[] terms = selection.split("(?i)\\s+AND\\s+");
        int arg = 0;
        for (String term : terms) {
            int eq = term.indexOf('=');
            if (eq < 0 || !term.substring(eq + 1).trim().startsWith("?")) {
                continue;
            }
            String name = term.substring(0, eq).trim();
            Object value = selectionArgs != null && arg < selectionArgs.length ? selectionArgs[arg] : null;
            arg++;
            params.put(name, value);
        }
        return params;
    }
}
