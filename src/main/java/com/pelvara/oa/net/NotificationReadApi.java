/*
 * Request that sets one chat's status. The chat id is formatted into the path, and the status is
 * sent both as a request parameter and as the JSON body of a PUT on the OA URL type.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class NotificationReadApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "subject/chats/%s";

    private String status;

    public NotificationReadApi(String chatId,String status) {
        // For example, chatId 42 gives subject/chats/42, and a null chatId gives
        // subject/chats/null.
        super(String.format(RELATIVE_URL, chatId));
        this.status = status;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams requestParams = super.getRequestParams();
        requestParams.add("status",this.status);
        return requestParams;
    }

    @Override
    public String getPostString() {
        final JSONObject json = new JSONObject();
        // Any exception from put is swallowed, which leaves a body without status.
        try {
            json.put("status", this.status);
        } catch (Exception e) {
        }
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
