package com.pelvara.lib.sdk.net.request;

import okhttp3.Request;

/**
 * GET request; the params go into the query.
 */
public class GetRequest<T> extends BaseRequest<T> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest() {
        return newRequestBuilder(buildUrlWithQuery(getFullUrl())).get().build();
    }
}
