/*
 * Removes a chat by sending a PUT with a JSON body to "chats/<id>" on the OA server, rather than
 * an HTTP DELETE.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除会话
 */
public class DeleteChatApi extends PelvaraServerAPI {


    private static final String RELATIVE_URL = "chats/%s";

    /**
     * id is inserted verbatim by String.format; for example, "12" gives "chats/12".
     */
    public DeleteChatApi(String id) {
        super(String.format(RELATIVE_URL, id));
    }

    @Override
    public RequestParams getRequestParams() {
        return super.getRequestParams();
    }
    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_PUT_JSON;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    /**
     * The body is always {"status":"1"}, with the status value sent as a string.
     */
    @Override
    public String getPostString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
