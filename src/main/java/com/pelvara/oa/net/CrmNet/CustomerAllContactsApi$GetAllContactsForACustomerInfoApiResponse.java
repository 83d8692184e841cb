/*
 * Turns the answer listing one customer's contacts into ContactForOneCustomer entries. Each
 * element of the "data" array must have an id and a name. Phone and title fall back to empty
 * strings when absent, and the names of related customers are joined into one string. A missing
 * "data" key leaves the list empty.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.model.CrmModel.ContactForOneCustomer;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAllContactsApi$GetAllContactsForACustomerInfoApiResponse extends BasicResponse {
	final CustomerAllContactsApi api;
	public List<ContactForOneCustomer> list = new ArrayList<ContactForOneCustomer>();

	public CustomerAllContactsApi$GetAllContactsForACustomerInfoApiResponse(CustomerAllContactsApi api, JSONObject json) throws JSONException {
		super(json);
		this.api = api;
		JSONArray contacts = null;
		// Without "data", contacts stays null and the loop is skipped.
		if(json != null && json.has("data"))
			contacts = json.getJSONArray("data");
		if (contacts != null) {

			for (int i = 0; i < contacts.length(); i++) {
				JSONObject temp = contacts.getJSONObject(i);
				long contactId = 0;
				// getLong and getString throw if id or name is missing. That aborts the whole
				// constructor, so no contacts are kept.
				contactId = temp.getLong("id");
				String contactName = temp.getString("name");
				String eachPhoneNumbers = "";
				// The phone value is kept as one string and stored through setPhones.
				if(temp.has("phone"))
				eachPhoneNumbers = temp.getString("phone");
				String eachJobTitles = "";
				if(temp.has("title"))
				eachJobTitles = temp.getString("title");
				String eachRelatedCustomer = "";
				// Without a "customer" array the related customer text stays "".
				if(temp.has("customer")){
					StringBuilder customerNames = new StringBuilder();
                	JSONArray eachRelatedCustomerArray = temp.getJSONArray("customer");
                	for(int j = 0;j<eachRelatedCustomerArray.length();j++) {
						JSONObject relatedCustomer = eachRelatedCustomerArray.getJSONObject(j);
						// Every name is followed by a comma, the last one included: customers "A"
						// and "B" give "A,B,", and an empty array gives "".
						customerNames.append(relatedCustomer.getString("name")).append(",");
					}
					eachRelatedCustomer = customerNames.toString();
				}


				ContactForOneCustomer contactForOneCustomer = new ContactForOneCustomer();
				contactForOneCustomer.setId(contactId);
				contactForOneCustomer.setName(contactName);
				contactForOneCustomer.setPhones(eachPhoneNumbers);
				contactForOneCustomer.setTitle(eachJobTitles);
				contactForOneCustomer.setCustomer(eachRelatedCustomer);
				list.add(contactForOneCustomer);
			}
		}
	}
}
