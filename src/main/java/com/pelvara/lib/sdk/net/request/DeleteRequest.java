package com.pelvara.lib.sdk.net.request;

/**
 * DELETE request; see BaseBodyRequest for how the body is formed.
 */
public class DeleteRequest<T> extends BaseBodyRequest<T> {

    public DeleteRequest(String url) {
        super(url);
    }

    @Override
    protected String method() {
        return "DELETE";
    }
}
