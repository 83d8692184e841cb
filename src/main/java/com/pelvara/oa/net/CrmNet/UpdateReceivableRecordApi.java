/*
 * Sends an edit of a receivable payment record as a POST keyed by the record id, using
 * ContractPlan as the carrier model. The constructor captures the model into the inherited
 * mPostJson once. parseResponse then wraps the reply; like the customer reply, that type exposes a
 * non-empty "data" string as responseCode. New attachments follow the same per-file mapping as the
 * contract calls, except that no recordId is written.
 */
package com.pelvara.oa.net.CrmNet;

import android.text.TextUtils;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.CrmModel.ContractPlan;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateReceivableRecordApi extends AbstractUpdateEntityApi {

    public static final String STAGE        = "stage";
    public static final String PAIDAMOUNT   = "paidAmount";
    public static final String PAYTYPE      = "payType";
    public static final String ISINVOICE    = "isInvoice";
    public static final String OWNER        = "owner";
    public static final String DESCRIPTION  = "description";
    public static final String ATTACHMENT   = "attachments";
    public static final String PAIDDATE   = "paidDate";
    public static final String NEWATTACHMENTS   = "newAttachments";
    public static final String CONTRACT_ID  = "contractId";

    /**
     * The %s is filled with the record id, so an id of 3 gives "contract/record/3/update".
     */
    private static final String RELATIVE_URL = "contract/record/%s/update";

    private ContractPlan mModel;

    /**
     * model must be non-null, because model.id is read before any check.
     */
    public UpdateReceivableRecordApi(ContractPlan model) {
        super(String.format(RELATIVE_URL, String.valueOf(model.id)));
        mModel = model;
        // Runs after mModel is assigned, because the body is built from it.
        initPostJson();
    }

    @Override
    void initPostJson() {
        try {
            if (mModel != null) {
                mPostJson.put(STAGE, mModel.stage);
                mPostJson.put(PAIDAMOUNT, mModel.paidAmount);
                mPostJson.put(PAYTYPE, mModel.payType);
                mPostJson.put(ISINVOICE, mModel.isInvoice);
                mPostJson.put(OWNER, mModel.owner);
                mPostJson.put(DESCRIPTION, mModel.description);
                mPostJson.put(PAIDDATE, mModel.paidDate);
                // Existing attachments are put without a check; a null value just leaves the key
                // out.
                mPostJson.put(ATTACHMENT, mModel.attachments);
                mPostJson.put(CONTRACT_ID, mModel.contractId);
                List<MyFile> list = mModel.newAttachments;
                // A null list sends no newAttachments key, while an empty list sends [].
                if(list != null) {
                    JSONArray attachArray = new JSONArray();
                    for (int i = 0; i < list.size(); i++) {
                        JSONObject jo = new JSONObject();
                        // Reads the same list held in list, so index i always lines up with the
                        // loop bound.
                        final MyFile file = mModel.newAttachments.get(i);
                        jo.put("id", file.getFileid());
                        jo.put("version", file.getFversion());
                        jo.put("name", file.getFname());
                        jo.put("type", file.getType());
                        jo.put("length", file.getFsize());
                        jo.put("createdAt", file.getFtime());
                        jo.put("url", file.getRemotesrc());
                        // Only seven fields per file; recordId is not written here, unlike in the
                        // plan and contract updates.
                        attachArray.put(jo);
                    }
                    mPostJson.put(NEWATTACHMENTS, attachArray);
                }

            }

        } catch (JSONException e) {
            // A JSON error leaves the body holding only the keys put before it.
            e.printStackTrace();
        }
    }

    @Override
    protected UpdateReceivableRecordResponse parseResponse(JSONObject response) {
        // Stays null when the reply cannot be wrapped, so callers must check for null.
        UpdateReceivableRecordResponse resp = null;
        try {
            resp = new UpdateReceivableRecordResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public class UpdateReceivableRecordResponse extends BasicResponse {

        /**
         * Text from the reply's "data" field, or null when that field was missing or empty.
         */
        public String responseCode;

        public UpdateReceivableRecordResponse(JSONObject jo) throws JSONException {
            super(jo);
            String str = "";
            if (jo != null && jo.has("data")) {
                str = jo.getString("data");
            }

            // Set only for a non-empty value, so a reply of {"data":""} leaves responseCode null.
            if (!TextUtils.isEmpty(str)) {
                responseCode = str;
            }
        }
    }
}
