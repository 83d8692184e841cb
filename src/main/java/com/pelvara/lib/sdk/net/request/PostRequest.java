package com.pelvara.lib.sdk.net.request;

/**
 * POST request; see BaseBodyRequest for how the body is formed.
 */
public class PostRequest<T> extends BaseBodyRequest<T> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected String method() {
        return "POST";
    }
}
