/*
 * Fetches the current user's tasks with a GET to v2/tasks/myTasks and turns each element of
 * data.items into a TaskAllBacklogItem. One constructor sends no extra parameters; the other hands
 * a parameter map to the base class along with the keys offset and limit. parseResponse builds
 * TaskAllBacklogListApiResponse, which fills mList in the server's order.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.TaskAllBacklogItem;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskAllBacklogListApi extends PelvaraServerAPI {
    private final static String RELATIVE_URL = "v2/tasks/myTasks";

    /**
     * 无分页
     */
    public TaskAllBacklogListApi() {
        super(RELATIVE_URL);
    }

    public TaskAllBacklogListApi(Map<String, Object> params) {
        // The map is handed to the base constructor as is, together with the names offset and
        // limit.
        super(RELATIVE_URL, params, new String[] { "offset", "limit" });
    }

    @Override
    public String getPostString() {
        // Returns the text {} since the request is a GET and carries no fields of its own.
        JSONObject object = new JSONObject();
        return object.toString();
    }

    @Override
    public TaskAllBacklogListApiResponse parseResponse(JSONObject response) {
        TaskAllBacklogListApiResponse resp = null;
        try {
            resp = new TaskAllBacklogListApiResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public class TaskAllBacklogListApiResponse extends BasicResponse {
        public final List<TaskAllBacklogItem> mList = new ArrayList<TaskAllBacklogItem>();

        public TaskAllBacklogListApiResponse(JSONObject response) throws JSONException {
            super(response);
            // Missing data or items throws JSONException, so parseResponse returns null instead of
            // an empty list; an empty items array gives an empty mList.
            JSONArray jsonArray = response.getJSONObject("data").getJSONArray("items");
            for(int i = 0; i < jsonArray.length(); i++) {
                TaskAllBacklogItem task = new TaskAllBacklogItem();
                JSONObject tmp = jsonArray.getJSONObject(i);
                task.setTaskId(JsonUtils.getString(tmp, "id"));
                task.setTitle(JsonUtils.getString(tmp, "title"));
                task.setContent(JsonUtils.getString(tmp, "content"));
                task.setNotice(JsonUtils.getString(tmp, "notice"));
                task.setType(JsonUtils.getString(tmp, "type"));
                task.setCommentCount(JsonUtils.getString(tmp, "commentCount"));
                task.setLikeCount(JsonUtils.getString(tmp, "likeCount"));
                task.setAttachments(JsonUtils.getString(tmp, "attachments"));
                // updatedAt and updatedById are filled from createdAt and createdById, so each
                // pair holds the same values.
                task.setUpdatedAt(JsonUtils.getString(tmp, "createdAt"));
                task.setUpdatedById(JsonUtils.getString(tmp, "createdById"));
                task.setCreatedBy(JsonUtils.getString(tmp, "createdBy"));
                task.setPrincipal(JsonUtils.getString(tmp, "principal"));
                task.setDueDate(JsonUtils.getString(tmp, "dueDate"));
                task.setStatus(JsonUtils.getString(tmp, "status"));
                task.setComment(JsonUtils.getString(tmp, "comment"));
                task.setCreatedAt(JsonUtils.getString(tmp, "createdAt"));
                // The three array fields are stored as their JSON text, for example ["a","b"],
                // rather than as lists.
                task.setPrincipalIds(JsonUtils.getArray(tmp, "principalIds").toString());
                task.setNewAttachments(JsonUtils.getArray(tmp, "newAttachments").toString());
                task.setScope(JsonUtils.getArray(tmp, "scope").toString());
                // createTime is the device clock at parse time, not a server value.
                task.setCreateTime(System.currentTimeMillis());
                mList.add(task);
            }
        }
    }
}
