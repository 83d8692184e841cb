/*
 * Fetches the payment plans of one contract with a GET request and turns the response's "data"
 * array into ContractPlan objects. The contract id goes both into the relative path and into the
 * query parameters. parseResponse hands the raw JSON to the inner response class. That class maps
 * each plan with the base class's mGson and rebuilds each plan's attachment list by hand from the
 * raw attachment objects.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.CrmModel.ContractPlan;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractPlanListApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "contract/%s/plan/list";
    private long contractId;

    public ContractPlanListApi(long contractId) {
        // For example, contractId 42 gives the path "contract/42/plan/list".
        super(String.format(RELATIVE_URL, contractId));
        this.contractId = contractId;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams requestParams = super.getRequestParams();
        // Adds contractId on top of the base class's parameters, so the same id travels in both
        // the path and the query.
        requestParams.add("contractId", String.valueOf(contractId));
        return requestParams;
    }

    @Override
    protected GetContractPlanListResponse parseResponse(JSONObject json) {
        // Stays null when the constructor throws JSONException, so callers receive null rather
        // than a partial list.
        GetContractPlanListResponse resp = null;
        try {
            resp = new GetContractPlanListResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    /**
     * 获取合同-回款计划列表
     */
    public class GetContractPlanListResponse extends BasicResponse {
        /**
         * Empty, not null, when the response has no "data" key.
         */
        public List<ContractPlan> plans = new ArrayList<>();

        public GetContractPlanListResponse(final JSONObject json) throws JSONException {
            super(json);
            if (json != null && json.has("data")) {
                JSONArray plansArray = json.getJSONArray("data");
                for (int i = 0; i < plansArray.length(); i++) {
                    JSONObject planObject = plansArray.getJSONObject(i);
                    JSONArray attachments = planObject.optJSONArray("newAttachments");
                    // The raw attachment array is taken out before Gson sees the object, so Gson
                    // does not map it onto newAttachments. Removing the key also changes the
                    // caller's JSON object.
                    planObject.remove("newAttachments");
                    ContractPlan tmp = mGson.fromJson(planObject.toString(), ContractPlan.class);
                    // A plan with no attachment array keeps ContractPlan's own default for
                    // newAttachments, since the key was removed before Gson ran.
                    if (attachments != null) {
                        List<MyFile> files = new ArrayList<MyFile>();
                        for (int j = 0; j < attachments.length(); j++) {
                            JSONObject fileObject = attachments.getJSONObject(j);
                            MyFile file = new MyFile();
                            file.setFileid(fileObject.optString("id"));
                            // optInt yields 0 for a missing or non-numeric value, so a missing
                            // version becomes "0" and version 3 becomes "3".
                            file.setFversion(String.valueOf(fileObject.optInt("version")));
                            file.setFname(fileObject.optString("name"));
                            file.setType(fileObject.optString("type"));
                            // A length of 2048 becomes the size string "2048". optString gives ""
                            // and optLong gives 0 for absent keys.
                            file.setFsize(String.valueOf(fileObject.optInt("length")));
                            file.setCreateTime(fileObject.optLong("createdAt"));
                            file.setRemotesrc(fileObject.optString("url"));
                            file.setRecordid(fileObject.optLong("recordId"));
                            files.add(file);
                        }
                        tmp.newAttachments = files;
                    }
                    plans.add(tmp);
                }
            }
        }
    }
}
