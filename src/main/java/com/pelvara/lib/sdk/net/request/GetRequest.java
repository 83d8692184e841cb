/*
 * Builds a GET call from a URL and params. Each setter defers to BaseRequest and returns this
 * typed as GetRequest, so a chain such as tag(...).params(...).cacheMode(...) keeps the subclass
 * type all the way to generateRequest.
 */
package com.pelvara.lib.sdk.net.request;

import com.pelvara.lib.sdk.net.cache.CacheMode;

import java.util.Map;

import okhttp3.Request;

/**
 * GET request; the params go into the query.
 */
public class GetRequest<T> extends BaseRequest<T> {

    public GetRequest(String url) {
        super(url);
    }

    /**
     * The covariant return lets callers keep chaining on GetRequest rather than BaseRequest.
     */
    @Override
    public GetRequest<T> tag(Object tag) {
        super.tag(tag);
        return this;
    }

    @Override
    public GetRequest<T> params(Map<String, ?> params) {
        super.params(params);
        return this;
    }

    @Override
    public GetRequest<T> params(String key, String value) {
        super.params(key, value);
        return this;
    }

    @Override
    public GetRequest<T> param(String key, String value) {
        super.param(key, value);
        return this;
    }

    @Override
    public GetRequest<T> cacheKey(String cacheKey) {
        super.cacheKey(cacheKey);
        return this;
    }

    @Override
    public GetRequest<T> cacheMode(CacheMode cacheMode) {
        super.cacheMode(cacheMode);
        return this;
    }

    @Override
    public GetRequest<T> cacheTime(long cacheTime) {
        super.cacheTime(cacheTime);
        return this;
    }

    @Override
    protected Request generateRequest() {
        // Takes the full URL, adds the params to it as a query through buildUrlWithQuery, and sets
        // the method to GET with no body.
        return newRequestBuilder(buildUrlWithQuery(getFullUrl())).get().build();
    }
}
