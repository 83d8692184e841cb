/*
 * Parses one contract payment plan from the "data" object of a reply into planDetail: stage,
 * receivable and paid amounts, owner, dates and attachments. GetContractPlanDetailApi builds it.
 * planDetail stays null when the reply or "data" is absent, and JSON type mismatches throw
 * JSONException out of the constructor.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.CrmModel.ContractPlan;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractPlanDetailResponse extends BasicResponse {

    /**
     * Request this reply belongs to.
     */
    public final GetContractPlanDetailApi api;

    public ContractPlan planDetail;

    public ContractPlanDetailResponse(GetContractPlanDetailApi api, JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.api = api;
        if (jsonObject != null && jsonObject.has("data")) {
            JSONObject planObject = jsonObject.getJSONObject("data");
            planDetail = new ContractPlan();
            planDetail.id = planObject.optLong("id");
            planDetail.contractId = planObject.optLong("contractId");
            planDetail.stage = planObject.optInt("stage");
            // receivable is read as a string and parsed. An absent key gives an empty string, and
            // that or any non-numeric value makes Double.parseDouble throw NumberFormatException.
            // That exception is not a JSONException, so GetContractPlanDetailApi does not catch
            // it.
            planDetail.receivable = Double.parseDouble(planObject.optString("receivable"));
            planDetail.owner = planObject.optLong("owner");
            planDetail.paidDate = planObject.optLong("paidDate");
            planDetail.description = planObject.optString("description");
            if (planObject.has("attachments")) {
                planDetail.attachments = planObject.optString("attachments");
            }
            // Same attachment mapping as the contract replies; an empty array leaves
            // newAttachments unset.
            if (planObject.has("newAttachments")) {
                JSONArray attachments = planObject.getJSONArray("newAttachments");
                if ( attachments != null && attachments.length() > 0) {
                    List<MyFile> myFiles = new ArrayList<>();
                    for (int i = 0; i < attachments.length(); i++) {
                        JSONObject item = attachments.getJSONObject(i);
                        MyFile file = new MyFile();
                        file.setFileid(item.optString("id"));
                        file.setFversion(String.valueOf(item.optInt("version")));
                        file.setFname(item.optString("name"));
                        file.setType(item.optString("type"));
                        file.setFsize(String.valueOf(item.optInt("length")));
                        file.setCreateTime(item.optLong("createdAt"));
                        file.setRemotesrc(item.optString("url"));
                        file.setRecordid(item.optLong("recordId"));
                        myFiles.add(file);
                    }
                    planDetail.newAttachments = myFiles;
                }
            }
            // Set last, after the attachments; an absent paidAmount becomes NaN because no default
            // is given.
            planDetail.paidAmount = planObject.optDouble("paidAmount");

        }
    }

}
