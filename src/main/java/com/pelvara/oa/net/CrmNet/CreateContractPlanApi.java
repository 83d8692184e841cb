/*
 * Posts a new payment plan for a contract. The ContractPlan's contract id, stage, receivable,
 * owner and paid date are always sent, and the description and existing attachments only when
 * non-null. Each new MyFile is turned into an attachment object. The response carries only the
 * base class's fields.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.CrmModel.ContractPlan;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateContractPlanApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "contract/plan/create";
    /**
     * Must be non-null, since getPostString reads it without a check.
     */
    private ContractPlan plan;

    public CreateContractPlanApi(ContractPlan plan) {
        super(RELATIVE_URL);
        this.plan = plan;
    }

    @Override
    protected String getPostString() {

        JSONObject postJson = new JSONObject();
        try {
            postJson.put("contractId", plan.contractId);
            postJson.put("stage", plan.stage);
            postJson.put("receivable", plan.receivable);
            postJson.put("owner", plan.owner);
            postJson.put("paidDate", plan.paidDate);
            // A null description is skipped, but an empty string is still sent.
            if (plan.description != null) {
                postJson.put("description", plan.description);
            }
            if (plan.attachments != null) {
                postJson.put("attachments", plan.attachments);
            }
            // A null list leaves out the key, while an empty list sends an empty array.
            if (plan.newAttachments != null) {
                JSONArray newAttachmentArray = new JSONArray();
                for (int i = 0; i < plan.newAttachments.size(); i++) {
                    JSONObject newAttachment = new JSONObject();
                    MyFile file = plan.newAttachments.get(i);
                    newAttachment.put("id", file.getFileid());
                    // Each file's own version and record id are sent as stored, not fixed values.
                    newAttachment.put("version", file.getFversion());
                    newAttachment.put("name", file.getFname());
                    newAttachment.put("type", file.getType());
                    newAttachment.put("length", file.getFsize());
                    newAttachment.put("createdAt", file.getFtime());
                    newAttachment.put("url", file.getRemotesrc());
                    newAttachment.put("recordId", file.getRecordid());
                    newAttachmentArray.put(newAttachment);
                }
                postJson.put("newAttachments", newAttachmentArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On JSONException, the fields put so far are still returned as the body.
        return postJson.toString();
    }

    @Override
    protected CreateContractPlanResponse parseResponse(JSONObject json) {
        // Null when the response constructor throws JSONException.
        CreateContractPlanResponse resp = null;
        try {
            resp = new CreateContractPlanResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    /**
     * 新建合同-回款计划响应类
     */
    public class CreateContractPlanResponse extends BasicResponse {

        public CreateContractPlanResponse(final JSONObject json) throws JSONException {
            super(json);
        }
    }
}
