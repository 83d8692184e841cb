/*
 * Fetches tasks from the same v2/tasks/myTasks path as TaskAllBacklogListApi and maps each element
 * of data.items into a TaskAllCompleteItem. It sends the same request as that class, with the
 * optional map constructor handing its parameters to the base class together with the keys offset
 * and limit. Only the item type and two extra fields per item differ. parseResponse returns
 * TaskAllCompleteListApiResponse with mList in server order.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.TaskAllCompleteItem;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskAllCompleteListApi extends PelvaraServerAPI {

    private final static String RELATIVE_URL = "v2/tasks/myTasks";


    public TaskAllCompleteListApi() {
        super(RELATIVE_URL);
    }

    public TaskAllCompleteListApi(Map<String, Object> params) {
        // The map goes to the base constructor unchanged along with the names offset and limit.
        super(RELATIVE_URL, params, new String[] { "offset", "limit" });
    }

    @Override
    public String getPostString() {
        JSONObject object = new JSONObject();
        // The GET sends no body fields, so this returns {}.
        return object.toString();
    }

    @Override
    public TaskAllCompleteListApiResponse parseResponse(JSONObject response) {
        TaskAllCompleteListApiResponse resp = null;
        try {
            resp = new TaskAllCompleteListApiResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public class TaskAllCompleteListApiResponse extends BasicResponse {
        public final List<TaskAllCompleteItem> mList = new ArrayList<TaskAllCompleteItem>();

        public TaskAllCompleteListApiResponse(JSONObject response) throws JSONException {
            super(response);
            // A reply lacking data or items throws JSONException and parseResponse yields null; an
            // empty items array yields an empty mList.
            JSONArray jsonArray = response.getJSONObject("data").getJSONArray("items");
            for(int i = 0; i < jsonArray.length(); i++) {
                TaskAllCompleteItem task = new TaskAllCompleteItem();
                JSONObject tmp = jsonArray.getJSONObject(i);
                task.setTaskId(JsonUtils.getString(tmp, "id"));
                task.setTitle(JsonUtils.getString(tmp, "title"));
                task.setContent(JsonUtils.getString(tmp, "content"));
                task.setNotice(JsonUtils.getString(tmp, "notice"));
                task.setType(JsonUtils.getString(tmp, "type"));
                task.setCommentCount(JsonUtils.getString(tmp, "commentCount"));
                task.setLikeCount(JsonUtils.getString(tmp, "likeCount"));
                task.setAttachments(JsonUtils.getString(tmp, "attachments"));
                // updatedAt and updatedById copy createdAt and createdById, as in the backlog
                // list.
                task.setUpdatedAt(JsonUtils.getString(tmp, "createdAt"));
                task.setUpdatedById(JsonUtils.getString(tmp, "createdById"));
                task.setCreatedBy(JsonUtils.getString(tmp, "createdBy"));
                task.setPrincipal(JsonUtils.getString(tmp, "principal"));
                task.setDueDate(JsonUtils.getString(tmp, "dueDate"));
                task.setStatus(JsonUtils.getString(tmp, "status"));
                task.setComment(JsonUtils.getString(tmp, "comment"));
                task.setCreatedAt(JsonUtils.getString(tmp, "createdAt"));
                // Array fields are kept as JSON text such as ["1","2"].
                task.setPrincipalIds(JsonUtils.getArray(tmp, "principalIds").toString());
                task.setNewAttachments(JsonUtils.getArray(tmp, "newAttachments").toString());
                task.setScope(JsonUtils.getArray(tmp, "scope").toString());
                // createTime records the device clock when the item was parsed.
                task.setCreateTime(System.currentTimeMillis());
                // completedAt is read as a string like the other fields and stored as is.
                task.setCompletedAt(JsonUtils.getString(tmp, "completedAt").toString());
                // The whole item is also kept as its JSON text, so fields not copied above can
                // still be read from it.
                task.setObject(tmp.toString());
                mList.add(task);
            }
        }
    }
}
