/*
 * Issues a PUT to chats/{chatId}/unread on the OA base URL with the empty body "{}", so the
 * request carries nothing but the chat id in its path.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ChatUnreadApi extends PelvaraServerAPI {
    private final static String RELATIVE_URL = "chats/%s/unread";

    /**
     * chatId fills the %s, so "7" gives chats/7/unread.
     */
    public ChatUnreadApi(String chatId) {
        // The id is placed as given, and a null chatId yields the path chats/null/unread.
        super(String.format(RELATIVE_URL, chatId));
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_PUT;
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
