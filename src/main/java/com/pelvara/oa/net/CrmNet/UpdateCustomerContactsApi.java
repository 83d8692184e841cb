/*
 * Replaces the set of contacts linked to one customer by POSTing the customer id together with an
 * array of contact ids. Unlike the entity update calls, it builds the body on demand in
 * getPostString instead of filling a field in the constructor. Because of this, each call reflects
 * the contactIds array as it is at that moment.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:修改客户关联的联系人
 */
public class UpdateCustomerContactsApi extends PelvaraServerAPI {
    /**
     * A fixed path; the customer is named in the body, not in the URL.
     */
    private static final String RELATIVE_URL = "customer/contacts/update";

    private long mCustomerId;
    private long[] contactIds;

    public UpdateCustomerContactsApi(long customerId, long[] contactIds){
        super(RELATIVE_URL);
        this.mCustomerId = customerId;
        this.contactIds = contactIds;
    }

    @Override
    protected String getPostString() {
        JSONObject postJO = new JSONObject();
        try {
            postJO.put("customerId", mCustomerId);

            JSONArray array = new JSONArray();

            // A null array sends an empty list, for example {"customerId":5,"contactIds":[]}.
            if(contactIds != null)
            for(int i = 0; i < contactIds.length; i++){
                array.put(contactIds[i]);
            }

            postJO.put("contactIds", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returned even after a JSON error, holding whatever was put before the error.
        return postJO.toString();
    }

    @Override
    protected UpdateCustomerContactsResponse parseResponse(JSONObject response) {
        UpdateCustomerContactsResponse resp = null;
        try {
            resp = new UpdateCustomerContactsResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public class UpdateCustomerContactsResponse extends BasicResponse {

        public UpdateCustomerContactsResponse(JSONObject jo) throws JSONException {
            super(jo);
        }
    }
}
