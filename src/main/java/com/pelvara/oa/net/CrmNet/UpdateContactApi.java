/*
 * Prepares the POST that updates a CRM contact. The constructor puts the contact's id into the
 * path and then fills mPostJson, from the base class, with the contact's fields and the ids of its
 * customers. The answer is read as a plain BasicResponse.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.model.CrmModel.ContactModel;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST "contact/%s/update": a CRM contact's fields as the contact holds them (name, phone, title,
 * email, description, department, address, card, and its customers' ids); updateParams changes
 * one field before sending.
 */
public class UpdateContactApi extends AbstractUpdateEntityApi {

    /**
     * Body keys of the contact's fields, public so callers can name the same keys.
     */
    public static final String NAME = "name";
    public static final String PHONE = "phone";
    public static final String TITLE = "title";
    public static final String EMAIL = "email";
    public static final String DESCRIPTION = "description";
    public static final String DEPARTMENT = "department";
    public static final String ADDRESS = "address";
    public static final String CARD = "card";

    private static final String RELATIVE_URL = "contact/%s/update";

    private final ContactModel contact;

    public UpdateContactApi(ContactModel contact) {
        // A null contact still gives a request, to "contact/0/update", whose body initPostJson
        // leaves untouched.
        super(String.format(RELATIVE_URL, String.valueOf(contact == null ? 0L : contact.getId())));
        this.contact = contact;
        // Called here, after contact is assigned, because initPostJson reads that field.
        initPostJson();
    }

    @Override
    void initPostJson() {
        if (contact == null) {
            return;
        }
        try {
            // JSONObject.put with a null value removes the key, so fields the contact lacks are
            // left out of the body instead of being sent as null.
            mPostJson.put(NAME, contact.getName());
            mPostJson.put(PHONE, contact.getPhone());
            mPostJson.put(TITLE, contact.getTitle());
            mPostJson.put(EMAIL, contact.getEmail());
            mPostJson.put(DESCRIPTION, contact.getDescription());
            mPostJson.put(DEPARTMENT, contact.getDepartment());
            mPostJson.put(ADDRESS, contact.getAddress());
            mPostJson.put(CARD, contact.getCard());
            // "customer" is sent only when there is at least one customer. Null customers are
            // skipped, so [c1, null] sends just c1's id.
            if (contact.getCustomer() != null && !contact.getCustomer().isEmpty()) {
                JSONArray customers = new JSONArray();
                for (CustomerModel customer : contact.getCustomer()) {
                    if (customer != null) {
                        customers.put(customer.getId());
                    }
                }
                mPostJson.put("customer", customers);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    protected BasicResponse parseResponse(JSONObject response) {
        try {
            return new BasicResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
