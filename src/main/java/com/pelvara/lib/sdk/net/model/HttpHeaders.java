/*
 * Wraps a LinkedHashMap so headers keep insertion order. Merging another HttpHeaders goes entry by
 * entry, so a later value replaces an earlier one per name; BaseRequest merges the client's common
 * headers this way, and WbgResponseCallback fills one from response headers for the cache.
 */
package com.pelvara.lib.sdk.net.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ordered request or response headers, one value per name. Serializable, because cached
 * responses keep their headers.
 */
public class HttpHeaders implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Public because BaseRequest.newRequestBuilder reads it directly to build OkHttp headers.
     */
    public LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    /**
     * A null value removes the header.
     */
    public void put(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            headersMap.remove(key);
        } else {
            // Replacing an existing name keeps its original position in the order.
            headersMap.put(key, value);
        }
    }

    public void put(HttpHeaders headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.headersMap.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    public String get(String key) {
        return headersMap.get(key);
    }

    public String remove(String key) {
        return headersMap.remove(key);
    }

    public boolean isEmpty() {
        return headersMap.isEmpty();
    }

    @Override
    public String toString() {
        return headersMap.toString();
    }
}
