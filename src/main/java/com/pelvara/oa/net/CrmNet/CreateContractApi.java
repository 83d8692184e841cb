/*
 * Posts a new contract built from a ContractModel and returns a response that holds only the base
 * class's fields. The body always carries the customer, name, amounts, signing date, signing
 * person and pay type. It adds the opportunity, customer signer, dates, contract number,
 * description and both kinds of attachment only when they are set. Each new MyFile becomes an
 * attachment object with its id, version, name, type, size, time, url and record id.
 */
package com.pelvara.oa.net.CrmNet;

import android.text.TextUtils;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.CrmModel.ContractModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateContractApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "contract/create";
    private ContractModel contract;

    public CreateContractApi(ContractModel contract) {
        super(RELATIVE_URL);
        this.contract = contract;
    }

    @Override
    protected String getPostString() {

        JSONObject postJson = new JSONObject();
        try {
            // contract and contract.customer must be non-null. A NullPointerException here is not
            // caught by the JSONException handler.
            postJson.put("customerId", contract.customer.getId());
            if (contract.opportunity != null) {
                postJson.put("opportunityId", contract.opportunity.getId());
            }
            postJson.put("name", contract.name);
            postJson.put("totalAmount", contract.totalAmount);
            postJson.put("discount", contract.discount);
            postJson.put("signedDate", contract.signedDate);
            // signedPerson must be non-null and hold a decimal contact id, so "1024" becomes 1024.
            // Otherwise Long.parseLong throws NumberFormatException, which propagates out of this
            // method.
            postJson.put("signedPerson", Long.parseLong(contract.signedPerson.getContactId()));
            if (!TextUtils.isEmpty(contract.customerSignedPerson)) {
                postJson.put("customerSignedPerson", contract.customerSignedPerson);
            }
            postJson.put("payType", contract.payType);
            // A value of 0 counts as no date, so startDate and endDate are left out rather than
            // sent as 0.
            if (contract.startDate != 0) {
                postJson.put("startDate", contract.startDate);
            }
            if (contract.endDate != 0) {
                postJson.put("endDate", contract.endDate);
            }
            if (!TextUtils.isEmpty(contract.contractNum)) {
                postJson.put("contractNum", contract.contractNum);
            }
            if (!TextUtils.isEmpty(contract.description)) {
                postJson.put("description", contract.description);
            }
            // Existing attachments are put as the object the model holds, without conversion.
            if (contract.attachments != null) {
                postJson.put("attachments", contract.attachments);
            }
            if (contract.newAttachments != null) {
                JSONArray newAttachmentArray = new JSONArray();
                for (int i = 0; i < contract.newAttachments.size(); i++) {
                    JSONObject newAttachment = new JSONObject();
                    MyFile file = contract.newAttachments.get(i);
                    newAttachment.put("id", file.getFileid());
                    // Each file's own version and record id are sent as stored.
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
        // If a JSONException interrupts the build, the partial body built so far is still
        // returned.
        return postJson.toString();
    }


    @Override
    protected CreateContractResponseApi parseResponse(JSONObject json) {
        CreateContractResponseApi resp = null;
        try {
            resp = new CreateContractResponseApi(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public class CreateContractResponseApi extends BasicResponse {

        /**
         * Adds no fields, so the caller learns the outcome only from what BasicResponse parses.
         */
        public CreateContractResponseApi(final JSONObject json) throws JSONException {
            super(json);
        }
    }
}
