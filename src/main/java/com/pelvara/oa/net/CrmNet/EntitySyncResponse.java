/*
 * Reads the sync reply into three lists of changed customers, contacts and opportunities, plus a
 * version number for each. Each section under "data" is optional and handled independently. When a
 * section is present, its version is stored and every element of its "changes" array is converted
 * into the matching model with the api's Gson instance.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.model.CrmModel.ContactModel;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.CrmModel.OpportunityModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntitySyncResponse extends BasicResponse {

    /**
     * Its Gson instance does the per-element conversion.
     */
    public final EntitySyncApi api;

    public List<CustomerModel> mCustomers;
    public List<ContactModel> mContacts;
    public List<OpportunityModel> mOpportunities;

    /**
     * Stay 0 when the matching section is absent; an absent version inside a present section also
     * reads as 0.
     */
    public int customersVersion;
    public int contactsVersion;
    public int opportunitiesVersion;

    public EntitySyncResponse(EntitySyncApi api, JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.api = api;
        // Lists are created before parsing, so they are empty rather than null when data or a
        // section is missing.
        mCustomers = new ArrayList<>();
        mContacts = new ArrayList<>();
        mOpportunities = new ArrayList<>();
        JSONObject data = JsonUtils.getJSONObject(jsonObject, "data");
        if (data != null) {
            JSONObject customers = data.optJSONObject("customer");
            if (customers != null) {
                customersVersion = customers.optInt("version");
                JSONArray changes = customers.optJSONArray("changes");
                // Each change is turned back into text and handed to Gson, so model fields are
                // filled by Gson's field mapping, not the org.json getters. A malformed element
                // fails inside Gson with Gson's own exception, not a JSONException.
                if (changes != null && changes.length() > 0) {
                    int len = changes.length();
                    for (int i = 0; i < len; i++) {
                        CustomerModel customer = api.mGson.fromJson(changes.get(i).toString(), CustomerModel.class);
                        mCustomers.add(customer);
                    }
                }
            }
            JSONObject contacts = data.optJSONObject("contact");
            if (contacts != null) {
                contactsVersion = contacts.optInt("version");
                JSONArray changes = contacts.optJSONArray("changes");
                if (changes != null && changes.length() > 0) {
                    int len = changes.length();
                    for (int i = 0; i < len; i++) {
                        ContactModel contact = api.mGson.fromJson(changes.get(i).toString(), ContactModel.class);
                        mContacts.add(contact);
                    }
                }
            }
            JSONObject opportunities = data.optJSONObject("opportunity");
            if (opportunities != null) {
                opportunitiesVersion = opportunities.optInt("version");
                JSONArray changes = opportunities.optJSONArray("changes");
                if (changes != null && changes.length() > 0) {
                    int len = changes.length();
                    for (int i = 0; i < len; i++) {
                        OpportunityModel opportunity = api.mGson.fromJson(changes.get(i).toString(), OpportunityModel.class);
                        mOpportunities.add(opportunity);
                    }
                }
            }
        }
    }
}
