/*
 * Fetches the latest messages of a chat by GET against the OA base URL. It mirrors
 * ChatMessageHistoryApi, except that the anchor message id is sent as "id" rather than
 * "endMessageId". The chat id fills the path and the body is an empty JSON object. The reply's
 * "data" value is parsed by the base class's Gson instance into ChatMessagesData, whose "items"
 * array becomes a list of ChatMessage.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.pelvara.oa.model.ChatMessage;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageLastApi extends PelvaraServerAPI {
    public final static String CHAT_ACTION = "chats/%s/messages/last";
    private String last_id;
    private String limit;

    /**
     * chatId fills the path, lastId becomes "id" and limit becomes "limit". For example,
     * ("42","100","20") requests chats/42/messages/last with id=100 and limit=20.
     */
    public ChatMessageLastApi(String chatId, String lastId, String limit) {
        super(String.format(CHAT_ACTION, chatId));
        this.last_id = lastId;
        this.limit = limit;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = super.getRequestParams();
        params.add("id", last_id);
        params.add("limit", limit);
        return params;
    }

    @Override
    public String getPostString() {
        JSONObject jsonObject = new JSONObject();

        return jsonObject.toString();
    }

    @Override
    public GetChatMessageResponse parseResponse(JSONObject jsonObject) {
        // Null comes back when the base response throws JSONException while reading the reply.
        GetChatMessageResponse response = null;
        try {
            response = new GetChatMessageResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static class ChatMessagesData {
        // kept out of Gson (de)serialization
        final transient ChatMessageLastApi api;
        @SerializedName("items")
        public List<ChatMessage> chatList;

        public ChatMessagesData(ChatMessageLastApi api) {
            this.api = api;
        }
    }

    public static class GetChatMessageResponse extends BasicResponse {
        final ChatMessageLastApi api;
        public ChatMessagesData chatMessagesData;

        public GetChatMessageResponse(ChatMessageLastApi api, JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            this.api = api;
            String json_data = "";
            // A missing "data" key leaves json_data empty. When the key is present, getString
            // gives the raw JSON text of the value, including a nested object, and Gson then
            // parses that text.
            if (jsonObject != null && jsonObject.has("data")) {
                json_data = jsonObject.getString("data");
            }
            // Without data, chatMessagesData stays null, so callers must test it before reading
            // chatList.
            if (!TextUtils.isEmpty(json_data)) {
                chatMessagesData = api.mGson.fromJson(json_data, ChatMessagesData.class);
            }


        }
    }
}
