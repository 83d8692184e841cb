package com.pelvara.oa.crm.api;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The people the current user manages in the CRM ("crm/manager/contacts"): the departments he is
 * responsible for and the users put under him one by one.
 */
public class ManagerContactsApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "crm/manager/contacts";

    public ManagerContactsApi() {
        super(RELATIVE_URL);
    }

    @Override
    protected ManagerContactsResponse parseResponse(JSONObject json) {
        try {
            return new ManagerContactsResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    /**
     * departmentIds and userIds are empty (not null) when the answer lacks them.
     */
    public static class ManagerContactsResponse extends BasicResponse {
        public String[] departmentIds = new String[0];
        public JSONArray userIds = new JSONArray();

        public ManagerContactsResponse(JSONObject json) throws JSONException {
            super(json);
            JSONObject data = json != null ? json.optJSONObject("data") : null;
            if (data != null) {
                JSONArray departments = data.optJSONArray("departmentIds");
                if (departments != null) {
                    departmentIds = new String[departments.length()];
                    for (int i = 0; i < departments.length(); i++) {
                        departmentIds[i] = departments.optString(i);
                    }
                }
                JSONArray users = data.optJSONArray("userIds");
                if (users != null) {
                    userIds = users;
                }
            }
        }
    }
}
