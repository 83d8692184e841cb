/*
 * Issues a PUT with a JSON body to subject/chats/clearallread on the OA host; the request carries
 * no fields of its own, only the base parameters and an empty "{}" body.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class NotificationClearAllReadApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "subject/chats/clearallread";

    public NotificationClearAllReadApi() {
        super(RELATIVE_URL);
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_PUT_JSON;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    @Override
    public RequestParams getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    public String getPostString() {
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }
}
