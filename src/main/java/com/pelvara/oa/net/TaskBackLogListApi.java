/*
 * Requests the current user's task list from the tasks/my endpoint with a GET and turns the reply
 * into TaskBackLogItem objects. The base class hands the reply JSON to parseResponse, which builds
 * a TaskBackLogListApiResponse. That constructor walks data.items and copies each non-null field
 * onto a fresh item. Any JSONException during parsing makes parseResponse return null instead of a
 * response, so callers must check for null before reading mList.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.TaskBackLogItem;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api for the backlog task list
 */
public class TaskBackLogListApi extends PelvaraServerAPI {

	private static final String RELATIVE_URL = "tasks/my";

	public TaskBackLogListApi() {
		super(RELATIVE_URL);
	}

	/**
	 * @param param key offset : the offset of this request.
	 *              key limit : the result limit.
	 */
	public TaskBackLogListApi(Map<String, Object> param) {
		// The key array names offset and limit as the paging values this request reads from param.
		super(RELATIVE_URL, param, new String[]{"offset", "limit"});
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
		// The request sends no fields of its own, so the empty object serializes to {}.
		return new JSONObject().toString();
	}

	@Override
	public TaskBackLogListApiResponse parseResponse(JSONObject jo) {
		// Stays null if the constructor throws, for example when data or data.items is missing,
		// and that null is what gets returned.
		TaskBackLogListApiResponse response = null;
		try {
			response = new TaskBackLogListApiResponse(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Response for TaskBackLogListApi
	 */
	public class TaskBackLogListApiResponse extends BasicResponse {

		/**
		 * Filled once in the constructor, in the same order as data.items; it is final, so the
		 * list object itself is never replaced.
		 */
		public final List<TaskBackLogItem> mList = new ArrayList<TaskBackLogItem>();

		public TaskBackLogListApiResponse(JSONObject jo) throws JSONException {
			super(jo);
			JSONArray jsonArray = jo.getJSONObject("data").getJSONArray("items");
			for (int i = 0; i < jsonArray.length(); i++) {
				TaskBackLogItem log = new TaskBackLogItem();
				JSONObject jobject = jsonArray.getJSONObject(i);
				// isNull is true both for an absent key and for a JSON null, so either case leaves
				// that setter uncalled and the item keeps its default value.
				if (!jobject.isNull("id")){
					log.setTaskBackLogCenterId(jobject.getString("id"));
				}
				if (!jobject.isNull("title")){
					log.setTitle(jobject.getString("title"));
				}
				if (!jobject.isNull("content")){
					log.setContent(jobject.getString("content"));
				}
				if (!jobject.isNull("notice")){
					log.setNotice(jobject.getString("notice"));
				}
				if (!jobject.isNull("type")){
					log.setType(jobject.getString("type"));
				}
				if (!jobject.isNull("commentCount")){
					log.setCommentCount(jobject.getString("commentCount"));
				}
				if (!jobject.isNull("likeCount")){
					log.setLikeCount(jobject.getString("likeCount"));
				}
				if (!jobject.isNull("attachments")){
					log.setAttachments(jobject.getString("attachments"));
				}
				if (!jobject.isNull("createdAt")){
					log.setUpdatedAt(jobject.getString("createdAt"));
				}
				if (!jobject.isNull("createdById")){
					log.setUpdatedById(jobject.getString("createdById"));
				}
				if (!jobject.isNull("createdBy")){
					log.setCreatedBy(jobject.getString("createdBy"));
				}
				if (!jobject.isNull("principals")){
					log.setPrincipals(jobject.getString("principals"));
				}
				if (!jobject.isNull("dueDate")){
					log.setDueDate(jobject.getString("dueDate"));
				}
				if (!jobject.isNull("status")){
					log.setStatus(jobject.getString("status"));
				}
				if (!jobject.isNull("comment")){
					log.setComment(jobject.getString("comment"));
				}
				// Stamps the local parse time, not a server value, so every item from one reply
				// gets nearly the same number.
				log.setCreateTime(System.currentTimeMillis());
				this.mList.add(log);
			}
		}
	}

}
