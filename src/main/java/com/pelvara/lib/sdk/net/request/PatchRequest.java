package com.pelvara.lib.sdk.net.request;

/**
 * PATCH request; see BaseBodyRequest for how the body is formed.
 */
public class PatchRequest<T> extends BaseBodyRequest<T> {

    public PatchRequest(String url) {
        super(url);
    }

    @Override
    protected String method() {
        return "PATCH";
    }
}
