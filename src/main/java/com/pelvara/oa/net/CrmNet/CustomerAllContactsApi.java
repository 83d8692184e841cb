/*
 * Fetches all contacts of one customer. The customer id fills the path template and is also added
 * to the request params and the JSON body. The answer is parsed by
 * CustomerAllContactsApi$GetAllContactsForACustomerInfoApiResponse.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取某个客户的所有联系人
 */
public class CustomerAllContactsApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "customer/%s/contact";
    String customerId;

    public CustomerAllContactsApi(String customerId) {
        // An id of "15" gives the path "customer/15/contact".
        super(String.format(RELATIVE_URL, customerId));
        this.customerId = customerId;
    }

    @Override
    public RequestParams getRequestParams() {
        // Adds customerId on top of whatever params the base class supplies.
        RequestParams requestParams = super.getRequestParams();
        requestParams.add("customerId", customerId);
        return requestParams;
    }

    @Override
    protected String getPostString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The id is sent as a number. A non-numeric id, or one beyond int range such as
            // "3000000000", makes parseInt throw NumberFormatException, which this catch does not
            // handle.
            jsonObject.put("customerId", Integer.parseInt(customerId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject reponse) {
        // Returns null when the response constructor throws JSONException.
        CustomerAllContactsApi$GetAllContactsForACustomerInfoApiResponse res = null;
        try {
            res = new CustomerAllContactsApi$GetAllContactsForACustomerInfoApiResponse(this, reponse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

}
