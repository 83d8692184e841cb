/*
 * Request that marks every chat as read. It is a JSON PUT to subject/chats/markallread on the OA
 * URL type, with nothing added to the parameters.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class NotificationMarkAllReadApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "subject/chats/markallread";

    public NotificationMarkAllReadApi() {
        super(RELATIVE_URL);
    }

    @Override
    public RequestParams getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    public String getPostString() {
        // Nothing is put into the object, so the body is always the literal {}.
        final JSONObject json = new JSONObject();
        return json.toString();
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_PUT_JSON;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }
}
