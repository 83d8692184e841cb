/*
 * Requests the completed-task list from the tasks/my endpoint with a GET and maps each entry of
 * data.items to a TaskCompleteItem. parseResponse builds a TaskCompleteListApiResponse, whose
 * constructor copies every non-null field onto a fresh item and appends it to mList in server
 * order. The URL and paging keys match those of the backlog request on the same path, so only the
 * param map a caller passes can differ between the two. A JSONException makes parseResponse return
 * null.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.TaskCompleteItem;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api for the completed task list
 */
public class TaskCompleteListApi extends PelvaraServerAPI {

	private static final String RELATIVE_URL = "tasks/my";

	public TaskCompleteListApi() {
		super(RELATIVE_URL);
	}

	/**
	 * @param param key offset : the offset of this request.
	 *              key limit : the result limit.
	 */
	public TaskCompleteListApi(Map<String, Object> param) {
		// offset and limit are the paging keys this request reads from param.
		super(RELATIVE_URL, param, new String[]{"offset", "limit"});
	}
	
	/**
	 * getHttpUrlType is not overridden here, so the base class's URL type applies.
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
	public TaskCompleteListApiResponse parseResponse(JSONObject jo) {
		// Returned as null if the constructor throws, for example when data.items is absent.
		TaskCompleteListApiResponse response = null;
		try {
			response = new TaskCompleteListApiResponse(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Response for TaskCompleteListApi
	 */
	public class TaskCompleteListApiResponse extends BasicResponse {

		public final List<TaskCompleteItem> mList = new ArrayList<TaskCompleteItem>();

		public TaskCompleteListApiResponse(JSONObject jo) throws JSONException {
			super(jo);
			JSONArray jsonArray = jo.getJSONObject("data").getJSONArray("items");
			for (int i = 0; i < jsonArray.length(); i++) {
				TaskCompleteItem log = new TaskCompleteItem();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// isNull is true for an absent key or a JSON null; either case leaves that field
				// at the item's default.
				if (!jsonObject.isNull("id")){
					log.setTaskCompleteCenterId(jsonObject.getString("id"));
				}
				if (!jsonObject.isNull("title")){
					log.setTitle(jsonObject.getString("title"));
				}
				if (!jsonObject.isNull("content")){
					log.setContent(jsonObject.getString("content"));
				}
				if (!jsonObject.isNull("notice")){
					log.setNotice(jsonObject.getString("notice"));
				}
				if (!jsonObject.isNull("type")){
					log.setType(jsonObject.getString("type"));
				}
				if (!jsonObject.isNull("commentCount")){
					log.setCommentCount(jsonObject.getString("commentCount"));
				}
				if (!jsonObject.isNull("likeCount")){
					log.setLikeCount(jsonObject.getString("likeCount"));
				}
				if (!jsonObject.isNull("attachments")){
					log.setAttachments(jsonObject.getString("attachments"));
				}
				if (!jsonObject.isNull("createdAt")){
					log.setUpdatedAt(jsonObject.getString("createdAt"));
				}
				if (!jsonObject.isNull("createdById")){
					log.setUpdatedById(jsonObject.getString("createdById"));
				}
				if (!jsonObject.isNull("createdBy")){
					log.setCreatedBy(jsonObject.getString("createdBy"));
				}
				// This list reads the single key principal.
				if (!jsonObject.isNull("principal")){
					log.setPrincipal(jsonObject.getString("principal"));
				}
				if (!jsonObject.isNull("dueDate")){
					log.setDueDate(jsonObject.getString("dueDate"));
				}
				if (!jsonObject.isNull("status")){
					log.setStatus(jsonObject.getString("status"));
				}
				if (!jsonObject.isNull("comment")){
					log.setComment(jsonObject.getString("comment"));
				}
				// Local parse time stamp, nearly the same for all items of one reply.
				log.setCreateTime(System.currentTimeMillis());
				this.mList.add(log);
			}
		}
	}

}
