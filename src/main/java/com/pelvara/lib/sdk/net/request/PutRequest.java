package com.pelvara.lib.sdk.net.request;

/**
 * PUT request; see BaseBodyRequest for how the body is formed.
 */
public class PutRequest<T> extends BaseBodyRequest<T> {

    public PutRequest(String url) {
        super(url);
    }

    @Override
    protected String method() {
        return "PUT";
    }
}
