/*
 * Fetches one page of remind entries and turns each entry into an UnreadComment. The map
 * constructor hands offset and limit to the base request for paging. Parsing walks data.items and
 * copies the flat fields first. It then reads the nested "post", "comment" and "commentTo" objects
 * and stores their arrays as JSON text. Any JSONException, such as an entry that is not an object,
 * makes parseResponse return null, so the whole page is lost rather than part of it.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.UnreadComment;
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
 * Api for the comments that mention or answer the user (type "comment"), a page at a time.
 */
public class UnReadCommentListApi extends PelvaraServerAPI {

	private static final String RELATIVE_URL = "posts/reminds";

	public UnReadCommentListApi() {
		super(RELATIVE_URL);
	}

	/**
	 * @param param key offset : the offset of this request.
	 *              key limit : the result limit.
	 */
	public UnReadCommentListApi(Map<String, Object> param) {
		super(RELATIVE_URL, param, new String[]{"offset", "limit"});
	}

	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_GET;
	}

	@Override
	public UnReadCommentListApiResponse parseResponse(JSONObject jo) {
		// Stays null when the constructor throws, and that null is what the caller gets back.
		UnReadCommentListApiResponse response = null;
		try {
			response = new UnReadCommentListApiResponse(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Response for UnReadCommentListApi: one UnreadComment per entry of data.items.
	 */
	public class UnReadCommentListApiResponse extends BasicResponse {

		public final List<UnreadComment> mList = new ArrayList<UnreadComment>();

		public UnReadCommentListApiResponse(JSONObject jo) throws JSONException {
			super(jo);
			// getJSONObject and getJSONArray throw when "data" or "data.items" is missing, so such
			// an answer gives a null response, not an empty list.
			JSONArray jsonArray = jo.getJSONObject("data").getJSONArray("items");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				UnreadComment comment = new UnreadComment();
				comment.setRemindId(JsonUtils.getString(item, "id"));
				comment.setObjectId(JsonUtils.getString(item, "objectId"));
				comment.setCommentId(JsonUtils.getString(item, "commentId"));
				comment.setUnread(JsonUtils.getString(item, "unread"));
				comment.setSourceId(JsonUtils.getString(item, "sourceId"));
				comment.setSourceName(JsonUtils.getString(item, "sourceName"));
				comment.setSourceAvatar(JsonUtils.getString(item, "sourceAvatar"));
				comment.setTargetId(JsonUtils.getString(item, "targetId"));
				comment.setTargetName(JsonUtils.getString(item, "targetName"));
				comment.setTargetAvatar(JsonUtils.getString(item, "targetAvatar"));
				comment.setObjectType(JsonUtils.getString(item, "objectType"));
				comment.setTitle(JsonUtils.getString(item, "title"));
				comment.setContent(JsonUtils.getString(item, "content"));
				comment.setCreatedAt(JsonUtils.getString(item, "createdAt"));
				// The "post" object supplies the post creator's id, its content as the shortcut
				// text, and both of its attachment arrays.
				JSONObject post = JsonUtils.getJSONObject(item, "post");
				comment.setPostCreatorId(JsonUtils.getString(post, "createdById"));
				comment.setPostShortCut(JsonUtils.getString(post, "content"));
				// Arrays are stored as their JSON text, so ["a","b"] is kept as the string
				// ["a","b"] and must be parsed again by whoever reads it.
				comment.setPostAttachments(JsonUtils.getJSONArray(post, "attachments").toString());
				comment.setPostNewAttachments(JsonUtils.getJSONArray(post, "newAttachments").toString());
				// "comment" and "commentTo" are flattened with the same keys: content,
				// attachments, atUser, atGroup and newAttachments.
				JSONObject own = JsonUtils.getJSONObject(item, "comment");
				comment.setCommentContent(JsonUtils.getString(own, "content"));
				comment.setCommentAttachments(JsonUtils.getJSONArray(own, "attachments").toString());
				comment.setCommentAtUser(JsonUtils.getJSONArray(own, "atUser").toString());
				comment.setCommentAtGroup(JsonUtils.getJSONArray(own, "atGroup").toString());
				comment.setCommentNewAttachments(JsonUtils.getJSONArray(own, "newAttachments").toString());
				// "commentTo" also gives its createdById, which is kept as the commentTo user id.
				JSONObject to = JsonUtils.getJSONObject(item, "commentTo");
				comment.setCommentToContent(JsonUtils.getString(to, "content"));
				comment.setCommentToAttachments(JsonUtils.getJSONArray(to, "attachments").toString());
				comment.setCommentToAtUser(JsonUtils.getJSONArray(to, "atUser").toString());
				comment.setCommentToAtGroup(JsonUtils.getJSONArray(to, "atGroup").toString());
				comment.setCommentToNewAttachments(JsonUtils.getJSONArray(to, "newAttachments").toString());
				comment.setCommentToUserId(JsonUtils.getString(to, "createdById"));
				// The local parse time, not a server value.
				comment.setCreateTime(System.currentTimeMillis());
				// Entries are added in the server's order.
				mList.add(comment);
			}
		}
	}
}
