/*
 * Posts a chat message to a per-target chat path and turns the reply into a ChatMessage. The
 * constructor fills the path from targetId. getPostString serializes the four public fields into
 * one JSON object. parseResponse wraps the reply in SendChatMessageResponse.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.model.ChatMessage;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.JsonUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SendChatMessageApi extends PelvaraServerAPI {
    public String targetId, targetType, contentType, content;
    /**
     * The %s is filled with targetId, so targetId "42" gives chats/42/messages; the same id is
     * also sent again in the body.
     */
    public final static String CHAT_ACTION = "chats/%s/messages";

    public SendChatMessageApi(String targetId, String targetType, String contentType, String content) {
        super(String.format(CHAT_ACTION, targetId));
        this.targetId = targetId;
        this.targetType = targetType;
        this.contentType = contentType;
        this.content = content;
    }
    @Override
    public RequestParams getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    public String getPostString() {
        JSONObject object = new JSONObject();
        try {
            object.put("targetId", targetId);
            object.put("targetType", targetType);
            object.put("contentType", contentType);
            object.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public SendChatMessageResponse parseResponse(JSONObject response) {
        // Stays null when the response constructor throws JSONException, so callers get null
        // rather than an exception.
        SendChatMessageResponse resp = null;
        try {
            resp = new SendChatMessageResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    public class SendChatMessageResponse extends BasicResponse{
        public ChatMessage chatMessage;

        public SendChatMessageResponse(JSONObject response) throws JSONException {
            super(response);
            // Without a data key chatMessage is left null; the data value is read as a string and
            // reparsed through JsonUtils before ChatMessage.builder sees it.
            if (response != null && response.has("data")) {
                chatMessage = ChatMessage.builder(JsonUtils.parse(response.getString("data")));
            }
        }
    }
}
