/*
 * Builds a list of MyLeaveCreated objects from a reply shaped as data.items. The BasicResponse
 * superclass gets the whole reply first. The constructor then walks the items in order, copies
 * each present field into a new object, stamps it with the local clock and appends it to mList.
 * The api field keeps the request that produced this reply.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.MyLeaveCreated;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLeaveCreatedListApiResponse extends BasicResponse {
    final MyLeaveCreatedListApi api;
    public final List<MyLeaveCreated> mList = new ArrayList<>();

    public MyLeaveCreatedListApiResponse(MyLeaveCreatedListApi api, JSONObject response) throws JSONException {
        super(response);
        this.api = api;
        // Throws JSONException if data or items is absent or has the wrong type, and parseResponse
        // then returns null. An empty items array leaves mList empty.
        JSONArray dataArray = response.getJSONObject("data").getJSONArray("items");
        for (int i = 0; i < dataArray.length(); i++) {
            MyLeaveCreated myLeaveCreated = new MyLeaveCreated();
            JSONObject jsonObject = dataArray.getJSONObject(i);
            // isNull is true both for a missing key and for a JSON null, so such fields are
            // skipped and keep their default values. For example, {"id":"7","status":null} sets
            // only the review id.
            if (!jsonObject.isNull("id")) {
                myLeaveCreated.setReviewId(jsonObject.getString("id"));
            }
            if (!jsonObject.isNull("objectType")) {
                myLeaveCreated.setObjecttype(jsonObject.getString("objectType"));
            }
            if (!jsonObject.isNull("status")) {
                myLeaveCreated.setStatus(jsonObject.getString("status"));
            }
            if (!jsonObject.isNull("title")) {
                myLeaveCreated.setTitle(jsonObject.getString("title"));
            }
            if (!jsonObject.isNull("type")) {
                myLeaveCreated.setType(jsonObject.getString("type"));
            }
            if (!jsonObject.isNull("createdAt")) {
                myLeaveCreated.setCreatedAt(jsonObject.getString("createdAt"));
            }
            if (!jsonObject.isNull("createdById")) {
                myLeaveCreated.setCreatedById(jsonObject.getString("createdById"));
            }
            if (!jsonObject.isNull("createdBy")) {
                myLeaveCreated.setCreatedBy(jsonObject.getString("createdBy"));
            }
            if (!jsonObject.isNull("reviews")) {
                myLeaveCreated.setReviews(jsonObject.getString("reviews"));

            }
            if (!jsonObject.isNull("notified")) {
                myLeaveCreated.setNotified(jsonObject.getString("notified"));
            }
            // The stamp is the moment of parsing in milliseconds and has nothing to do with the
            // server's createdAt.
            myLeaveCreated.setCreateTime(System.currentTimeMillis());
            mList.add(myLeaveCreated);
        }
    }
}
