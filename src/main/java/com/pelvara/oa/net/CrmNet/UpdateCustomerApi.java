/*
 * Sends an edit of a customer's basic profile as a POST that carries the customer id both in the
 * path and as a request parameter. Both constructors lead into the two-argument one, which records
 * the id, builds the URL and then fills mPostJson from the model. A null model is allowed: the id
 * falls back to 0 and no profile fields are put. The reply type also exposes an optional "data"
 * string as responseCode.
 */
package com.pelvara.oa.net.CrmNet;

import android.text.TextUtils;

import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCustomerApi extends AbstractUpdateEntityApi {
    public static final String PHONE        = "phone";
    public static final String FAX          = "fax";
    public static final String ADDRESS      = "address";
    public static final String URL          = "url";
    public static final String ZIPCODE      = "zipcode";
    public static final String DESCRIPTION  = "description";
    public static final String NAME         = "name";
    public static final String LEVEL        = "level";
    public static final String SOURCE       = "source";
    public static final String CATEGORY     = "category";
    public static final String STATUS       = "status";

    private static final String RELATIVE_URL = "customer/%s/update";

    private CustomerModel customer;
    private long mCustomerId;

    public UpdateCustomerApi(CustomerModel customer){
        // A null customer yields id 0, so the URL becomes "customer/0/update".
        this(customer == null ? 0L : customer.getId(), customer);
    }

    public UpdateCustomerApi(long customerId, CustomerModel customer){
        // The id is passed on its own, so it can differ from customer.getId(); for example, 15
        // gives "customer/15/update".
        super(String.format(RELATIVE_URL, String.valueOf(customerId)));
        this.customer = customer;
        mCustomerId = customerId;
        // Called last so that both customer and mCustomerId are already set.
        initPostJson();
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = super.getRequestParams();
        // Adds the id again as a "customerId" parameter on top of whatever the base class
        // supplies.
        params.add("customerId", String.valueOf(mCustomerId));
        return params;
    }

    @Override
    void initPostJson() {
        try {
            // With no customer nothing is put, and the body is left as the base class created it.
            if(customer != null){
                mPostJson.put(PHONE, customer.getPhone());
                mPostJson.put(FAX, customer.getFax());
                mPostJson.put(ADDRESS, customer.getAddress());
                mPostJson.put(URL, customer.getUrl());
                mPostJson.put(ZIPCODE, customer.getZipcode());
                mPostJson.put(DESCRIPTION, customer.getDescription());
                mPostJson.put(NAME, customer.getName());
                mPostJson.put(LEVEL, customer.getLevel());
                mPostJson.put(SOURCE, customer.getSource());
                mPostJson.put(CATEGORY, customer.getCategory());
                mPostJson.put(STATUS, customer.getStatus());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected UpdateCustomerResponse parseResponse(JSONObject response) {
        UpdateCustomerResponse resp = null;
        try {
            resp = new UpdateCustomerResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public class UpdateCustomerResponse extends BasicResponse {

        /**
         * Text from the reply's "data" field, or null when that field was missing or empty.
         */
        public String responseCode;

        public UpdateCustomerResponse(JSONObject jo) throws JSONException {
            super(jo);

            String str = "";
            if(jo != null && jo.has("data")){
                str = jo.getString("data");
            }

            // Set only for a non-empty value, so a reply of {"data":""} leaves responseCode null.
            if (!TextUtils.isEmpty(str)) {
                responseCode = str;
            }
        }
    }
}
