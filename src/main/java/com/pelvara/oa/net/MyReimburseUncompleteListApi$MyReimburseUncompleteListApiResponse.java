/*
 * Builds MyReimburseUnCompleted records from a not-yet-completed reimbursement list reply. Each
 * element of data.items yields one record, appended to mList in the order received. Id, status,
 * owner, approver, startTime and amount are copied as strings when present and non-null; otherwise
 * they keep the record's default.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.MyReimburseUnCompleted;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReimburseUncompleteListApi$MyReimburseUncompleteListApiResponse extends BasicResponse {
    public final List<MyReimburseUnCompleted> mList = new ArrayList<>();
    final MyReimburseUncompleteListApi api;

    public MyReimburseUncompleteListApi$MyReimburseUncompleteListApiResponse(final MyReimburseUncompleteListApi api, final JSONObject json) throws JSONException {
        super(json);
        this.api = api;
        // Requires both data and items: if either is absent or of another type, getJSONObject or
        // getJSONArray throws and no records survive.
        JSONObject jObj = json.getJSONObject("data");
        JSONArray jn = jObj.getJSONArray("items");
        for (int i = 0; i < jn.length(); i++) {
            MyReimburseUnCompleted report = new MyReimburseUnCompleted();
            JSONObject object = jn.getJSONObject(i);
            if (!object.isNull("id")) {
                report.setReimburseId(object.getString("id"));
            }
            if (!object.isNull("status")) {
                report.setStatus(object.getString("status"));
            }
            if (!object.isNull("owner")) {
                report.setOwner(object.getString("owner"));
            }
            if (!object.isNull("approver")) {
                report.setApprover(object.getString("approver"));
            }
            if (!object.isNull("startTime")) {
                report.setStartTime(object.getString("startTime"));
            }
            if (!object.isNull("amount")) {
                report.setAmount(object.getString("amount"));
            }
            // Uses the local clock at parse time, so every record from one reply carries nearly
            // the same value whatever its startTime.
            report.setCreateTime(System.currentTimeMillis());
            mList.add(report);
        }
    }
}
