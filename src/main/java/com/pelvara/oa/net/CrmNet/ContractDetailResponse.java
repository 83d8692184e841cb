/*
 * Parses a single-contract detail reply into one ContractModel built from the object under "data".
 * That model gets nested customer and opportunity stubs, a signer looked up in local user data,
 * and an optional list of attachment files. GetContractDetailApi creates it with itself and the
 * raw reply, and the BasicResponse constructor runs first. contract stays null when the reply or
 * its "data" key is missing. Any JSONException from the strict getters escapes the constructor and
 * is caught in the api's parse method.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.CrmModel.ContractModel;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.CrmModel.OpportunityModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractDetailResponse extends BasicResponse {

    /**
     * Request that produced this reply; its mContext is needed for the signer lookup.
     */
    public final GetContractDetailApi api;

    /**
     * Null unless the reply carried a "data" object.
     */
    public ContractModel contract;

    public ContractDetailResponse(GetContractDetailApi api, JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.api = api;
        // A "data" key holding anything other than an object makes getJSONObject throw
        // JSONException rather than skip.
        if (jsonObject != null && jsonObject.has("data")) {
            JSONObject contractItem = jsonObject.getJSONObject("data");
            contract = new ContractModel();
            contract.id = contractItem.optLong("id");
            CustomerModel customer = new CustomerModel();
            customer.setId(contractItem.optLong("customerId"));
            customer.setName(contractItem.optString("customerName"));
            customer.setOwner(contractItem.optInt("customerOwnerId"));
            contract.customer = customer;
            OpportunityModel opportunity = new OpportunityModel();
            opportunity.setId(contractItem.optLong("opportunityId"));
            opportunity.setName(contractItem.optString("opportunityName"));
            contract.opportunity = opportunity;
            contract.name = contractItem.optString("name");
            // optDouble without a default yields NaN, not 0, for an absent key, so a missing
            // paidAmount, totalAmount, discount or paidPercentage becomes NaN.
            contract.paidAmount = contractItem.optDouble("paidAmount");
            contract.totalAmount = contractItem.optDouble("totalAmount");
            contract.discount = contractItem.optDouble("discount");
            contract.paidPercentage = contractItem.optDouble("paidPercentage");
            contract.signedDate = contractItem.optLong("signedDate");
            // An absent signedPerson reads as 0, so the lookup is done with the id string "0".
            String signedPersonId = String.valueOf(contractItem.optLong("signedPerson"));
            // The signer comes from the local user store keyed by id, not from a name in the
            // reply.
            User user = UserModel.getInstance(api.mContext).queryUserByUserId(signedPersonId);
            contract.signedPerson = UserModel.getInstance(api.mContext).converToContact(user);
            contract.customerSignedPerson = contractItem.optString("customerSignedPerson");
            contract.payType = contractItem.optInt("payType");
            contract.startDate = contractItem.optLong("startDate");
            contract.endDate = contractItem.optLong("endDate");
            contract.contractNum = contractItem.optString("contractNum");
            contract.description = contractItem.optString("description");
            // attachments is copied only when present; otherwise the field keeps whatever
            // ContractModel initialises it to.
            if (contractItem.has("attachments")) {
                contract.attachments = contractItem.optString("attachments");
            }
            // newAttachments must be an array when present, or getJSONArray throws; an empty array
            // leaves contract.newAttachments unset.
            if (contractItem.has("newAttachments")) {
                JSONArray attachments = contractItem.getJSONArray("newAttachments");
                if ( attachments != null && attachments.length() > 0) {
                    List<MyFile> myFiles = new ArrayList<>();
                    for (int i = 0; i < attachments.length(); i++) {
                        JSONObject item = attachments.getJSONObject(i);
                        MyFile file = new MyFile();
                        file.setFileid(item.optString("id"));
                        // Version and length are read as ints and stored as strings, so an absent
                        // value becomes "0".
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
        }
    }
}
