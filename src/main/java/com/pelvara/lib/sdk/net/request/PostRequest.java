package com.pelvara.lib.sdk.net.request;

/**
 * POST request; see BaseBodyRequest for how the body is formed.
 */
public class PostRequest<T> extends BaseBodyRequest<T> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    public PostRequest<T> tag(Object tag) {
        super.tag(tag);
        return this;
    }

    @Override
    public PostRequest<T> body(String body) {
        super.body(body);
        return this;
    }

    @Override
    protected String method() {
        return "POST";
    }
}
