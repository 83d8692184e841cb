/*
 * Fetches a page of customers from customer/my using GET. offset and limit are held as strings:
 * they are sent unchanged as request parameters and as integers in a JSON body. Gson turns each
 * element of the reply's data array into a CustomerModel.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户列表
 */
public class CustomerListApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "customer/my";

    String offset;
    String limit;

    public CustomerListApi(String offset, String limit) {
        super(RELATIVE_URL);
        this.offset = offset;
        this.limit = limit;
    }

    /**
     * The strings are passed through exactly as the caller gave them.
     */
    @Override
    public RequestParams getRequestParams() {
        RequestParams requestParams = super.getRequestParams();
        requestParams.add("offset", offset);
        requestParams.add("limit", limit);
        return requestParams;
    }

    /**
     * Both strings must be decimal integers, because Integer.parseInt throws NumberFormatException
     * on anything else, such as null or "", and that exception is not caught.
     */
    @Override
    protected String getPostString() {
        JSONObject reqJsonObj = new JSONObject();
        try {
            reqJsonObj.put("offset", Integer.parseInt(offset));
            reqJsonObj.put("limit", Integer.parseInt(limit));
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
        GetAllCustomerInfoAPIResponse parseResponse = null;
        try {
            parseResponse = new GetAllCustomerInfoAPIResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parseResponse;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }


    public class GetAllCustomerInfoAPIResponse extends BasicResponse {
        final CustomerListApi owner;
        /**
         * Stays empty, not null, when the reply lacks data.
         */
        public List<CustomerModel> customerList = new ArrayList<CustomerModel>();

        public GetAllCustomerInfoAPIResponse(CustomerListApi owner, JSONObject response) throws JSONException {
            super(response);
            this.owner = owner;
            JSONArray array = null;
            if (response != null && response.has("data")) {
                array = response.getJSONArray("data");
            }
            if (array != null) {
                // A new Gson is built for each response instead of using the owner's instance;
                // each element is serialized back to text and then parsed into the model.
                com.google.gson.Gson gson = new com.google.gson.Gson();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    CustomerModel customer = gson.fromJson(jsonObject.toString(), CustomerModel.class);
                    customerList.add(customer);
                }
            }

        }
    }
}
