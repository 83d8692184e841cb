/*
 * Turns the data.items array of a reply into MyLeaveReceived objects in mList, keeping their
 * order. The superclass sees the full reply before the loop runs. Each item gets only the fields
 * that are present and not null, plus a local timestamp, before it is appended.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.MyLeaveReceived;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLeaveReceivedListApiResponse extends BasicResponse {
    final MyLeaveReceivedListApi api;
    public final List<MyLeaveReceived> mList = new ArrayList<>();

    public MyLeaveReceivedListApiResponse(MyLeaveReceivedListApi api, JSONObject response) throws JSONException {
        super(response);
        this.api = api;
        // If data or items is missing or mistyped, this throws JSONException, no response object
        // is built, and parseResponse yields null. An empty array gives an empty mList.
        JSONArray dataArray = response.getJSONObject("data").getJSONArray("items");
        // An exception on any item aborts the whole constructor, so earlier items are lost as
        // well.
        for (int i = 0; i < dataArray.length(); i++) {
            MyLeaveReceived myLeaveReceived = new MyLeaveReceived();
            JSONObject jsonObject = dataArray.getJSONObject(i);
            // A field that is absent or JSON null is skipped, so {"id":"3","title":null} sets just
            // the review id.
            if (!jsonObject.isNull("id")) {
                myLeaveReceived.setReviewId(jsonObject.getString("id"));
            }
            if (!jsonObject.isNull("objectType")) {
                myLeaveReceived.setObjecttype(jsonObject.getString("objectType"));
            }
            if (!jsonObject.isNull("status")) {
                myLeaveReceived.setStatus(jsonObject.getString("status"));
            }
            if (!jsonObject.isNull("title")) {
                myLeaveReceived.setTitle(jsonObject.getString("title"));
            }
            if (!jsonObject.isNull("type")) {
                myLeaveReceived.setType(jsonObject.getString("type"));
            }
            if (!jsonObject.isNull("createdAt")) {
                myLeaveReceived.setCreatedAt(jsonObject.getString("createdAt"));
            }
            if (!jsonObject.isNull("createdById")) {
                myLeaveReceived.setCreatedById(jsonObject.getString("createdById"));
            }
            if (!jsonObject.isNull("createdBy")) {
                myLeaveReceived.setCreatedBy(jsonObject.getString("createdBy"));
            }
            if (!jsonObject.isNull("reviews")) {
                myLeaveReceived.setReviews(jsonObject.getString("reviews"));
            }
            if (!jsonObject.isNull("notified")) {
                myLeaveReceived.setNotified(jsonObject.getString("notified"));
            }
            // This is the parse time from System.currentTimeMillis, not the createdAt value sent
            // by the server.
            myLeaveReceived.setCreateTime(System.currentTimeMillis());
            mList.add(myLeaveReceived);
        }
    }
}
