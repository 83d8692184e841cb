/*
 * Posts a new contact built from a ContactModel plus the ids of the customers it belongs to. The
 * created contact's id is read from the response's "data". A null contact yields "{}" as the body.
 */
package com.pelvara.oa.net.CrmNet;

import android.text.TextUtils;

import com.pelvara.oa.model.CrmModel.ContactModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateContactApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "contact/create";
    private ContactModel contact;
    /**
     * Customer ids to link the contact to. A null or empty array sends no "customer" key.
     */
    private long[] customerId;

    public CreateContactApi(ContactModel contact, long[] customerId) {
        super(RELATIVE_URL);
        this.contact = contact;
        this.customerId = customerId;
    }

    @Override
    protected String getPostString() {

        JSONObject postJson = new JSONObject();
        try {
            if (contact != null) {
                // A getter that returns null drops its key, because org.json's put with a null
                // value removes the mapping.
                postJson.put("name", contact.getName());
                postJson.put("phone", contact.getPhone());
                postJson.put("title", contact.getTitle());
                postJson.put("email", contact.getEmail());
                postJson.put("description", contact.getDescription());
                postJson.put("department", contact.getDepartment());
                postJson.put("address", contact.getAddress());
                postJson.put("card", contact.getCard());
                // The customer array is only built when a contact is present. For example, ids {7,
                // 9} become [7,9].
                if (customerId != null && customerId.length != 0) {
                    JSONArray customerJson = new JSONArray();
                    for (int i = 0; i < customerId.length; i++) {
                        customerJson.put(i, customerId[i]);
                    }
                    postJson.put("customer", customerJson);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJson.toString();
    }

    @Override
    protected CreateContactResponse parseResponse(JSONObject json) {
        CreateContactResponse resp = null;
        try {
            resp = new CreateContactResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public class CreateContactResponse extends BasicResponse {
        /**
         * Null unless the response carries a non-empty "data" string.
         */
        public String contactId;

        public CreateContactResponse(final JSONObject json) throws JSONException {
            super(json);
            String tempContact = "";
            if (json != null && json.has("data")) {
                tempContact = json.getString("data");
            }
            // TextUtils.isEmpty treats an empty "data" string the same as a missing one, so
            // contactId stays null in both cases.
            if (!TextUtils.isEmpty(tempContact)) {
                this.contactId = tempContact;
            }
        }
    }
}
