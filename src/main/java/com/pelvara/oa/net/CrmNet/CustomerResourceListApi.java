/*
 * Fetches the customer resource list from the opensea endpoint with GET. A single Gson call parses
 * data.items into CustomerResourceModel objects.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.model.CrmModel.CustomerResourceModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * .CrmNet处理客户资源列表
 */
public class CustomerResourceListApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "opensea";

    public CustomerResourceListApi() {
        super(RELATIVE_URL);
    }

    /**
     * Returns null when the response constructor throws a JSONException, such as when data lacks
     * an items array.
     */
    @Override
    protected GetCustomerResourceResponse parseResponse(JSONObject response) {
        GetCustomerResourceResponse parsedResponse = null;
        try {
            parsedResponse = new GetCustomerResourceResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parsedResponse;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public class GetCustomerResourceResponse extends BasicResponse {
        final CustomerResourceListApi owner;
        /**
         * Created empty, so it stays empty rather than null when data or items is missing or
         * empty.
         */
        public ArrayList<CustomerResourceModel> customerResourceList = new ArrayList<>();

        public GetCustomerResourceResponse(CustomerResourceListApi owner, JSONObject response) throws JSONException {
            super(response);
            this.owner = owner;

            JSONObject data = null;
            if (response != null && response.has("data")) {
                data = response.getJSONObject("data");
            }
            if (data != null) {
                JSONArray array = data.getJSONArray("items");

                if (array != null && array.length() > 0) {
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds CustomerResourceModel items rather than untyped maps.
                    java.lang.reflect.Type listType = new com.google.gson.reflect.TypeToken<ArrayList<CustomerResourceModel>>() {
                    }.getType();

                    ArrayList<CustomerResourceModel> customerList = owner.mGson.fromJson(array.toString(), listType);
                    // Appends to the list created with the field, so callers always get that same
                    // instance.
                    if (customerList != null && !customerList.isEmpty()) {
                        customerResourceList.addAll(customerList);
                    }
                }

            }
        }
    }
}
