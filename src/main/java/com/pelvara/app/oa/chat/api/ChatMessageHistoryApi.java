/*
 * Fetches one page of a chat's message history from the server and passes the parsed messages, or
 * the error text, to a caller-supplied IMessage listener. The request is asynchronous:
 * loadMessageHistory builds the query, and the anonymous callback converts the JSON reply once the
 * REST client answers.
 */
package com.pelvara.app.oa.chat.api;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMessageHistoryApi {

    /**
     * On success errorMsg is null; on failure the message list is null.
     */
    public interface IMessage {
        void onResult(String errorMsg, List<ChatMessage> messages);
    }

    /**
     * 获取聊天消息历史记录
     * @param context
     * @param contentType 默认是all or images
     * @param chatId
     * @param endMessageId 默认为空
     * @param limit
     * @param listener
     */
    public static void loadMessageHistory(Context context, String contentType, String chatId,
                                          String endMessageId, String limit, final IMessage listener) {
        // Without a listener the result could go nowhere, so no request is sent.
        if (listener == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("endMessageId", endMessageId);
        params.put("limit", limit);
        params.put("op", "get");
        //过滤聊天图片
        if (TextUtils.equals("images", contentType)) {
            params.put("contentType", "1");
        }
        PelvaraRestClient.IHttpResult callback = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject response,
                                 JSONArray array, String unused) {
                if (null == err) {
                    // The message array sits under the items key of the reply object.
                    JSONArray ja = JsonHelp.getJSONArray(response, "items");
                    listener.onResult(null, ChatMessage.builder(ja));
                } else {
                    listener.onResult(err, null);
                }
            }
        };
        PelvaraRestClient.getResult(context, "chats/" + chatId + "/messages/history", params, callback);
    }
}
