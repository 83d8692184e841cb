/*
 * Fetches a page of a chat's message history with a GET against the OA base URL. The chat id goes
 * into the path, the end message id and page size go into the query parameters, and the body is an
 * empty JSON object. The reply's "data" value is handed to the base class's Gson instance and read
 * into ChatMessagesData, whose "items" array becomes a list of ChatMessage.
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

public class ChatMessageHistoryApi extends PelvaraServerAPI {
    public final static String CHAT_ACTION = "chats/%s/messages/history";
    private String last_id;
    private String limit;

    /**
     * chatId fills the path, lastId is sent as endMessageId and limit as limit. For example,
     * ("42","100","20") requests chats/42/messages/history with endMessageId=100 and limit=20.
     */
    public ChatMessageHistoryApi(String chatId, String lastId, String limit) {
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
        // The query key here is endMessageId, whereas ChatMessageLastApi sends the same kind of
        // value as id.
        params.add("endMessageId", last_id);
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
        // Null is returned when the base response throws JSONException while reading the reply.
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
        final transient ChatMessageHistoryApi api;
        @SerializedName("items")
        public List<ChatMessage> chatList;

        public ChatMessagesData(ChatMessageHistoryApi api) {
            this.api = api;
        }
    }

    public static class GetChatMessageResponse extends BasicResponse {
        final ChatMessageHistoryApi api;
        public ChatMessagesData chatMessagesData;

        public GetChatMessageResponse(ChatMessageHistoryApi api, JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            this.api = api;
            String json_data = "";
            // getString returns the JSON text of "data" even when it is a nested object, which is
            // why it can be handed to Gson as a string. A missing "data" key leaves the empty
            // string.
            if (jsonObject != null && jsonObject.has("data")) {
                json_data = jsonObject.getString("data");
            }
            // With no usable data, chatMessagesData stays null, so callers must check it before
            // reading chatList.
            if (!TextUtils.isEmpty(json_data)) {
                chatMessagesData = api.mGson.fromJson(json_data, ChatMessagesData.class);
            }


        }
    }
}
