/*
 * Requests tasks from v2/tasks/myTasks with a GET and maps each entry of data.items to a
 * TaskMyCreatedBacklogItem. The constructor of TaskMyCreatedBacklogListApiResponse reads every
 * field through JsonUtils and appends each item to mList in server order. parseResponse wraps that
 * constructor and returns null on a JSONException. Nothing in this class besides the item type
 * differs from the other myTasks list requests, so only the param map a caller passes can differ
 * between them.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.TaskMyCreatedBacklogItem;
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
 * Api for the backlog of tasks I created
 */
public class TaskMyCreatedBacklogListApi extends PelvaraServerAPI {

	private static final String RELATIVE_URL = "v2/tasks/myTasks";

	public TaskMyCreatedBacklogListApi() {
		super(RELATIVE_URL);
	}

	/**
	 * @param param key offset : the offset of this request.
	 *              key limit : the result limit.
	 */
	public TaskMyCreatedBacklogListApi(Map<String, Object> param) {
		// offset and limit are the paging keys read from param.
		super(RELATIVE_URL, param, new String[]{"offset", "limit"});
	}

	/**
	 * There is no getHttpUrlType override, so the base class's URL type applies.
	 */
	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_GET;
	}

	@Override
	public String getPostString() {
		return new JSONObject().toString();
	}

	@Override
	public TaskMyCreatedBacklogListApiResponse parseResponse(JSONObject jo) {
		// Returned as null if the constructor throws.
		TaskMyCreatedBacklogListApiResponse response = null;
		try {
			response = new TaskMyCreatedBacklogListApiResponse(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Response for TaskMyCreatedBacklogListApi
	 */
	public class TaskMyCreatedBacklogListApiResponse extends BasicResponse {

		public final List<TaskMyCreatedBacklogItem> mList = new ArrayList<TaskMyCreatedBacklogItem>();

		public TaskMyCreatedBacklogListApiResponse(JSONObject jo) throws JSONException {
			super(jo);
			// A missing data or items throws here and fails the whole response.
			JSONArray jsonArray = jo.getJSONObject("data").getJSONArray("items");
			for (int i = 0; i < jsonArray.length(); i++) {
				TaskMyCreatedBacklogItem log = new TaskMyCreatedBacklogItem();
				JSONObject jobject = jsonArray.getJSONObject(i);

				log.setTaskId(JsonUtils.getString(jobject, "id"));
				log.setTitle(JsonUtils.getString(jobject, "title"));
				log.setContent(JsonUtils.getString(jobject, "content"));
				log.setNotice(JsonUtils.getString(jobject, "notice"));
				log.setType(JsonUtils.getString(jobject, "type"));
				log.setCommentCount(JsonUtils.getString(jobject, "commentCount"));
				log.setLikeCount(JsonUtils.getString(jobject, "likeCount"));
				log.setAttachments(JsonUtils.getString(jobject, "attachments"));
				log.setUpdatedAt(JsonUtils.getString(jobject, "createdAt"));
				log.setUpdatedById(JsonUtils.getString(jobject, "createdById"));
				log.setCreatedBy(JsonUtils.getString(jobject, "createdBy"));
				log.setPrincipal(JsonUtils.getString(jobject, "principal"));
				log.setDueDate(JsonUtils.getString(jobject, "dueDate"));
				log.setStatus(JsonUtils.getString(jobject, "status"));
				log.setComment(JsonUtils.getString(jobject, "comment"));
				log.setCreatedAt(JsonUtils.getString(jobject, "createdAt"));
				// Stored as the toString text of what getValue returns, not through getString.
				log.setPrincipalIds(JsonUtils.getValue(jobject, "principalIds").toString());
				log.setNewAttachments(JsonUtils.getValue(jobject, "newAttachments").toString());
				log.setScope(JsonUtils.getValue(jobject, "scope").toString());

				// Local parse time, nearly equal for all items of one reply.
				log.setCreateTime(System.currentTimeMillis());
				this.mList.add(log);
			}
		}
	}

}
