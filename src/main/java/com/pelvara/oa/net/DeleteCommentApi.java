/*
 * Describes a DELETE call that removes one comment; the id fills comments/%s, and every other
 * request setting comes from PelvaraServerAPI.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

public class DeleteCommentApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "comments/%s";


    public DeleteCommentApi(String id) {
        super(String.format(RELATIVE_URL, id));
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_DELETE;
    }

}
