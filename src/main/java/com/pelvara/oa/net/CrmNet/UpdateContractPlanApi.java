/*
 * Sends an edit of one contract payment plan as a POST to a URL keyed by the plan id. The
 * constructor captures the plan into the inherited mPostJson once, and parseResponse wraps the
 * reply in a plain BasicResponse subclass. Stage, receivable, owner, paid date, description and
 * contractId are written with no null check; only the two attachment fields are guarded.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.CrmModel.ContractPlan;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateContractPlanApi extends AbstractUpdateEntityApi {
    public static final String STAGE        = "stage";
    public static final String RECEIVABLE   = "receivable";
    public static final String DESCRIPTION  = "description";

    /**
     * The %s is filled with the plan id, so an id of 7 gives "contract/plan/7/update".
     */
    private static final String RELATIVE_URL = "contract/plan/%s/update";

    private ContractPlan plan;

    public UpdateContractPlanApi(ContractPlan plan){
        super(String.format(RELATIVE_URL, plan.id));
        this.plan = plan;
        // Runs after plan is stored, because the body is built from it.
        initPostJson();
    }

    @Override
    void initPostJson() {
        try {
            // Where one of these values is a null reference, org.json leaves the key out instead
            // of sending null.
            mPostJson.put(STAGE, plan.stage);
            mPostJson.put(RECEIVABLE, plan.receivable);
            mPostJson.put("owner", plan.owner);
            mPostJson.put("paidDate", plan.paidDate);
            mPostJson.put(DESCRIPTION, plan.description);
            if (plan.attachments != null) {
                mPostJson.put("attachments", plan.attachments);
            }
            // Each new file is mapped to the same eight-field shape as in the contract update,
            // including recordId, and list order is kept.
            if(plan.newAttachments != null) {
                JSONArray attachArray = new JSONArray();
                for (int i = 0; i < plan.newAttachments.size(); i++) {
                    JSONObject jo = new JSONObject();
                    final MyFile file = plan.newAttachments.get(i);
                    jo.put("id", file.getFileid());
                    jo.put("version", file.getFversion());
                    jo.put("name", file.getFname());
                    jo.put("type", file.getType());
                    jo.put("length", file.getFsize());
                    jo.put("createdAt", file.getFtime());
                    jo.put("url", file.getRemotesrc());
                    jo.put("recordId", file.getRecordid());
                    attachArray.put(jo);
                }
                mPostJson.put("newAttachments", attachArray);
            }
            mPostJson.put("contractId", plan.contractId);
        } catch (JSONException e) {
            // A JSON error leaves the body holding only the keys put before it.
            e.printStackTrace();
        }
    }

    @Override
    protected UpdateContractPlanResponse parseResponse(JSONObject response) {
        // Stays null when the reply cannot be wrapped.
        UpdateContractPlanResponse resp = null;
        try {
            resp = new UpdateContractPlanResponse(response);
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
     * 编辑合同回款计划
     */
    public class UpdateContractPlanResponse extends BasicResponse {

        public UpdateContractPlanResponse(JSONObject jo) throws JSONException {
            super(jo);
        }
    }
}
