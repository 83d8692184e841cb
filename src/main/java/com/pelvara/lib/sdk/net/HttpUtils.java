package com.pelvara.lib.sdk.net;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/**
 * URL text helpers.
 */
public class HttpUtils {

    /**
     * True when the url has no "scheme://" part, e.g. "www.example.com/a".
     */
    public static boolean lacksScheme(String url) {
        return !TextUtils.isEmpty(url) && !url.contains("://");
    }

    /**
     * Appends the params as encoded query parameters after any the url already has.
     */
    public static String appendParams(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }
}
