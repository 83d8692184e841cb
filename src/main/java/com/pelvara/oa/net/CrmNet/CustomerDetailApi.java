/*
 * Requests one customer's details and maps the reply's data field straight onto a CustomerModel
 * using the API's Gson instance. The customer id fills the URL path and is also sent as customerId
 * in a JSON body.
 */
package com.pelvara.oa.net.CrmNet;

import android.text.TextUtils;

import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取客户详情
 */
public class CustomerDetailApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "customer/%s/detail";


    String customerId;

    public CustomerDetailApi(String id) {
        super(String.format(RELATIVE_URL, id));
        this.customerId = id;
    }

    /**
     * customerId must parse as an int, because Integer.parseInt otherwise throws
     * NumberFormatException, which is not caught here.
     */
    @Override
    protected String getPostString() {
        JSONObject reqJsonObj = new JSONObject();
        try {
            reqJsonObj.put("customerId", Integer.parseInt(customerId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reqJsonObj.toString();
    }

    /**
     * Returns null when the response constructor throws a JSONException.
     */
    @Override
    protected BasicResponse parseResponse(JSONObject response) {
        GetCustomerDetailApiResponse parseResponse = null;
        try {
            parseResponse = new GetCustomerDetailApiResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parseResponse;
    }

    public class GetCustomerDetailApiResponse extends BasicResponse {
        final CustomerDetailApi owner;
        public CustomerModel customerModel;

        public GetCustomerDetailApiResponse(CustomerDetailApi owner, JSONObject response) throws JSONException {
            super(response);
            this.owner = owner;
            // getString returns data as text whether it is an object or a string, so it can be fed
            // to Gson; customerModel stays null when data is missing or empty.
            String jsonStr = null;
            if (response != null && response.has("data")) {
                jsonStr = response.getString("data");
            }

            if (!TextUtils.isEmpty(jsonStr)) {
                customerModel = owner.mGson.fromJson(jsonStr, CustomerModel.class);
            }

        }


    }
}
