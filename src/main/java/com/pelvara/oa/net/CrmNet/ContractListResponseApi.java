/*
 * Parses a contract-list reply into one ContractModel per element of the "data" array, appended to
 * contracts in reply order. Each element is mapped much like the detail reply. The difference is
 * that the signer is built directly from the id and name in the element, not from local user data,
 * and the money fields default to 0. GetContractListApi creates it. A missing reply or "data" key
 * leaves contracts empty. A non-array "data" or a non-object element throws JSONException out of
 * the constructor.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.CrmModel.ContractModel;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.CrmModel.OpportunityModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractListResponseApi extends BasicResponse {

    /**
     * Request that produced this page of contracts.
     */
    public final GetContractListApi api;

    /**
     * Initialised empty so callers get an empty list, not null, when nothing is parsed.
     */
    public List<ContractModel> contracts = new ArrayList<>();

    public ContractListResponseApi(GetContractListApi api, JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.api = api;
        JSONArray jsonArray = null;
        if (jsonObject != null && jsonObject.has("data")) {
            jsonArray = jsonObject.getJSONArray("data");
        }
        // The null check in the loop condition skips the loop when no "data" array was read.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject contractItem = jsonArray.getJSONObject(i);
            ContractModel contract = new ContractModel();
            contract.id = contractItem.optLong("id");
            contract.name = contractItem.optString("name");
            CustomerModel customer = new CustomerModel();
            customer.setId(contractItem.optLong("customerId"));
            customer.setName(contractItem.optString("customerName"));
            customer.setOwner(contractItem.optInt("customerOwnerId"));
            OpportunityModel opportunity = new OpportunityModel();
            opportunity.setId(contractItem.optLong("opportunityId"));
            opportunity.setName(contractItem.optString("opportunityName"));
            contract.customer = customer;
            contract.opportunity = opportunity;
            // optDouble reads a JSON number or numeric string; an absent or null value gives 0.
            contract.paidAmount = contractItem.optDouble("paidAmount", 0);
            contract.totalAmount = contractItem.optDouble("totalAmount", 0);
            // discount is read as a string. An absent key parses the fallback "10.00" to 10.0. A
            // non-numeric value makes Double.valueOf throw NumberFormatException, which the
            // JSONException handler in GetContractListApi does not catch.
            contract.discount = Double.valueOf(contractItem.optString("discount", "10.00"));
            contract.signedDate = contractItem.optLong("signedDate");
            // The signer is assembled from signedPerson and signedPersonName; an absent id gives
            // the contact id "0" and an absent name an empty string.
            long signedId = contractItem.optLong("signedPerson");
            String signedName = contractItem.optString("signedPersonName");
            ContactsModel signedPerson = new ContactsModel();
            signedPerson.setContactId(String.valueOf(signedId));
            signedPerson.setFullname(signedName);
            contract.signedPerson = signedPerson;
            contract.customerSignedPerson = contractItem.optString("customerSignedPerson");
            contract.payType = contractItem.optInt("payType");
            contract.startDate = contractItem.optLong("startDate");
            contract.endDate = contractItem.optLong("endDate");
            contract.contractNum = contractItem.optString("contractNum");
            contract.description = contractItem.optString("description");
            if (contractItem.has("attachments")) {
                contract.attachments = contractItem.optString("attachments");
            }
            // An empty newAttachments array leaves the field unset; a non-array value throws
            // JSONException.
            if (contractItem.has("newAttachments")) {
                JSONArray attachments = contractItem.getJSONArray("newAttachments");
                if ( attachments != null && attachments.length() > 0) {
                    List<MyFile> myFiles = new ArrayList<>();
                    for (int j = 0; j < attachments.length(); j++) {
                        JSONObject item = attachments.getJSONObject(j);
                        MyFile file = new MyFile();
                        file.setFileid(item.optString("id"));
                        file.setFversion(String.valueOf(item.optInt("version")));
                        file.setFname(item.optString("name"));
                        file.setType(item.optString("type"));
                        file.setFsize(String.valueOf(item.optInt("length")));
                        file.setCreateTime(item.optLong("createdAt"));
                        file.setRemotesrc(item.optString("url"));
                        file.setRecordid(item.optLong("recordId"));
                        myFiles.add(file);
                    }
                    contract.newAttachments = myFiles;
                }
            }
            // The order of contracts matches the order of the reply array.
            this.contracts.add(contract);
        }
    }
}
