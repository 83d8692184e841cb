/*
 * Posts a new customer built from a CustomerModel's contact details, name, description and
 * classification fields. The created customer's id is read from the response's "data". A null
 * model yields "{}" as the body.
 */
package com.pelvara.oa.net.CrmNet;

import android.text.TextUtils;

import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateCustomerApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "customer/create";
    private CustomerModel customer;

    public CreateCustomerApi(CustomerModel customer) {
        super(RELATIVE_URL);
        this.customer = customer;
    }

    @Override
    protected String getPostString() {
        JSONObject postJson = new JSONObject();
        try {
            if (customer != null) {
                // Every field is put unconditionally, but a getter that returns null drops its key
                // under org.json's put rules.
                postJson.put("phone", customer.getPhone());
                postJson.put("fax", customer.getFax());
                postJson.put("address", customer.getAddress());
                postJson.put("url", customer.getUrl());
                postJson.put("zipcode", customer.getZipcode());
                postJson.put("description", customer.getDescription());
                postJson.put("name", customer.getName());
                // level, source, category and status are passed exactly as the model returns them,
                // with no mapping here.
                postJson.put("level", customer.getLevel());
                postJson.put("source", customer.getSource());
                postJson.put("category", customer.getCategory());
                postJson.put("status", customer.getStatus());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJson.toString();
    }

    @Override
    protected CreateCustomerResponse parseResponse(JSONObject json) {
        // Null when the response constructor throws JSONException.
        CreateCustomerResponse resp = null;
        try {
            resp = new CreateCustomerResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public class CreateCustomerResponse extends BasicResponse {
        /**
         * Null unless "data" is present and non-empty.
         */
        public String customerId;

        public CreateCustomerResponse(final JSONObject json) throws JSONException {
            super(json);
            String tempCustomer = "";
            if (json != null && json.has("data")) {
                tempCustomer = json.getString("data");
            }
            if (!TextUtils.isEmpty(tempCustomer)) {
                this.customerId = tempCustomer;
            }
        }
    }
}
