/*
 * Collects the phone numbers of a customer and of that customer's contacts. The customer id fills
 * the URL path and is also sent as a parameter and as an integer in a JSON body, with GET
 * selected. The response is split into two lists: the customer's own number from data.phone, with
 * an empty name, and one entry for each number of each contact in data.contactPhone, tagged with
 * that contact's name.
 */
package com.pelvara.oa.net.CrmNet;

import android.text.TextUtils;

import com.pelvara.oa.model.CrmModel.CustomerAndContactPhone;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取客户以及客户下面联系人的电话号码
 */
public class CustomerPhonesApi extends PelvaraServerAPI {


    private static final String RELATIVE_URL = "customer/%s/mobile";
    private String customerId;

    public CustomerPhonesApi(String customerId) {
        super(String.format(RELATIVE_URL, customerId));
        this.customerId = customerId;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams requestParams = super.getRequestParams();
        requestParams.add("customerId", customerId);
        return requestParams;
    }

    /**
     * customerId must be a decimal integer string, because Integer.parseInt otherwise throws
     * NumberFormatException, which is not caught.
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

    @Override
    protected BasicResponse parseResponse(JSONObject response) {
        GetCustomerPhonesInfoApiResponse parseResponse = null;
        try {
            parseResponse = new GetCustomerPhonesInfoApiResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parseResponse;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }


    public class GetCustomerPhonesInfoApiResponse extends BasicResponse {


        /**
         * Holds at most one entry, the customer's own phone.
         */
        public List<CustomerAndContactPhone> customerPhones = new ArrayList<>();
        public List<CustomerAndContactPhone> contactsPhones = new ArrayList<>();
        final CustomerPhonesApi owner;


        public GetCustomerPhonesInfoApiResponse(CustomerPhonesApi owner, JSONObject response) throws JSONException {
            super(response);

            this.owner = owner;

            JSONObject dataJsonObj = null;
            if (response != null && response.has("data")) {
                dataJsonObj = response.getJSONObject("data");
            }


            if (dataJsonObj != null) {
                // optString returns an empty string when phone is absent, so no customer entry is
                // added in that case.
                String entrustPhone = dataJsonObj.optString("phone");
                if (!TextUtils.isEmpty(entrustPhone)){
                    CustomerAndContactPhone item = new CustomerAndContactPhone();
                    item.setName("");
                    item.setPhone(entrustPhone);
                    customerPhones.add(item);
                }

                JSONArray jsonArray = dataJsonObj.optJSONArray("contactPhone");

                if (jsonArray != null) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        String contactKeyPhone = "";
                        // A contact without a phone key keeps the empty string, which splits into
                        // a single empty piece and so yields no entries.
                        if (jsonArray.getJSONObject(j).has("phone")) {
                            contactKeyPhone = jsonArray.getJSONObject(j).getString("phone");
                        }
                        // getString throws when a contact has no name, which aborts the whole
                        // parse and makes parseResponse return null.
                        String contactName = jsonArray.getJSONObject(j).getString("name");

                        // a contact may hold several comma-separated numbers
                        String[] phoneLines = contactKeyPhone.split(",");
                        for (int i = 0; i < phoneLines.length; i++) {
                            // Empty pieces are skipped, so "111,,222" gives two entries; pieces
                            // are not trimmed, so "111, 222" gives "111" and " 222".
                            if (!phoneLines[i].equals("")) {
                                CustomerAndContactPhone item = new CustomerAndContactPhone();
                                item.setName(contactName);
                                item.setPhone(phoneLines[i]);
                                contactsPhones.add(item);
                            }
                        }
                    }
                }
            }


        }
    }

}
