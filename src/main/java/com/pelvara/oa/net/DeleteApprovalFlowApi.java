/*
 * Issues an HTTP DELETE to "base/reviews/actId" and parses the reply into an ApprovalFlow when the
 * server sends one. For example, base "posts" and actId "5" give "posts/reviews/5".
 */
package com.pelvara.oa.net;

import com.google.gson.Gson;
import com.pelvara.oa.model.ApprovalFlow;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除审批流API
 */
public class DeleteApprovalFlowApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "%s/reviews/%s";

    public DeleteApprovalFlowApi(String base,String actId) {
        super(String.format(RELATIVE_URL, base, actId));
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_DELETE;
    }

    /**
     * Returns null if the response constructor throws a JSONException.
     */
    @Override
    public DeleteApprovalFlowApiResponse parseResponse(JSONObject json) {
        DeleteApprovalFlowApiResponse resp = null;
        try {
            resp = new DeleteApprovalFlowApiResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    public static class DeleteApprovalFlowApiResponse extends BasicResponse {

        final DeleteApprovalFlowApi parentApi;
        public ApprovalFlow mApprovalFlow;

        public DeleteApprovalFlowApiResponse(DeleteApprovalFlowApi parentApi, JSONObject json) throws JSONException {
            super(json);
            this.parentApi = parentApi;
            // optJSONObject yields null when data is absent or not an object, and in that case
            // mApprovalFlow stays null; json itself must be non-null here. A fresh Gson instance
            // does the mapping.
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                mApprovalFlow = new Gson().fromJson(data.toString(), ApprovalFlow.class);
            }
        }
    }
}
