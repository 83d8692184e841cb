/*
 * Fetches a customer's details by object id with a GET on customer/{id}/detail/objectId and
 * deserializes the data field into a CustomerModel with Gson. The id is also put into a JSON body
 * string. parseResponse returns null if a JSONException is thrown while parsing.
 */
package com.pelvara.oa.net.CrmNet;

import android.text.TextUtils;

import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgCustomerDetailApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "customer/%s/detail/objectId";
    private int objectId;

    public MsgCustomerDetailApi(int objectId) {
        // For objectId 7 the path is customer/7/detail/objectId.
        super(String.format(RELATIVE_URL, String.valueOf(objectId)));
        this.objectId = objectId;
    }

    @Override
    protected String getPostString() {
        JSONObject object = new JSONObject();
        try {
            object.put("objectId", String.valueOf(objectId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected GetCustomerDetailByObjectId parseResponse(JSONObject response) {
        GetCustomerDetailByObjectId customerDetailByObjectId = null;
        try {
            customerDetailByObjectId = new GetCustomerDetailByObjectId(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return customerDetailByObjectId;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public class GetCustomerDetailByObjectId extends BasicResponse{

        public GetCustomerDetailByObjectId(JSONObject response) throws JSONException {
            super(response);

            String data = null;
            if (response !=null && response.has("data")){
                // data is read as text, and that text is what Gson parses below.
                data = response.getString("data");
            }



            // customerModel stays null unless data is present and non-empty.
            if (!TextUtils.isEmpty(data)){
                CustomerModel customer = mGson.fromJson(data, CustomerModel.class);
                this.customerModel = customer;
            }
        }

        public CustomerModel customerModel;
    }
}
