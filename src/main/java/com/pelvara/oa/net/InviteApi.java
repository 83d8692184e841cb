/*
 * Sends a POST that invites the contacts given to the constructor. getPostString builds the body
 * from that list when the request is sent. The answer is parsed only into a plain BasicResponse,
 * which is null when parsing throws.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * POST "user/invite": invites people to the company by name and mobile number
 * ({"users":[{"fullname":…,"mobile":…},…]}).
 */
public class InviteApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "user/invite";

    private final List<ContactsModel> contacts;

    public InviteApi(List<ContactsModel> contacts) {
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
        JSONArray users = new JSONArray();
        try {
            if (contacts != null) {
                for (ContactsModel contact : contacts) {
                    // A contact without a mobile number cannot be sent and is left out, as are
                    // null entries. A null or fully skipped list still sends {"users":[]}.
                    if (contact == null || TextUtils.isEmpty(contact.getMobile())) {
                        continue;
                    }
                    JSONObject user = new JSONObject();
                    // With no name set, the mobile number doubles as the full name, so mobile
                    // "555" without a name goes as {"fullname":"555","mobile":"555"}.
                    user.put("fullname", TextUtils.isEmpty(contact.getFullname()) ? contact.getMobile() : contact.getFullname());
                    user.put("mobile", contact.getMobile());
                    users.put(user);
                }
            }
            body.put("users", users);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    @Override
    public BasicResponse parseResponse(JSONObject jsonObject) {
        try {
            return new BasicResponse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
