/*
 * Fetches the message history of one chat with a GET on chats/{targetId}/messages/history and
 * turns each message into a TaskCenterItem. parseResponse builds a TaskCenterListApiResponse,
 * whose constructor unwraps each item in three layers. First the item's content string is parsed
 * as JSON, then its notice string is parsed again as JSON, and finally that child's object entry
 * supplies the task fields. A message that lacks a layer is skipped, so mList can hold fewer
 * entries than data.items. A JSONException anywhere makes parseResponse return null.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.dao.TaskCenterItem;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api for the task center message history
 */
public class TaskCenterListApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "chats/%s/messages/history";

    public TaskCenterListApi() {
        super(RELATIVE_URL);
    }

    /**
     * @param param key endMessageId : get the messages from the end.
     *              key limit : the result limit.
     */
    public TaskCenterListApi(Map<String, Object> param) {
        // param must hold targetId as a String. A value of another type makes the cast throw
        // ClassCastException, and an absent one is formatted into the path as the text null.
        // endMessageId and limit are the keys read for paging.
        super(String.format(RELATIVE_URL, (String) param.get("targetId")), param, new String[]{"endMessageId", "limit"});
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    @Override
    public String getPostString() {
        // Empty object, serialized as {}, since the request sends no fields of its own.
        return new JSONObject().toString();
    }

    @Override
    public TaskCenterListApiResponse parseResponse(JSONObject jo) {
        TaskCenterListApiResponse response = null;
        try {
            response = new TaskCenterListApiResponse(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Response for TaskCenterListApi
     */
    public class TaskCenterListApiResponse extends BasicResponse {

        public final List<TaskCenterItem> mList = new ArrayList<TaskCenterItem>();

        public TaskCenterListApiResponse(JSONObject jo) throws JSONException {
            super(jo);
            JSONArray jsonArray = jo.getJSONObject("data").getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                TaskCenterItem log = new TaskCenterItem();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                log.setTaskCenterId(JsonUtils.getString(jsonObject, "id"));

                // getString throws if content is absent, which fails the whole response rather
                // than skipping just this message.
                String content = jsonObject.getString("content");
                if (!TextUtils.isEmpty(content)) {
                    // content is itself JSON text, so it is parsed into a second object; an empty
                    // string skips the message.
                    JSONObject contentObject = new JSONObject(content);
                    if (contentObject.has("notice")) {
                        String notice = contentObject.getString("notice");
                        if (!TextUtils.isEmpty(notice)) {
                            // notice is nested JSON text too; an empty child such as {} has length
                            // 0, and the message is skipped without being added.
                            JSONObject child = new JSONObject(notice);
                            if (child.length() > 0) {
                                // getJSONObject throws if object is missing or is not an object,
                                // and that again fails the whole response.
                                JSONObject targetObject = child.getJSONObject("object");
                                if (!targetObject.isNull("id"))
                                    log.setTaskCenterContentId(targetObject.getString("id"));
                                if (!targetObject.isNull("title"))
                                    log.setTitle(targetObject.getString("title"));
                                if (!targetObject.isNull("content"))
                                    log.setContent(targetObject.getString("content"));
                                // notice, comment, createdAt, createdBy and target are read from
                                // the child itself. id, title, content, dueDate and status are
                                // read from its object entry.
                                if (!child.isNull("notice"))
                                    log.setNotice(child.getString("notice"));
                                if (!child.isNull("comment"))
                                    log.setComment(child.getString("comment"));

                                if (!child.isNull("createdAt"))
                                    log.setUpdatedAt(child.getString("createdAt"));

                                if (!child.isNull("createdBy"))
                                    log.setCreatedBy(child.getString("createdBy"));

                                if (!targetObject.isNull("dueDate"))
                                    log.setDueDate(targetObject.getString("dueDate"));

                                if (!targetObject.isNull("status"))
                                    log.setStatus(targetObject.getString("status"));

                                log.setTarget(JsonUtils.getString(child, "target"));
                                // Local parse time, not a server value.
                                log.setCreateTime(System.currentTimeMillis());
                                this.mList.add(log);
                            }
                        }
                    }
                }
            }
        }
    }

}
