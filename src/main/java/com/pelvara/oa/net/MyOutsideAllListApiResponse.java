/*
 * Converts the data.items array of a reply into MyOutsideAll objects held in mList, in the order
 * received. Every field is read through JsonUtils without a presence check. The customer comes
 * from title, or from customer when title is empty. Each object gets a local timestamp.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.dao.MyOutsideAll;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOutsideAllListApiResponse extends BasicResponse {
	final MyOutsideAllListApi api;
	public final List<MyOutsideAll> mList = new ArrayList<>();

	public MyOutsideAllListApiResponse(MyOutsideAllListApi api, JSONObject response) throws JSONException {
		super(response);
		this.api = api;
		// A missing or mistyped data or items throws JSONException, and parseResponse returns
		// null. An empty array yields an empty list.
		JSONArray dataArray = response.getJSONObject("data").getJSONArray("items");
		for (int i = 0; i < dataArray.length(); i++) {
			MyOutsideAll allListItem = new MyOutsideAll();
			JSONObject jsonObject = dataArray.getJSONObject(i);
			allListItem.setOutsideId(JsonUtils.getString(jsonObject, "id"));
			allListItem.setCreatedAt(JsonUtils.getString(jsonObject, "createdAt"));
			// TextUtils.isEmpty is true for null or "", so {"title":"","customer":"Acme"} stores
			// "Acme" and {"title":"Visit"} stores "Visit".
			String customer = JsonUtils.getString(jsonObject, "title");
			if (!TextUtils.isEmpty(customer)) {
				allListItem.setCustomer(customer);
			} else {
				allListItem.setCustomer(JsonUtils.getString(jsonObject, "customer"));
			}
			allListItem.setCreatedBy(JsonUtils.getString(jsonObject, "createdBy"));
			allListItem.setPlace(JsonUtils.getString(jsonObject, "place"));
			allListItem.setPoi(JsonUtils.getString(jsonObject, "poi"));
			allListItem.setCommentCount(JsonUtils.getString(jsonObject, "commentCount"));
			allListItem.setLikeCount(JsonUtils.getString(jsonObject, "likeCount"));
			// Attachments are stored as the text of the JSON array, not as objects.
			allListItem.setAttachments(JsonUtils.getArray(jsonObject, "attachments").toString());
			allListItem.setContent(JsonUtils.getString(jsonObject, "content"));
			allListItem.setCoordinate(JsonUtils.getString(jsonObject, "coordinate"));
			allListItem.setReportToIds(JsonUtils.getString(jsonObject, "reportToIds"));
			allListItem.setCreatedById(JsonUtils.getString(jsonObject, "createdById"));
			// The parse time in milliseconds, separate from createdAt.
			allListItem.setCreateTime(System.currentTimeMillis());
			mList.add(allListItem);
		}
	}
}
