/*
 * Posts a customer list query and builds CustomerModel objects from the reply. The request body
 * copies id, orderType, orderDirection, offset and limit from the GetCustomerResourceType passed
 * in. The response is read from data.items, and only id, name, createdAt, updatedAt and openseaId
 * are set on each customer.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.CrmModel.GetCustomerResourceType;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * .CrmNet处理客户资源列表
 */
public class CustomerListInResourceApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "opensea/customer/list";

    /**
     * Supplies every value of the JSON body and must be non-null, since getPostString uses it
     * without a check.
     */
    private GetCustomerResourceType mType;

    public CustomerListInResourceApi(GetCustomerResourceType type) {
        super(RELATIVE_URL);
        this.mType = type;
    }

    @Override
    protected String getPostString() {
        JSONObject reqJsonObj = new JSONObject();
        try {
            reqJsonObj.put("id", mType.getId());
            reqJsonObj.put("orderType", mType.getOrderType());
            reqJsonObj.put("orderDirection", mType.getOrderDirection());
            reqJsonObj.put("offset", mType.getOffset());
            reqJsonObj.put("limit", mType.getLimit());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reqJsonObj.toString();
    }

    @Override
    protected GetCustomerListResponse parseResponse(JSONObject response) {
        GetCustomerListResponse parsedResponse = null;
        try {
            parsedResponse = new GetCustomerListResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parsedResponse;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public class GetCustomerListResponse extends BasicResponse {
        final CustomerListInResourceApi owner;
        /**
         * Stays null, not empty, when data is missing or items is empty, so callers must check for
         * null.
         */
        public ArrayList<CustomerModel> customerList;


        public GetCustomerListResponse(CustomerListInResourceApi owner, JSONObject response) throws JSONException {
            super(response);
            this.owner = owner;
            JSONObject data = null;
            if (response != null && response.has("data")) {
                data = response.getJSONObject("data");
            }
            if (data != null) {
                // getJSONArray throws when data has no items array, which makes parseResponse
                // return null.
                JSONArray array = data.getJSONArray("items");
                if (array != null && array.length() > 0) {
                    customerList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // Every field here uses strict getters, so a single item missing any of
                        // these keys throws a JSONException and the whole list is lost; other
                        // CustomerModel fields keep their defaults.
                        CustomerModel customer = new CustomerModel();
                        customer.setId(jsonObject.getLong("id"));
                        customer.setName(jsonObject.getString("name"));
                        customer.createdAt = jsonObject.getLong("createdAt");
                        customer.updatedAt = jsonObject.getLong("updatedAt");
                        customer.setOpenseaId(jsonObject.getInt("openseaId"));
                        customerList.add(customer);
                    }
                }
            }
        }
    }
}
