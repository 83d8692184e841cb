/*
 * Posts a new receivable record as a JSON body built from the ContractPlan's fields. New
 * attachments are written under the same keys that ContractRecordListApi reads back. The answer is
 * read only as a plain BasicResponse.
 */
package com.pelvara.oa.crm.api;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.CrmModel.ContractPlan;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records a payment received on a contract ("contract/record/create"); the body has the fields
 * that UpdateReceivableRecordApi sends.
 */
public class CreateReceivableRecordApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "contract/record/create";
    private final ContractPlan record;

    public CreateReceivableRecordApi(ContractPlan record) {
        super(RELATIVE_URL);
        this.record = record;
    }

    @Override
    protected String getPostString() {
        JSONObject json = new JSONObject();
        try {
            json.put("contractId", record.contractId);
            json.put("stage", record.stage);
            json.put("paidAmount", record.paidAmount);
            json.put("payType", record.payType);
            json.put("isInvoice", record.isInvoice);
            json.put("owner", record.owner);
            json.put("description", record.description);
            json.put("paidDate", record.paidDate);
            if (record.attachments != null) {
                // Existing attachments are passed through as the record holds them, with no
                // conversion.
                json.put("attachments", record.attachments);
            }
            if (record.newAttachments != null) {
                // Each MyFile becomes an object with the server's names: fileid as id, fname as
                // name, fsize as length.
                JSONArray array = new JSONArray();
                for (MyFile file : record.newAttachments) {
                    JSONObject jo = new JSONObject();
                    jo.put("id", file.getFileid());
                    jo.put("version", file.getFversion());
                    jo.put("name", file.getFname());
                    jo.put("type", file.getType());
                    jo.put("length", file.getFsize());
                    jo.put("createdAt", file.getFtime());
                    jo.put("url", file.getRemotesrc());
                    array.put(jo);
                }
                json.put("newAttachments", array);
            }
        } catch (JSONException e) {
            // After an exception, the fields put so far are still sent, because toString runs
            // after the catch.
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        try {
            // Only the status and message of the answer are kept.
            return new BasicResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }
}
