package com.pelvara.lib.sdk.net.cache;

/**
 * How a request uses the response cache kept by CacheManager under the request's cache key.
 */
public enum CacheMode {
    /**
     * Only the network; nothing is read or stored.
     */
    NO_CACHE,
    /**
     * The network first; when it fails, the cached response is delivered through onCacheSuccess
     * (or onCacheError when there is none).
     */
    REQUEST_FAILED_READ_CACHE,
    /**
     * A valid cached response is delivered and no request is sent; otherwise the network.
     */
    IF_NONE_CACHE_REQUEST,
    /**
     * A valid cached response is delivered first, then the network result.
     */
    FIRST_CACHE_THEN_REQUEST
}
