/*
 * Builds a GET for one set of options by id and wraps the reply in
 * ApprovalFormDetailApi$GetApprovalFormDetailApiResponse.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取业务审批详情
 */

public class ApprovalFormDetailApi extends PelvaraServerAPI{
    /**
     * The query depth=2 is part of the path template, so id "5" gives "options/5?depth=2".
     */
    private final static String RELATIVE_URL = "options/%s?depth=2";

    public ApprovalFormDetailApi(String optionsId) {
        super(String.format(RELATIVE_URL, optionsId));
    }

    @Override
    public ApprovalFormDetailApi$GetApprovalFormDetailApiResponse parseResponse(JSONObject jsonObject) {
        ApprovalFormDetailApi$GetApprovalFormDetailApiResponse getApprovalFormDetailApiResponse = null;
        try {
            getApprovalFormDetailApiResponse = new ApprovalFormDetailApi$GetApprovalFormDetailApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getApprovalFormDetailApiResponse;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }
}
