/*
 * Builds the received outdoor list by walking data.items in order and turning each entry into a
 * MyOutsideReceived in mList. Fields come through JsonUtils without presence checks. The customer
 * prefers title over customer. The local parse time is attached to each entry.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.dao.MyOutsideReceived;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOutsideReceivedListApiResponse extends BasicResponse {
	final MyOutsideReceivedListApi api;
	public final List<MyOutsideReceived> mList = new ArrayList<>();

	public MyOutsideReceivedListApiResponse(MyOutsideReceivedListApi api, JSONObject response) throws JSONException {
		super(response);
		this.api = api;
		// A reply without data.items, or with the wrong types there, throws JSONException, and
		// parseResponse then returns null. An empty array gives an empty mList.
		JSONArray dataArray = response.getJSONObject("data").getJSONArray("items");
		for (int i = 0; i < dataArray.length(); i++) {
			MyOutsideReceived myOutsideAll = new MyOutsideReceived();
			JSONObject jsonObject = dataArray.getJSONObject(i);
			myOutsideAll.setOutsideId(JsonUtils.getString(jsonObject, "id"));
			myOutsideAll.setCreatedAt(JsonUtils.getString(jsonObject, "createdAt"));
			// A non-empty title wins. Otherwise the customer key is used, so
			// {"title":null,"customer":"B"} stores "B".
			String customer = JsonUtils.getString(jsonObject, "title");
			if (!TextUtils.isEmpty(customer)) {
				myOutsideAll.setCustomer(customer);
			} else {
				myOutsideAll.setCustomer(JsonUtils.getString(jsonObject, "customer"));
			}
			myOutsideAll.setCreatedBy(JsonUtils.getString(jsonObject, "createdBy"));
			myOutsideAll.setPlace(JsonUtils.getString(jsonObject, "place"));
			myOutsideAll.setPoi(JsonUtils.getString(jsonObject, "poi"));
			myOutsideAll.setCommentCount(JsonUtils.getString(jsonObject, "commentCount"));
			myOutsideAll.setLikeCount(JsonUtils.getString(jsonObject, "likeCount"));
			// Attachments are kept as the JSON array's text form.
			myOutsideAll.setAttachments(JsonUtils.getArray(jsonObject, "attachments").toString());
			myOutsideAll.setContent(JsonUtils.getString(jsonObject, "content"));
			myOutsideAll.setCoordinate(JsonUtils.getString(jsonObject, "coordinate"));
			myOutsideAll.setReportToIds(JsonUtils.getString(jsonObject, "reportToIds"));
			myOutsideAll.setCreatedById(JsonUtils.getString(jsonObject, "createdById"));
			// Records when the item was parsed locally, in milliseconds.
			myOutsideAll.setCreateTime(System.currentTimeMillis());
			mList.add(myOutsideAll);
		}
	}
}
