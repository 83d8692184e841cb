/*
 * Sends an edit of one contract to the server as a POST to a URL built from the contract id. The
 * constructor stores the model and then fills the inherited mPostJson body from it once, so the
 * body reflects the model as it was at construction; later changes to the model are not seen
 * unless initPostJson runs again. parseResponse wraps the server reply in the inner response type,
 * which adds nothing beyond BasicResponse.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.CrmModel.ContractModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:修改合同
 */
public class UpdateContractApi extends AbstractUpdateEntityApi {
    public static final String NAME               = "name";
    public static final String TOTAL_AMOUNT       = "totalAmount";
    public static final String DISCOUNT           = "discount";  //折扣
    public static final String CUSTOMER_SIGNED_PERSON = "customerSignedPerson";  //客户签约人
    public static final String CONTRACT_NUM       = "contractNum";
    public static final String ATTACHMENTS        = "attachments";
    public static final String DESCRIPTION        = "description";
    public static final String NEW_ATTACHMENTS    = "newAttachments";

    /**
     * The %s is filled with the contract id, so an id of 42 gives "contract/42/update".
     */
    private static final String RELATIVE_URL = "contract/%s/update";

    private ContractModel contract;

    /**
     * contract must be non-null, because its id is read before anything else runs.
     */
    public UpdateContractApi(ContractModel contract){
        super(String.format(RELATIVE_URL, contract.id));
        this.contract = contract;
        // Must come after the field assignment, because initPostJson reads contract.
        initPostJson();
    }

    @Override
    void initPostJson() {
        try {

            // customer is read without a check, so it must be set; the opportunity is optional and
            // is only sent when present.
            mPostJson.put("customerId", contract.customer.getId());
            if(contract.opportunity != null){
                mPostJson.put("opportunityId", contract.opportunity.getId());
            }
            mPostJson.put(NAME, contract.name);
            mPostJson.put(TOTAL_AMOUNT, contract.totalAmount);
            mPostJson.put(DISCOUNT, contract.discount);
            mPostJson.put("signedDate", contract.signedDate);
            // The signer's contact id is sent as a number, so it must hold a parseable long
            // string; a NumberFormatException is not covered by the JSONException handler below.
            mPostJson.put("signedPerson", Long.parseLong(contract.signedPerson.getContactId()));
            if(contract.customerSignedPerson != null){
                mPostJson.put(CUSTOMER_SIGNED_PERSON, contract.customerSignedPerson);
            }
            mPostJson.put("payType", contract.payType);
            // A date of zero or below counts as unset, so the key is left out instead of being
            // sent as 0.
            if(contract.startDate > 0){
                mPostJson.put("startDate", contract.startDate);
            }
            if(contract.endDate > 0){
                mPostJson.put("endDate", contract.endDate);
            }
            if(contract.contractNum != null){
                mPostJson.put(CONTRACT_NUM, contract.contractNum);
            }
            if(contract.description != null){
                mPostJson.put(DESCRIPTION, contract.description);
            }
            if(contract.attachments != null){
                mPostJson.put(ATTACHMENTS, contract.attachments);
            }

            // Each new file becomes one object of eight fields, kept in list order. An empty list
            // still sends an empty array, while null sends no key at all.
            if(contract.newAttachments != null) {
                JSONArray attachArray = new JSONArray();
                for (int i = 0; i < contract.newAttachments.size(); i++) {
                    JSONObject jo = new JSONObject();
                    final MyFile file = contract.newAttachments.get(i);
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
                mPostJson.put(NEW_ATTACHMENTS, attachArray);
            }

        } catch (JSONException e) {
            // On a JSON error the body keeps only the keys that were put before the failure.
            e.printStackTrace();
        }
    }

    @Override
    protected UpdateContractResponse parseResponse(JSONObject response) {
        // Stays null if the reply cannot be wrapped, so callers get null instead of an exception.
        UpdateContractResponse resp = null;
        try {
            resp = new UpdateContractResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public class UpdateContractResponse extends BasicResponse {

        public UpdateContractResponse(JSONObject jo) throws JSONException {
            super(jo);
        }
    }
}
