/*
 * Loads the contracts of one customer with a GET on contract/list/customer/{id} and maps each
 * entry to a ContractModel. The flat fields of an entry are split into nested customer,
 * opportunity and signed-person models, built fresh for each contract. parseResponse returns null
 * when parsing throws a JSONException.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.CrmModel.ContractModel;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.CrmModel.OpportunityModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCustomerContractsApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "contract/list/customer/%s";

    public GetCustomerContractsApi(long customerId) {
        // The id is formatted into the path, so customer 42 requests contract/list/customer/42.
        super(String.format(RELATIVE_URL, customerId));
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    @Override
    protected BasicResponse parseResponse(JSONObject response) {
        CustomerContractsResponse contractsResponse = null;
        try {
            contractsResponse = new CustomerContractsResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contractsResponse;
    }

    public class CustomerContractsResponse extends BasicResponse {
        public List<ContractModel> contracts = new ArrayList<>();


        /**
         * The loop condition checks result for null, so a null response or one without data leaves
         * contracts empty instead of failing.
         */
        public CustomerContractsResponse(JSONObject response) throws JSONException {
            super(response);

            JSONArray result = null;
            if (response != null && response.has("data")){
                result = response.getJSONArray("data");
            }

            for(int i =0; result != null && i< result.length(); i++){
                JSONObject data = result.getJSONObject(i);

                ContractModel contractModel = new ContractModel();
                contractModel.id = (data.optLong("id"));
                contractModel.name = (data.optString("name"));

                // The customer and opportunity models carry only the id and name copied from this
                // entry, plus the owner for the customer; absent ids become 0 and absent names
                // become empty strings.
                CustomerModel customerModel = new CustomerModel();
                customerModel.setId(data.optLong("customerId"));
                customerModel.setName(data.optString("customerName"));
                customerModel.setOwner(data.optInt("customerOwnerId"));

                OpportunityModel opportunityModel = new OpportunityModel();
                opportunityModel.setId(data.optLong("opportunityId"));
                opportunityModel.setName(data.optString("opportunityName"));

                contractModel.customer = (customerModel);
                contractModel.opportunity = (opportunityModel);

                // optDouble reads a JSON number or numeric string; an absent or null value gives 0.
                contractModel.paidAmount = (data.optDouble("paidAmount", 0));
                contractModel.totalAmount = (data.optDouble("totalAmount", 0));
                // discount is read as text and parsed with Double.valueOf; when the key is absent,
                // the fallback "10.00" gives 10.0, and a value such as "8.5" gives 8.5.
                contractModel.discount = (Double.valueOf(data.optString("discount", "10.00")));

                contractModel.signedDate = (data.optLong("signedDate"));

                // The signer is kept as a ContactsModel that holds only the id, converted to a
                // string, and the name; an absent signedPerson gives contact id "0".
                long signedPersonId = data.optLong("signedPerson");
                String signedPersonName = data.optString("signedPersonName");
                ContactsModel signedPackson = new ContactsModel();
                signedPackson.setContactId(String.valueOf(signedPersonId));
                signedPackson.setFullname(signedPersonName);
                contractModel.signedPerson = (signedPackson);

                contractModel.customerSignedPerson = (data.optString("customerSignedPerson"));
                contractModel.payType = (data.optInt("payType"));
                contractModel.startDate = (data.optLong("startDate"));
                contractModel.endDate = (data.optLong("endDate"));
                contractModel.contractNum = (data.optString("contractNum"));
                contractModel.description = (data.optString("description"));
                contracts.add(contractModel);
            }
        }
    }
}
