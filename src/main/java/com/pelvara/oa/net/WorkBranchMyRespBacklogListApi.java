/*
 * Fetches a list of task items from "tasks/myTasks/1.5" with a GET and turns each returned item
 * into a TaskMyRespBacklogItem. The no-argument constructor passes only the path. The map
 * constructor hands its map to the base class together with the key names "offset" and "limit".
 * The response copies each item field by field, so a new reply key needs its own setter call here.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.TaskMyRespBacklogItem;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkBranchMyRespBacklogListApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "tasks/myTasks/1.5";

    public WorkBranchMyRespBacklogListApi() {
        super(RELATIVE_URL);
    }

    public WorkBranchMyRespBacklogListApi(Map<String, Object> params) {
        super(RELATIVE_URL, params, new String[]{"offset", "limit"});
    }

    @Override
    public String getPostString() {
        JSONObject jo = new JSONObject();

        return jo.toString();
    }

    @Override
    public WorkBranchMyRespBacklogListApiResponse parseResponse(JSONObject jo) {
        WorkBranchMyRespBacklogListApiResponse resp = null;
        try {
            resp = new WorkBranchMyRespBacklogListApiResponse(this, jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public static class WorkBranchMyRespBacklogListApiResponse extends BasicResponse {
        final WorkBranchMyRespBacklogListApi outerApi;
        public final List<TaskMyRespBacklogItem> mList = new ArrayList<>();

        public WorkBranchMyRespBacklogListApiResponse(
                WorkBranchMyRespBacklogListApi outerApi, JSONObject jo) throws JSONException {
            super(jo);
            this.outerApi = outerApi;
            // Both data and data.items are required. If either is missing, getJSONObject or
            // getJSONArray throws and parseResponse returns null rather than an empty list. An
            // empty items array gives an empty mList.
            JSONObject dataJson = jo.getJSONObject("data");
            JSONArray items = dataJson.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                TaskMyRespBacklogItem item = new TaskMyRespBacklogItem();
                JSONObject itemJson = items.getJSONObject(i);
                item.setTaskId(JsonUtils.getValue(itemJson, "id"));
                item.setTitle(JsonUtils.getValue(itemJson, "title"));
                item.setContent(JsonUtils.getValue(itemJson, "content"));
                item.setNotice(JsonUtils.getValue(itemJson, "notice"));
                item.setType(JsonUtils.getValue(itemJson, "type"));
                item.setCommentCount(JsonUtils.getValue(itemJson, "commentCount"));
                item.setLikeCount(JsonUtils.getValue(itemJson, "likeCount"));
                item.setAttachments(JsonUtils.getValue(itemJson, "attachments"));
                // The updatedAt and updatedById fields are filled from the reply's createdAt and
                // createdById keys.
                item.setUpdatedAt(JsonUtils.getValue(itemJson, "createdAt"));
                item.setUpdatedById(JsonUtils.getValue(itemJson, "createdById"));
                item.setCreatedBy(JsonUtils.getValue(itemJson, "createdBy"));
                item.setPrincipal(JsonUtils.getValue(itemJson, "principal"));
                item.setPrincipalIds(JsonUtils.getValue(itemJson, "principalIds"));
                item.setDueDate(JsonUtils.getValue(itemJson, "dueDate"));
                item.setStatus(JsonUtils.getValue(itemJson, "status"));
                item.setComment(JsonUtils.getValue(itemJson, "comment"));
                // createTime is the local clock at parse time, not a server value, so all items
                // from one reply get nearly the same timestamp.
                item.setCreateTime(System.currentTimeMillis());
                mList.add(item);
            }
        }
    }

}
