/*
 * Sends PUT requests to chats/{chatId} that change a group chat's settings or title. The changed
 * fields go in a JSON body with no query parameters, and the caller's callback receives the reply
 * unchanged.
 */
package com.pelvara.app.oa.chat.api;

import android.content.Context;

import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonHelp;

import org.json.JSONObject;

public class EditGroupApi {

    /**
     * 修改是否置顶，免打扰
     * @param context
     * @param chatId
     * @param pinned 置顶
     * @param notify 消息免打扰
     * @param callback
     */
    public static void updateGroupSettings(Context context, String chatId,
                                           Boolean pinned, Boolean notify,
                                           PelvaraRestClient.IHttpResult callback) {
        JSONObject params = new JSONObject();
        // A null Boolean means leave that setting alone, so only non-null flags enter the body;
        // with both null the body is the empty object {}.
        if (null != pinned) {
            JsonHelp.put(params, "pinned", pinned);
        }
        if (null != notify) {
            JsonHelp.put(params, "notify", notify);
        }
        PelvaraRestClient.putResult(context, "chats/" + chatId, null, params.toString(), callback);
    }

    /**
     * 修改标题
     * @param context
     * @param chatId
     * @param fullName 修改的标题
     * @param callback
     */
    public static void updateGroupName(Context context, String chatId,
                                      String fullName, PelvaraRestClient.IHttpResult callback) {
        JSONObject params = new JSONObject();
        // The title is sent under the lowercase key fullname.
        JsonHelp.put(params, "fullname", fullName);
        PelvaraRestClient.putResult(context, "chats/" + chatId, null, params.toString(), callback);
    }
}
