/*
 * Posts a list of approver user ids to the reviews path of one workflow and reads back the
 * resulting ApprovalFlow. The constructor copies the approvers, getPostString turns them into a
 * process array in list order, and the response parses its data object with Gson.
 */
package com.pelvara.oa.net;

import com.google.gson.Gson;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ApprovalFlow;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddApprovalFlowApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "%s/reviews";

    private List<User> mApprovers = new ArrayList<>();

    public AddApprovalFlowApi(String workFlowId, List<User> approvers) {
        // For workFlowId "42", the relative URL becomes "42/reviews".
        super(String.format(RELATIVE_URL, workFlowId));

        // A null or empty list leaves mApprovers empty, so the body becomes {"process":[]}.
        // Copying also means later changes to the caller's list do not alter the request.
        if (approvers != null && !approvers.isEmpty()) {
            mApprovers.addAll(approvers);
        }
    }

    @Override
    protected String getPostString() {
        JSONObject obj = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < mApprovers.size(); i++) {
            array.put(mApprovers.get(i).getUserId());
        }
        try {
            obj.put("process", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public AddApprovalFlowApiResponse parseResponse(JSONObject obj) {
        try {
            return new AddApprovalFlowApiResponse(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public class AddApprovalFlowApiResponse extends BasicResponse {

        public ApprovalFlow mApprovalFlow;

        public AddApprovalFlowApiResponse(JSONObject obj) throws JSONException {
            super(obj);

            // optJSONObject yields null when data is missing or is not an object; mApprovalFlow
            // then stays null instead of the constructor throwing.
            JSONObject data = obj.optJSONObject("data");
            if (data != null) {
                mApprovalFlow = new Gson().fromJson(data.toString(), ApprovalFlow.class);
            }
        }
    }
}
