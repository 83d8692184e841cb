/*
 * Builds the POST that imports phone contacts and reads the answer. getPostString writes each
 * non-null PhoneContact as a JSON object under "items", and ContactImportResponse collects the
 * entries of the answer's "data" array as text.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.crm.model.PhoneContact;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * POST "contact/import": phone contacts become CRM contacts ({"items":[contact…]}); the answer
 * lists the phone contact ids that were imported (importedIds, never null).
 */
public class ContactImportApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "contact/import";

    private final List<PhoneContact> contacts;

    public ContactImportApi(List<PhoneContact> contacts) {
        super(RELATIVE_URL);
        this.contacts = contacts;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    protected String getPostString() {
        JSONObject body = new JSONObject();
        JSONArray items = new JSONArray();
        try {
            // A null list or null entries still send a body, {"items":[]} when nothing is left.
            if (contacts != null) {
                for (PhoneContact contact : contacts) {
                    if (contact != null) {
                        items.put(contact.toJsonObject());
                    }
                }
            }
            body.put("items", items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    @Override
    public ContactImportResponse parseResponse(JSONObject response) {
        // A JSONException from the base parse yields null instead of a response.
        try {
            return new ContactImportResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class ContactImportResponse extends BasicResponse {
        /**
         * Starts empty, so a missing or non-array "data" leaves an empty list.
         */
        public List<String> importedIds = new ArrayList<String>();

        public ContactImportResponse(JSONObject response) throws JSONException {
            super(response);
            JSONArray data = response != null ? response.optJSONArray("data") : null;
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    // JSON null entries are skipped; any other entry is stored as its text, so the
                    // number 42 becomes "42".
                    Object id = data.opt(i);
                    if (id != null && id != JSONObject.NULL) {
                        importedIds.add(String.valueOf(id));
                    }
                }
            }
        }
    }
}
