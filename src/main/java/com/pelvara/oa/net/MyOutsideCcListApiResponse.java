/*
 * Fills mList with one MyOutsideCc per entry in data.items, keeping the server's order. Each field
 * is copied through JsonUtils. The customer is taken from title, with customer used only as a
 * fallback. The local clock stamps each entry.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.dao.MyOutsideCc;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOutsideCcListApiResponse extends BasicResponse {
	final MyOutsideCcListApi api;
	public final List<MyOutsideCc> mList = new ArrayList<>();

	public MyOutsideCcListApiResponse(MyOutsideCcListApi api, JSONObject response) throws JSONException {
		super(response);
		this.api = api;
		// Throws JSONException when data or items is missing or not of the expected type, which
		// leaves parseResponse returning null. No items means an empty list.
		JSONArray dataArray = response.getJSONObject("data").getJSONArray("items");
		for (int i = 0; i < dataArray.length(); i++) {
			MyOutsideCc myOutsideCc = new MyOutsideCc();
			JSONObject jsonObject = dataArray.getJSONObject(i);
			myOutsideCc.setOutsideId(JsonUtils.getString(jsonObject, "id"));
			myOutsideCc.setCreatedAt(JsonUtils.getString(jsonObject, "createdAt"));
			// If title is null or "", customer is read instead. For example, title "" and customer
			// "Depot" gives "Depot".
			String customer = JsonUtils.getString(jsonObject, "title");
			if (!TextUtils.isEmpty(customer)) {
				myOutsideCc.setCustomer(customer);
			} else {
				myOutsideCc.setCustomer(JsonUtils.getString(jsonObject, "customer"));
			}
			myOutsideCc.setCreatedBy(JsonUtils.getString(jsonObject, "createdBy"));
			myOutsideCc.setPlace(JsonUtils.getString(jsonObject, "place"));
			myOutsideCc.setPoi(JsonUtils.getString(jsonObject, "poi"));
			myOutsideCc.setCommentCount(JsonUtils.getString(jsonObject, "commentCount"));
			myOutsideCc.setLikeCount(JsonUtils.getString(jsonObject, "likeCount"));
			// The attachments array is kept as its serialized JSON text.
			myOutsideCc.setAttachments(JsonUtils.getArray(jsonObject, "attachments").toString());
			myOutsideCc.setContent(JsonUtils.getString(jsonObject, "content"));
			myOutsideCc.setCoordinate(JsonUtils.getString(jsonObject, "coordinate"));
			myOutsideCc.setReportToIds(JsonUtils.getString(jsonObject, "reportToIds"));
			myOutsideCc.setCreatedById(JsonUtils.getString(jsonObject, "createdById"));
			// The time at which this reply was parsed, not the server's createdAt.
			myOutsideCc.setCreateTime(System.currentTimeMillis());
			mList.add(myOutsideCc);
		}
	}
}
