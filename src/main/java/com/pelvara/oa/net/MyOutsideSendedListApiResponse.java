/*
 * Turns each entry of data.items into a MyOutsideSended and appends it to mList, so the list keeps
 * the reply's order. Values are read through JsonUtils with no presence check. The customer falls
 * back from title to customer. Each entry carries the local time of parsing.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.dao.MyOutsideSended;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOutsideSendedListApiResponse extends BasicResponse {
	final MyOutsideSendedListApi api;
	public final List<MyOutsideSended> mList = new ArrayList<>();

	public MyOutsideSendedListApiResponse(MyOutsideSendedListApi api, JSONObject response) throws JSONException {
		super(response);
		this.api = api;
		// If data or items is absent or mistyped, JSONException escapes and parseResponse returns
		// null. An empty items array produces an empty list.
		JSONArray dataArray = response.getJSONObject("data").getJSONArray("items");
		for (int i = 0; i < dataArray.length(); i++) {
			MyOutsideSended myOutsideAll = new MyOutsideSended();
			JSONObject jsonObject = dataArray.getJSONObject(i);
			myOutsideAll.setOutsideId(JsonUtils.getString(jsonObject, "id"));
			myOutsideAll.setCreatedAt(JsonUtils.getString(jsonObject, "createdAt"));
			// If title is empty or null, customer is read. For example, title "Call" is kept as
			// is, while title "" with customer "C" gives "C".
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
			// Stores the attachments array as serialized JSON text.
			myOutsideAll.setAttachments(JsonUtils.getArray(jsonObject, "attachments").toString());
			myOutsideAll.setContent(JsonUtils.getString(jsonObject, "content"));
			myOutsideAll.setCoordinate(JsonUtils.getString(jsonObject, "coordinate"));
			myOutsideAll.setReportToIds(JsonUtils.getString(jsonObject, "reportToIds"));
			myOutsideAll.setCreatedById(JsonUtils.getString(jsonObject, "createdById"));
			// The local parse time, unrelated to createdAt.
			myOutsideAll.setCreateTime(System.currentTimeMillis());
			mList.add(myOutsideAll);
		}
	}
}
