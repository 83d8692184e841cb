/*
 * Mutable carrier for one request's method code, url, tag, params, raw body and callback. Each
 * setter returns this, so a request can be filled in one chain and given to
 * PelvaraRestClient.dispatch, which reads it back through the getters. Nothing is checked or
 * copied here, so the params map stays shared with the caller.
 */
package com.pelvara.lib.sdk.net.http;

import com.pelvara.lib.sdk.net.callback.AbsCallback;

import java.util.Map;

/**
 * Holder consumed by PelvaraRestClient.dispatch. method starts at 0, which dispatch ignores, so
 * setMethod must be given 1 to 4.
 */
public class RequestBuilder {

    /**
     * dispatch maps 1 to GET, 2 to POST, 3 to PUT and 4 to DELETE.
     */
    private int method;

    private Map<String, String> params;
    /**
     * Raw request body; dispatch does not use it for GET.
     */
    private String body;
    private Object tag;
    private String url;
    /**
     * Passed to execute as is, even when null.
     */
    private AbsCallback callback;


    public AbsCallback getCallback() {
        return callback;
    }


    public int getMethod() {
        return method;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Object getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public RequestBuilder setCallback(AbsCallback callback) {
        this.callback = callback;
        return this;
    }

    public RequestBuilder setMethod(int method) {
        this.method = method;
        return this;
    }

    public RequestBuilder setBody(String body) {
        this.body = body;
        return this;
    }

    public RequestBuilder setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public RequestBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }
}
